/*
 * Stand-in for the AMap SDK (a native map renderer that cannot run here): only the members this
 * app calls. It draws nothing; it keeps what is put on the map so the app and tests can see it.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
