/*
 * Hands a Runnable to View.postOnAnimation, which runs it on the next animation frame and needs
 * API 16.
 */
package com.calmevik.appaandroidefe.utiles_images.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * Wrapper para el SDK 16
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
}
