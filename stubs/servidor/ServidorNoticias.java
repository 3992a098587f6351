/*
 * Stand-in for the news server (www.agencia-noticias.example, api.noticias.example, media.example,
 * www.agencia.example), which cannot be reached here. Every reply is computed from the request and
 * from the data file stubs/servidor/datos.json (or the path in -Dservidor.datos=...). Plain JDK
 * (com.sun.net.httpserver) plus Gson; no org.json, no framework.
 *
 * The app keeps its absolute http:// addresses: point the JVM at this server as an HTTP proxy
 * (http.proxyHost=127.0.0.1, http.proxyPort=<port>, see usarComoProxy()). The request line then
 * holds the absolute URL; relative requests (curl straight at the port) work as well.
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class ServidorNoticias {

    public static final String HOST_NOTICIAS = "www.agencia-noticias.example";
    public static final String HOST_API = "api.noticias.example";
    /** System property with the path of the data file. */
    public static final String PROP_DATOS = "servidor.datos";
    public static final String DATOS_POR_DEFECTO = "stubs/servidor/datos.json";
    private static final String URL_NOTICIA = "http://" + HOST_NOTICIAS + "/noticias/%d.html";
    private static final Pattern RUTA_NOTICIA = Pattern.compile("/noticias/(\\d+)\\.html");
    /** Query keys the app sends. Any other "key=" piece belongs to the previous value (a raw '&'). */
    private static final Set<String> CLAVES = Set.of("geo", "szscreen", "idedicion", "fmt", "b", "p", "ea", "s",
            "id", "idseccion", "ids", "pto", "palert", "pid");

    // ---- data file model (field names as in datos.json) ----
    record Edicion(int id, String nombre, List<String> geo, boolean porDefecto) {}
    record Portal(int id, int edicion, String nombre, String color, String logo) {}
    record Seccion(int id, int portal, String nombre, int orden, String buzon, Integer ordenMiEfe) {}
    record Foto(String titulo, String img, String img_GR) {}
    record Video(String titulo, String url, String previo) {}
    record Noticia(int id, List<String> buzones, String fecha, String hora, String titulo, String guia,
                   String texto, List<Foto> fotos, List<Video> videos) {}
    record ValoresDefecto(int sizeLetra, int alertas) {}
    record Datos(int tamPagina, ValoresDefecto valoresDefecto, List<Edicion> ediciones, List<Portal> portales,
                 List<Seccion> secciones, Map<String, Object> publicidad, List<String> otrasUrls,
                 List<Noticia> noticias) {}

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Newest first: date, then hour, then id. */
    private static final Comparator<Noticia> MAS_RECIENTE = Comparator
            .comparing((Noticia n) -> n.fecha() + n.hora()).thenComparingInt(Noticia::id).reversed();

    private final Datos datos;
    private final HttpServer http;
    /** The public port: relays every connection to http (see aceptar). */
    private final ServerSocket puerta;
    private final Set<Socket> abiertos = ConcurrentHashMap.newKeySet();
    private final ExecutorService hilos = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "servidor-noticias");
        t.setDaemon(true);
        return t;
    });
    /** URLs the data names (images, video, pages), as lower-case "host/path" and "/path". */
    private final Set<String> urlsConocidas = new HashSet<>();
    private final Set<String> rutasConocidas = new HashSet<>();
    private final Map<String, byte[]> imagenes = new ConcurrentHashMap<>();
    /** GCM registration id -> alerts on/off, as registered through AlertasGCM.aspx. */
    private final Map<String, Boolean> dispositivos = new ConcurrentHashMap<>();

    private ServidorNoticias(Datos datos, int puerto) throws IOException {
        this.datos = datos;
        for (Noticia n : datos.noticias()) {
            n.fotos().forEach(f -> { conocer(f.img()); conocer(f.img_GR()); });
            n.videos().forEach(v -> { conocer(v.url()); conocer(v.previo()); });
            conocer(String.format(URL_NOTICIA, n.id()));
        }
        datos.otrasUrls().forEach(this::conocer);
        puerta = new ServerSocket(puerto, 50, InetAddress.getLoopbackAddress());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::atender);
        http.setExecutor(hilos);
        http.start();
        hilos.execute(this::aceptar);
    }

    // ================================ public API ================================

    /** Starts the server on 127.0.0.1:puerto (0 = any free port) with the data file named by -Dservidor.datos or stubs/servidor/datos.json. */
    public static ServidorNoticias arrancar(int puerto) {
        return arrancar(puerto, Path.of(System.getProperty(PROP_DATOS, DATOS_POR_DEFECTO)));
    }

    public static ServidorNoticias arrancar(int puerto, Path ficheroDatos) {
        try {
            return new ServidorNoticias(leerDatos(ficheroDatos), puerto);
        } catch (IOException e) {
            throw new IllegalStateException("No se pudo arrancar el servidor de noticias: " + e, e);
        }
    }

    public int puerto() {
        return puerta.getLocalPort();
    }

    public void parar() {
        cerrar(puerta);
        abiertos.forEach(this::cerrar);
        http.stop(0);
        hilos.shutdownNow();
        if (String.valueOf(puerto()).equals(System.getProperty("http.proxyPort"))
                && "127.0.0.1".equals(System.getProperty("http.proxyHost"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** Makes this JVM's HttpURLConnection go through this server (http.proxyHost/http.proxyPort). */
    public ServidorNoticias usarComoProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(puerto()));
        return this;
    }

    /** Devices registered through AlertasGCM.aspx: registration id -> alerts on. */
    public Map<String, Boolean> dispositivos() {
        return Collections.unmodifiableMap(dispositivos);
    }

    public static void main(String[] args) throws InterruptedException {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        ServidorNoticias s = arrancar(puerto);
        System.out.println("Servidor de noticias escuchando en 127.0.0.1:" + s.puerto()
                + "  (proxy: curl -x http://127.0.0.1:" + s.puerto() + " 'http://" + HOST_NOTICIAS
                + "/apps_android/JSON/config.aspx?geo=ES')");
        Thread.currentThread().join();
    }

    // ================================ data ================================

    static Datos leerDatos(Path fichero) throws IOException {
        if (!Files.isRegularFile(fichero)) throw new IOException("no existe el fichero de datos " + fichero.toAbsolutePath());
        String texto = Files.readString(fichero, StandardCharsets.UTF_8);
        // The app splits replies on "||##"; the data must never contain it.
        if (texto.contains("||##")) throw new IOException("los datos contienen '||##'");
        Datos d = GSON.fromJson(texto, Datos.class);
        List<Noticia> noticias = d.noticias().stream().map(n -> new Noticia(n.id(), n.buzones(), n.fecha(),
                n.hora(), n.titulo(), n.guia(), n.texto(), Objects.requireNonNullElse(n.fotos(), List.of()),
                Objects.requireNonNullElse(n.videos(), List.of()))).sorted(MAS_RECIENTE).collect(Collectors.toList());
        return new Datos(d.tamPagina() > 0 ? d.tamPagina() : 5, d.valoresDefecto(), d.ediciones(), d.portales(),
                d.secciones(), Objects.requireNonNullElse(d.publicidad(), Map.of()),
                Objects.requireNonNullElse(d.otrasUrls(), List.of()), noticias);
    }

    private void conocer(String url) {
        if (url == null || url.isEmpty()) return;
        URI u = URI.create(url);
        urlsConocidas.add((u.getHost() + u.getPath()).toLowerCase(Locale.ROOT));
        rutasConocidas.add(u.getPath().toLowerCase(Locale.ROOT));
    }

    private Edicion edicionPorDefecto() {
        return datos.ediciones().stream().filter(Edicion::porDefecto).findFirst().orElse(datos.ediciones().get(0));
    }

    private Portal portal(int id) {
        return datos.portales().stream().filter(p -> p.id() == id).findFirst().orElse(null);
    }

    private int edicionDe(Seccion s) {
        Portal p = portal(s.portal());
        return p == null ? 0 : p.edicion();
    }

    private List<Seccion> seccionesDelBuzon(String buzon) {
        return datos.secciones().stream().filter(s -> s.buzon().equalsIgnoreCase(buzon)).collect(Collectors.toList());
    }

    /** News of one mailbox, newest first (datos.noticias() is already sorted). */
    private List<Noticia> noticiasDelBuzon(String buzon) {
        return datos.noticias().stream().filter(n -> n.buzones().stream().anyMatch(buzon::equalsIgnoreCase))
                .collect(Collectors.toList());
    }

    /** Portal ids of the sections whose mailbox holds the news, e.g. "1,3". */
    private String listaPortales(Noticia n) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String b : n.buzones()) seccionesDelBuzon(b).forEach(s -> ids.add(s.portal()));
        return ids.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    private Set<Integer> edicionesDe(Noticia n) {
        Set<Integer> ed = new HashSet<>();
        for (String b : n.buzones()) seccionesDelBuzon(b).forEach(s -> ed.add(edicionDe(s)));
        return ed;
    }

    private static String img(Noticia n) {
        return n.fotos().isEmpty() ? "" : n.fotos().get(0).img();
    }

    private static String imgGr(Noticia n) {
        return n.fotos().isEmpty() ? "" : n.fotos().get(0).img_GR();
    }

    // ================================ HTTP ================================

    private record Respuesta(int estado, String tipo, byte[] cuerpo) {
        static Respuesta json(Object o) {
            return new Respuesta(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
        static Respuesta texto(int estado, String tipo, String s) {
            return new Respuesta(estado, tipo, s.getBytes(StandardCharsets.UTF_8));
        }
        static final Respuesta NO_ENCONTRADO = texto(404, "text/plain; charset=utf-8", "No encontrado");
    }

    /*
     * The front door. The JDK's HttpURLConnection puts raw UTF-8 bytes in the request line (a search
     * for "ÑU" sends C3 91 55), and com.sun.net.httpserver answers 400 to any byte 0x80-0x9F before a
     * handler runs. So each connection is relayed to the HttpServer with every byte >= 0x80 written as
     * %XX. The app only sends GETs, so the client-to-server stream holds nothing but request lines and
     * headers.
     */
    private void aceptar() {
        while (!puerta.isClosed()) {
            try {
                Socket cliente = puerta.accept();
                Socket interno = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort());
                abiertos.add(cliente);
                abiertos.add(interno);
                hilos.execute(() -> bombear(cliente, interno, true));
                hilos.execute(() -> bombear(interno, cliente, false));
            } catch (IOException | RuntimeException e) {
                if (!puerta.isClosed()) e.printStackTrace();
            }
        }
    }

    private void bombear(Socket de, Socket a, boolean escapar) {
        try {
            InputStream in = de.getInputStream();
            OutputStream out = a.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; out.flush()) {
                if (!escapar) {
                    out.write(buf, 0, n);
                    continue;
                }
                ByteArrayOutputStream fuera = new ByteArrayOutputStream(n + 16);
                for (int i = 0; i < n; i++) {
                    int b = buf[i] & 0xFF;
                    if (b < 0x80) fuera.write(b);
                    else fuera.writeBytes(String.format("%%%02X", b).getBytes(StandardCharsets.US_ASCII));
                }
                fuera.writeTo(out);
            }
        } catch (IOException ignorada) {
            // a side closed the connection
        } finally {
            cerrar(de);
            cerrar(a);
        }
    }

    private void cerrar(Closeable c) {
        try (c) {
            abiertos.remove(c);
        } catch (IOException ignorada) {
            // already closed
        }
    }

    private void atender(HttpExchange ex) throws IOException {
        Respuesta r;
        try {
            String metodo = ex.getRequestMethod();
            r = "GET".equals(metodo) || "HEAD".equals(metodo) ? responder(ex)
                    : Respuesta.texto(405, "text/plain; charset=utf-8", "Solo GET");
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = Respuesta.texto(500, "text/plain; charset=utf-8", "Error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", r.tipo());
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(r.estado(), head ? -1 : r.cuerpo().length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(r.cuerpo());
        }
    }

    private Respuesta responder(HttpExchange ex) {
        URI uri = ex.getRequestURI();
        // Absolute form (through the proxy) carries the host; the relative form has it in Host.
        String host = uri.getHost() != null ? uri.getHost() : Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Host"), "");
        host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        boolean local = !host.endsWith(".example");   // 127.0.0.1, localhost...: serve everything
        String ruta = Objects.requireNonNullElse(uri.getPath(), "/").toLowerCase(Locale.ROOT);

        if (ruta.startsWith("/apps_android/json/") && ruta.endsWith(".aspx")) {
            String fichero = ruta.substring(ruta.lastIndexOf('/') + 1);
            Map<String, String> q = parametros(uri.getRawQuery());
            if (fichero.equals("alertasgcm.aspx")) return local || host.equals(HOST_API) ? alertasGcm(q) : Respuesta.NO_ENCONTRADO;
            if (!local && !host.equals(HOST_NOTICIAS)) return Respuesta.NO_ENCONTRADO;
            switch (fichero) {
                case "config.aspx": return config(q);
                case "configportada.aspx": return configPortada();
                case "ediciones.aspx": return ediciones();
                case "portales.aspx": return portales(q);
                case "secciones.aspx": return secciones(q);
                case "listado.aspx": return listado(q);
                case "busqueda.aspx": return busqueda(q);
                case "detalle.aspx": return detalle(q);
                case "portadasecciones.aspx": return portadaSecciones(q);
                case "publicidad.aspx": return publicidad();
                default: return Respuesta.NO_ENCONTRADO;
            }
        }
        boolean conocida = local ? rutasConocidas.contains(ruta) : urlsConocidas.contains(host + ruta);
        return conocida ? recurso(ruta) : Respuesta.NO_ENCONTRADO;
    }

    /**
     * Parses the raw query. The app does not escape '&', '=' or '+', so a piece whose key is not one
     * the app sends is glued back to the previous value, '=' splits only once and '+' stays a '+'.
     * Values are percent-decoded as UTF-8 (ISO-8859-1 if the bytes are not valid UTF-8).
     */
    private static Map<String, String> parametros(String crudo) {
        Map<String, String> crudos = new LinkedHashMap<>();
        String ultima = null;
        for (String trozo : crudo == null || crudo.isEmpty() ? new String[0] : crudo.split("&", -1)) {
            int igual = trozo.indexOf('=');
            String clave = igual < 0 ? null : trozo.substring(0, igual).toLowerCase(Locale.ROOT);
            if (clave != null && CLAVES.contains(clave)) {
                crudos.put(clave, trozo.substring(igual + 1));
                ultima = clave;
            } else if (ultima != null) {
                crudos.put(ultima, crudos.get(ultima) + "&" + trozo);
            }
        }
        Map<String, String> q = new HashMap<>();
        crudos.forEach((k, v) -> q.put(k, decodificar(v)));
        return q;
    }

    private static String decodificar(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c < 0x100) {
                bytes.write(c);   // the HTTP server reads the request line byte by byte as ISO-8859-1
            } else {
                bytes.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes.toByteArray())).toString();
        } catch (CharacterCodingException e) {
            return bytes.toString(StandardCharsets.ISO_8859_1);
        }
    }

    private static int entero(String s, int siFalta) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return siFalta;
        }
    }

    /** Ordered JSON object: obj("a", 1, "b", "x"). */
    private static Map<String, Object> obj(Object... claveValor) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < claveValor.length; i += 2) m.put((String) claveValor[i], claveValor[i + 1]);
        return m;
    }

    // ================================ endpoints ================================

    /** config.aspx?geo=CC: default settings, edition chosen by country code. */
    private Respuesta config(Map<String, String> q) {
        String geo = q.getOrDefault("geo", "").trim();
        Edicion e = datos.ediciones().stream().filter(ed -> ed.geo() != null && ed.geo().stream().anyMatch(geo::equalsIgnoreCase))
                .findFirst().orElse(edicionPorDefecto());
        ValoresDefecto v = datos.valoresDefecto();
        return Respuesta.json(obj("valoresDefecto", List.of(obj("idEdicion", e.id(), "sizeLetra", v.sizeLetra(), "alertas", v.alertas()))));
    }

    /** configportada.aspx: the default "Mi EFE" rows of every edition (sections with ordenMiEfe). */
    private Respuesta configPortada() {
        List<Object> filas = new ArrayList<>();
        for (Seccion s : datos.secciones())
            if (s.ordenMiEfe() != null) filas.add(obj("idSeccion", s.id(), "orden", s.ordenMiEfe(), "idEdicion", edicionDe(s)));
        return Respuesta.json(obj("seccionesPortada", filas));
    }

    private Respuesta ediciones() {
        return Respuesta.json(obj("Ediciones", datos.ediciones().stream()
                .map(e -> obj("idEdicion", e.id(), "edicion", e.nombre())).collect(Collectors.toList())));
    }

    private List<Portal> portalesDe(int idEdicion) {   // 0 = every edition
        return datos.portales().stream().filter(p -> idEdicion == 0 || p.edicion() == idEdicion).collect(Collectors.toList());
    }

    /** Portales.aspx?idEdicion=N (the app always sends 0 = all portals). */
    private Respuesta portales(Map<String, String> q) {
        return Respuesta.json(obj("Portales", portalesDe(entero(q.get("idedicion"), 0)).stream()
                .map(p -> obj("idPortal", p.id(), "portal", p.nombre(), "idEdicion", p.edicion(), "color", p.color(), "logo", p.logo()))
                .collect(Collectors.toList())));
    }

    /** A section with its newest news: the keys of both Secciones parsers (and of portadasecciones). */
    private Map<String, Object> seccionConNoticia(Seccion s, int orden) {
        List<Noticia> ns = noticiasDelBuzon(s.buzon());
        Noticia n = ns.isEmpty() ? null : ns.get(0);
        return obj("id", s.id(), "nombre", s.nombre(), "orden", orden, "buzon", s.buzon(),
                "idNMM", n == null ? 0 : n.id(), "tituloNMM", n == null ? "" : n.titulo(),
                "guiaNMM", n == null ? "" : n.guia(), "imgNMM", n == null ? "" : img(n), "imgNMM_GR", n == null ? "" : imgGr(n));
    }

    /** Secciones.aspx?idEdicion=N: the edition's portals and their sections, each with its newest news. */
    private Respuesta secciones(Map<String, String> q) {
        List<Object> portales = new ArrayList<>();
        for (Portal p : portalesDe(entero(q.get("idedicion"), 0))) {
            List<Object> secs = datos.secciones().stream().filter(s -> s.portal() == p.id())
                    .sorted(Comparator.comparingInt(Seccion::orden)).map(s -> seccionConNoticia(s, s.orden()))
                    .collect(Collectors.toList());
            portales.add(obj("idPortal", p.id(), "secciones", secs));
        }
        return Respuesta.json(obj("PortalSecciones", portales));
    }

    /** One page of a news list in the listado format. p empty, 0 or 1 = first page; past the end = empty. */
    private Respuesta pagina(List<Noticia> todas, String p) {
        int pagina = Math.max(1, entero(p, 1));
        int desde = (int) Math.min((long) (pagina - 1) * datos.tamPagina(), todas.size());
        List<Object> items = todas.subList(desde, Math.min(desde + datos.tamPagina(), todas.size())).stream()
                .map(n -> obj("id", n.id(), "titulo", n.titulo(), "guia", n.guia(), "img", img(n), "img_GR", imgGr(n),
                        "listaportales", listaPortales(n)))
                .collect(Collectors.toList());
        return Respuesta.json(obj("listado", List.of(obj("noticias", items))));
    }

    /** listado.aspx?b=BUZON&p=N: the mailbox's news, newest first. Unknown mailbox: 404. */
    private Respuesta listado(Map<String, String> q) {
        String b = q.getOrDefault("b", "").trim();
        List<Noticia> ns = noticiasDelBuzon(b);
        if (ns.isEmpty() && seccionesDelBuzon(b).isEmpty()) return Respuesta.NO_ENCONTRADO;
        return pagina(ns, q.get("p"));
    }

    /** busqueda.aspx?ea=ED&s=TEXT&p=N: news of edition ea whose title, lead or text holds s (any case). */
    private Respuesta busqueda(Map<String, String> q) {
        int ea = entero(q.get("ea"), 0);
        String s = q.getOrDefault("s", "").trim().toLowerCase(Locale.ROOT);
        List<Noticia> ns = s.isEmpty() ? List.of() : datos.noticias().stream()
                .filter(n -> edicionesDe(n).contains(ea))
                .filter(n -> (n.titulo() + "\n" + n.guia() + "\n" + n.texto()).toLowerCase(Locale.ROOT).contains(s))
                .collect(Collectors.toList());
        return pagina(ns, q.get("p"));
    }

    private Noticia noticia(int id) {
        return datos.noticias().stream().filter(n -> n.id() == id).findFirst().orElse(null);
    }

    /** detalle.aspx?id=N: one news with texts, photos and videos. Unknown id: 404. */
    private Respuesta detalle(Map<String, String> q) {
        Noticia n = noticia(entero(q.get("id"), 0));
        if (n == null) return Respuesta.NO_ENCONTRADO;
        return Respuesta.json(obj("noticia", List.of(obj("idNMM", n.id(), "fecha", n.fecha(), "hora", n.hora(),
                "guia", n.guia(), "titulo", n.titulo(), "url", String.format(URL_NOTICIA, n.id()),
                "textos", List.of(obj("titulo", n.titulo(), "texto", n.texto())),
                "fotos", n.fotos().stream().map(f -> obj("titulo", f.titulo(), "img", f.img(), "img_GR", f.img_GR())).collect(Collectors.toList()),
                "videos", n.videos().stream().map(v -> obj("titulo", v.titulo(), "url", v.url(), "previo", Objects.requireNonNullElse(v.previo(), "")))
                        .collect(Collectors.toList())))));
    }

    /** portadasecciones.aspx?ids=101, 201: those sections with their newest news, in the order asked. */
    private Respuesta portadaSecciones(Map<String, String> q) {
        List<Object> filas = new ArrayList<>();
        for (String id : q.getOrDefault("ids", "").split(","))
            datos.secciones().stream().filter(s -> s.id() == entero(id, -1)).findFirst().ifPresent(s ->
                    filas.add(seccionConNoticia(s, s.ordenMiEfe() != null ? s.ordenMiEfe() : s.orden())));
        return Respuesta.json(obj("seccionesPortada", filas));
    }

    /** publicidad.aspx: the ad settings (int < 0 = no ads on that screen; empresa_N = company N shows ads). */
    private Respuesta publicidad() {
        Map<String, Object> p = new LinkedHashMap<>();
        for (String pantalla : List.of("splash", "portada", "listado", "detalle", "objetos", "alertas"))
            p.put(pantalla, datos.publicidad().get(pantalla) instanceof Number n ? n.intValue() : -1);
        for (String empresa : List.of("empresa_1", "empresa_2"))
            p.put(empresa, Boolean.TRUE.equals(datos.publicidad().get(empresa)));
        return Respuesta.json(obj("Publicidad", p));
    }

    /** AlertasGCM.aspx: pto=IN registers pid, pto=UA switches its alerts (palert). Replies the text true/false. */
    private Respuesta alertasGcm(Map<String, String> q) {
        String pto = q.getOrDefault("pto", "").trim().toUpperCase(Locale.ROOT);
        String pid = q.getOrDefault("pid", "").trim();
        String palert = q.getOrDefault("palert", "true").trim();
        boolean alertas = !palert.equalsIgnoreCase("false");
        boolean ok = false;
        if (!pid.isEmpty() && pto.equals("IN")) {
            dispositivos.put(pid, alertas);
            ok = true;
        } else if (!pid.isEmpty() && pto.equals("UA") && dispositivos.containsKey(pid)
                && (palert.equalsIgnoreCase("true") || palert.equalsIgnoreCase("false"))) {
            dispositivos.put(pid, alertas);
            ok = true;
        }
        return Respuesta.texto(200, "text/plain; charset=utf-8", String.valueOf(ok));
    }

    // ================================ images, video, pages ================================

    private Respuesta recurso(String ruta) {
        Matcher m = RUTA_NOTICIA.matcher(ruta);
        if (m.matches()) {
            Noticia n = noticia(Integer.parseInt(m.group(1)));
            if (n == null) return Respuesta.NO_ENCONTRADO;
            return paginaHtml(n.titulo(), "<p><small>" + n.fecha() + " " + n.hora() + "</small></p><p><b>" + html(n.guia())
                    + "</b></p><p>" + html(n.texto()).replace("\n\n", "</p><p>") + "</p>");
        }
        if (ruta.endsWith(".html") || ruta.endsWith(".htm"))
            return paginaHtml("Agencia de noticias", "<p>Página de prueba del servidor sustituto: " + html(ruta) + "</p>");
        if (ruta.endsWith(".mp4"))   // not a playable video: a small placeholder
            return new Respuesta(200, "video/mp4", ("placeholder video " + ruta).getBytes(StandardCharsets.US_ASCII));
        return new Respuesta(200, "image/png", imagenes.computeIfAbsent(ruta, ServidorNoticias::imagen));
    }

    private static Respuesta paginaHtml(String titulo, String cuerpo) {
        return Respuesta.texto(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + html(titulo) + "</title></head><body><h1>" + html(titulo) + "</h1>" + cuerpo + "</body></html>");
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A plain PNG (whatever the extension): colour derived from the path, size from its name (_pq small). */
    private static byte[] imagen(String ruta) {
        System.setProperty("java.awt.headless", "true");
        int ancho = ruta.contains("_pq") ? 160 : ruta.contains("promo") ? 720 : 640;
        int alto = ancho * 9 / 16;
        BufferedImage bi = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        float tono = (ruta.hashCode() & 0xFFFF) / 65536f;
        g.setColor(Color.getHSBColor(tono, 0.45f, 0.80f));
        g.fillRect(0, 0, ancho, alto);
        g.setColor(Color.getHSBColor(tono, 0.45f, 0.60f));   // a darker band so it is not a blank box
        g.fillRect(0, alto * 3 / 4, ancho, alto / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(bi, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
