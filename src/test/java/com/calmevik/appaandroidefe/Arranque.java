package com.calmevik.appaandroidefe;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * El arranque de la app (no es una prueba; README: mvn -B test -Dtest=Arranque): levanta el
 * servidor sustituto, abre SplashActivity bajo Robolectric, deja correr la carga real hasta la
 * portada, imprime sus textos visibles y guarda una captura en target/portada.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque extends PruebaBase {

	@Test
	public void arranca() throws Exception {
		PortadaActivity portada = arrancaHastaPortada();
		// Image loads run off the main thread, so the loop waits in real time for 3 s and drains
		// the main looper every 50 ms, letting their callbacks reach the views before the texts
		// are printed and the capture is drawn.
		long fin = System.currentTimeMillis() + 3000;	// deja llegar las imágenes
		while (System.currentTimeMillis() < fin) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View raiz = portada.getWindow().getDecorView();
		System.out.println("=== Portada: textos visibles ===");
		imprimeTextos(raiz, raiz.getWidth());
		Bitmap captura = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(captura));
		try (FileOutputStream salida = new FileOutputStream("target/portada.png")) {
			captura.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		System.out.println("=== Captura: target/portada.png ===");
	}

	private static void imprimeTextos(View v, int ancho) {
		int[] pos = new int[2];
		v.getLocationOnScreen(pos);
		// A hidden view, or one lying wholly left or right of the window (such as a pager page off
		// screen), is skipped along with all its children, so only texts on screen get printed.
		if (v.getVisibility() != View.VISIBLE || pos[0] >= ancho || pos[0] + v.getWidth() <= 0)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				imprimeTextos(((ViewGroup) v).getChildAt(i), ancho);
	}
}
