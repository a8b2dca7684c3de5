/*
 * Stand-in for the AMap SDK (a native map renderer that cannot run here): only the members this
 * app calls. It draws nothing; it keeps what is put on the map so the app and tests can see it.
 */
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapDescriptorFactory {
    // set by the MapView, as the SDK takes its context from the map
    public static Context context;

    /** The app's asset image name, or null when there is no such asset. */
    public static BitmapDescriptor fromAsset(String name) {
        try {
            InputStream in = context.getAssets().open(name);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap == null ? null : new BitmapDescriptor(bitmap);
        } catch (IOException e) {
            return null;
        }
    }
}
