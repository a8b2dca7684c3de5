/*
 * Stand-in for the AMap SDK (a native map renderer that cannot run here): only the members this
 * app calls. It draws nothing; it keeps what is put on the map so the app and tests can see it.
 */
package com.amap.api.maps;

import android.content.Context;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptorFactory;

public class MapView extends View {
    private final AMap map = new AMap();

    public MapView(Context context) {
        super(context);
        BitmapDescriptorFactory.context = context.getApplicationContext();
    }

    public AMap getMap() {
        return map;
    }
}
