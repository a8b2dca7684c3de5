/*
 * Runs the main screen. It chooses a Google or AMap map from the "use_google_map" preference and
 * wraps it in an IMapTraceLine. It then draws every GPS fix and every added note onto that trace.
 * It also lists the local city's spots from TourDataTool's cache. If the city package cannot be
 * read from disk yet, the screen registers a receiver, shows a progress HUD and downloads the
 * package on a background thread. It fills the list once the matching broadcast arrives.
 */
package com.alnora.bjbj;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.alnora.bjbj.data.DataDownTool;
import com.alnora.bjbj.data.DataLoad;
import com.alnora.bjbj.data.HotSpot;
import com.alnora.bjbj.data.ITourData;
import com.alnora.bjbj.data.TourDataTool;
import com.alnora.bjbj.map.GaodeTraceLine;
import com.alnora.bjbj.map.GoogleTraceLine;
import com.alnora.bjbj.map.IMapTraceLine;
import com.alnora.bjbj.map.popupwindow.GuideSettingPopupwindow;
import com.alnora.bjbj.runnable.DataDownloadRunnable;
import com.alnora.bjbj.service.GlobalParam;
import com.alnora.bjbj.total.model.OnRecyclerOnClickListener;
import com.alnora.bjbj.total.widget.ProgressHUD;
import com.alnora.bjbj.trace.DateUtil;
import com.alnora.bjbj.trace.TraceAction;
import com.alnora.bjbj.trace.TracePoint;
import com.alnora.bjbj.ui.AddNoteDialog;
import com.alnora.bjbj.ui.SpotAdapter2;
import com.amap.api.maps.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the map with the footprint trace, the guide settings, notes, and the local city's
 * spots, downloaded first when they are not on disk.
 */
public class MainActivity extends Activity {
    /**
     * Set once in onCreate to the Google or AMap implementation; every later fix and note goes
     * through it.
     */
    private IMapTraceLine traceLine;
    private LocationManager locationManager;
    /**
     * spots and spotData are filled side by side in loadSpots, so a list position indexes the same
     * object in both.
     */
    private final List<HotSpot> spots = new ArrayList<HotSpot>();
    private final List<ITourData> spotData = new ArrayList<ITourData>();
    private SpotAdapter2 adapter;
    private ProgressHUD progressHUD;
    private AddNoteDialog addNoteDialog;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Each fix also becomes the position that notes take, through GlobalParam.
            GlobalParam.getInstance().setLastLocation(location.getLatitude(), location.getLongitude());
            traceLine.addTracePoint(new TracePoint(location.getLatitude(), location.getLongitude(), DateUtil.getMillis()));
            traceLine.draw();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final BroadcastReceiver dataDownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other packages' broadcasts are ignored; a broadcast missing either extra reads as -1
            // and never matches.
            if (intent.getIntExtra(DataDownloadRunnable.DataDownActionId, -1) == TourDataTool.Local_City_Id
                    && intent.getIntExtra(DataDownloadRunnable.DataDownActionType, -1) == TourDataTool.TOUR_TYPE_CITY) {
                progressHUD.dismiss();
                loadSpots();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FrameLayout mapContainer = (FrameLayout) findViewById(R.id.map_container);
        // The preference defaults to false, so without it the AMap view is used.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_google_map", false)) {
            com.google.android.gms.maps.MapView mapView = new com.google.android.gms.maps.MapView(this);
            mapContainer.addView(mapView);
            traceLine = new GoogleTraceLine();
            traceLine.init(mapView.getMap());
        } else {
            MapView mapView = new MapView(this);
            mapContainer.addView(mapView);
            traceLine = new GaodeTraceLine();
            traceLine.init(mapView.getMap());
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Asks for GPS fixes at most once per 1000 ms, with no minimum distance between them.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);

        findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GuideSettingPopupwindow(v).show();
            }
        });
        findViewById(R.id.btn_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the first tap and reused afterwards.
                if (addNoteDialog == null) {
                    addNoteDialog = new AddNoteDialog(MainActivity.this, new AddNoteDialog.OnAddNote() {
                        @Override
                        public void onAddNote(TraceAction ac) {
                            // Before any fix has arrived, GlobalParam still holds 0 for both
                            // values, so the note is placed at 0,0.
                            ac.setLat(GlobalParam.getInstance().getLastLat());
                            ac.setLng(GlobalParam.getInstance().getLastLng());
                            traceLine.addTracePoint(ac);
                            traceLine.draw();
                        }
                    });
                }
                addNoteDialog.show();
            }
        });

        RecyclerView spotList = (RecyclerView) findViewById(R.id.rv_spots);
        spotList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SpotAdapter2(spots);
        // The position is looked up in spotData, which loadSpots keeps aligned with the adapter's
        // spots list.
        adapter.onRecyclerViewOnClickListener = new OnRecyclerOnClickListener() {
            @Override
            public void onRecyclerOnClick(int position, Object object) {
                TourDataTool.Last_Select_Spot_Id = spotData.get(position).getId();
                TourDataTool.Last_Select_Spot_Type = spotData.get(position).getTourType();
            }
        };
        spotList.setAdapter(adapter);

        // A true return means the package was on disk and has been read into the caches, so the
        // list can be filled at once.
        if (DataLoad.startDataLoad(TourDataTool.Local_City_Id, TourDataTool.TOUR_TYPE_CITY, DataDownTool.data_type_all_zip)) {
            loadSpots();
        } else {
            // The receiver is registered before the download thread starts, so the finish
            // broadcast cannot arrive unheard.
            registerReceiver(dataDownReceiver, new IntentFilter(DataDownloadRunnable.DataDownAction));
            progressHUD = new ProgressHUD(this);
            progressHUD.show();
            new Thread(new DataDownloadRunnable(TourDataTool.Local_City_Id, TourDataTool.TOUR_TYPE_CITY,
                    DataDownTool.data_type_all_zip)).start();
        }
    }

    /**
     * Lists the cached objects whose parent is the local city.
     */
    private void loadSpots() {
        // Both lists are cleared together, so a second load after a broadcast does not leave
        // duplicates or shift indexes.
        spots.clear();
        spotData.clear();
        SparseArray<ITourData> cache = TourDataTool.allSpotCacheList;
        for (int i = 0; i < cache.size(); i++) {
            ITourData td = cache.valueAt(i);
            if (td.getParentId() == TourDataTool.Local_City_Id && td.getParentType() == TourDataTool.TOUR_TYPE_CITY) {
                HotSpot spot = new HotSpot();
                spot.name = td.getTourName();
                spot.thumb_image_file_md5 = td.getThumbName();
                spots.add(spot);
                spotData.add(td);
            }
        }
        // The adapter holds the spots list itself, so changing it in place and notifying is
        // enough.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        locationManager.removeUpdates(locationListener);
        // progressHUD is only created on the download path, the same path that registers the
        // receiver, so this check pairs the unregister with that register.
        if (progressHUD != null) {
            progressHUD.dismiss();
            unregisterReceiver(dataDownReceiver);
        }
        super.onDestroy();
    }
}
