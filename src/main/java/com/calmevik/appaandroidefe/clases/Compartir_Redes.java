/*
 * Shares one news item through Android's send chooser. It builds a small HTML snippet with the
 * agency label, the title linked to the item's URL and the preview image, and renders it to text.
 * That text goes into an ACTION_SEND intent along with the app name, the title and a plain "title
 * URL" line. Any failure is logged instead of thrown.
 */
package com.calmevik.appaandroidefe.clases;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;

import com.calmevik.appaandroidefe.R;

public class Compartir_Redes {

    public static void shareNoticia(Context ctx, Noticias noticia) {

        StringBuilder html = new StringBuilder();

        try {

            html.append("Agencia Efe");
            html.append("</br>");

            html.append("<a href='");
            html.append(noticia.getUrl());
            html.append("'>");
            html.append(noticia.getTitulo());
            html.append("</a>");

            html.append("</br>");

            html.append("<img src=\"");
            html.append(noticia.getImg_PREVIEW());
            html.append("\" />");

            html.append("</br>");


            // Calling toString() on the rendered Spanned drops the tags, so the HTML extra carries
            // rendered text rather than markup.
            final String EXTRA_HTML_TEXT = Html.fromHtml(html.toString()).toString();
            final String EXTRA_TITLE = ctx.getResources().getString(R.string.app_name);
            final String EXTRA_SUBJECT = noticia.getTitulo();
            // A title "Rain" with URL "u" gives "Rain u".
            final String EXTRA_TEXT = EXTRA_SUBJECT + " " + noticia.getUrl();

            final Intent intent = new Intent(Intent.ACTION_SEND);

            intent.putExtra(Intent.EXTRA_TITLE, EXTRA_TITLE);
            intent.putExtra(Intent.EXTRA_SUBJECT, EXTRA_SUBJECT);
            intent.putExtra(Intent.EXTRA_TEXT, EXTRA_TEXT);
            intent.putExtra(Intent.EXTRA_HTML_TEXT, EXTRA_HTML_TEXT);
            intent.setType("text/plain");
            ctx.startActivity(Intent.createChooser(intent, "Compartir"));

        } catch (Exception e) {
            // The partial HTML logged below shows how far the snippet was built before the
            // failure.
            Log.i("shareNoticia Exception e", e.toString());
            Log.i("shareNoticia getTitulo", noticia.getTitulo());
            Log.i("shareNoticia getUrl", noticia.getUrl());
            Log.i("shareNoticia html", html.toString());
        }
    }



}
