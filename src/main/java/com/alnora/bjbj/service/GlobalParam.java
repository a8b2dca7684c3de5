/*
 * Holds shared app state behind a lazily made singleton. The last GPS fix is kept in memory only.
 * The guide switches are read from and written to the "global_param" SharedPreferences on every
 * call, so they survive a restart. The class also works out a map zoom from a width in metres.
 */
package com.alnora.bjbj.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnora.bjbj.MyApp;

/**
 * The last location fix, and the guide settings kept in SharedPreferences so they survive a
 * restart.
 */
public class GlobalParam {
	/**
	 * A new instance is made when the Application object has changed, so a new process never sees
	 * the old fix.
	 */
	private static GlobalParam instance;

	// a new Application (a new process) starts without a fix
	private final MyApp app = MyApp.getInstance();
	/**
	 * Stays false until the first setLastLocation call; until then lastLat and lastLng read 0.
	 */
	private boolean locationReady = false;
	private double lastLat = 0;
	private double lastLng = 0;

	public static synchronized GlobalParam getInstance() {
		if (instance == null || instance.app != MyApp.getInstance()) {
			instance = new GlobalParam();
		}
		return instance;
	}

	private static SharedPreferences getPrefs() {
		return MyApp.getInstance().getSharedPreferences("global_param", Context.MODE_PRIVATE);
	}

	private static void putBoolean(String key, boolean value) {
		// apply writes to disk in the background, but the in-memory preferences change at once, so
		// an immediate read sees the new value.
		getPrefs().edit().putBoolean(key, value).apply();
	}

	public boolean locationReady() {
		return locationReady;
	}

	public double getLastLat() {
		return lastLat;
	}

	public double getLastLng() {
		return lastLng;
	}

	public void setLastLocation(double lat, double lng) {
		lastLat = lat;
		lastLng = lng;
		locationReady = true;
	}

	public boolean isScenicAreaRecordFoots() {
		// Footprint recording defaults to on, while the other switches default to off and the app
		// type to 1.
		return getPrefs().getBoolean("record_foots", true);
	}

	public void setScenicAreaRecordFoots(boolean b) {
		putBoolean("record_foots", b);
	}

	public static boolean getShowCommodSpot() {
		return getPrefs().getBoolean("show_commod_spot", false);
	}

	public static void setShowCommodSpot(boolean b) {
		putBoolean("show_commod_spot", b);
	}

	public static boolean getShowPeripherySpot() {
		return getPrefs().getBoolean("show_periphery_spot", false);
	}

	public static void setShowPeripherySpot(boolean b) {
		putBoolean("show_periphery_spot", b);
	}

	public static boolean getAppAutoPlay() {
		return getPrefs().getBoolean("app_auto_play", false);
	}

	public static void setAppAutoPlay(boolean b) {
		putBoolean("app_auto_play", b);
	}

	public static boolean getClickPlay() {
		return getPrefs().getBoolean("click_play", false);
	}

	public static void setClickPlay(boolean b) {
		putBoolean("click_play", b);
	}

	public static int getCurrentAppType() {
		return getPrefs().getInt("current_app_type", 1);
	}

	/**
	 * Web-Mercator zoom at which widthMetres fills the screen width, kept within the maps' 3 to
	 * 20; a width of 0 gives 20.
	 */
	public static float compMinZoomByWidth(int widthMetres) {
		if (widthMetres <= 0) {
			return 20f;
		}
		int screenWidth = MyApp.getInstance().getResources().getDisplayMetrics().widthPixels;
		// 156543.03 is the Web-Mercator resolution at zoom 0 in metres per pixel. For a 1080-pixel
		// screen and 1000 m, log2(169066) gives about 17.4; 1 m would give about 27.3 and is cut
		// to 20.
		double zoom = Math.log(156543.03 * screenWidth / widthMetres) / Math.log(2);
		return (float) Math.max(3, Math.min(20, zoom));
	}
}
