/*
 * Stand-in, for the Robolectric host only, for android-gif-drawable's native GIF decoder, which
 * cannot load on the JVM. Registered for every run in robolectric.properties, it lets
 * GifImageView fall back to showing its image as a plain ImageView. The app keeps the real package.
 */
package com.application.inplaces.stubs;

import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {
    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }

    @Implementation
    protected static boolean setGifImageUri(ImageView imageView, Uri uri) {
        return false;
    }
}
