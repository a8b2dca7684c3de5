package com.alnora.bjbj.happytour.utils;

import android.util.Log;

public class DebugTool {
	/**
	 * The first call measures from the moment this class was initialized.
	 */
	private static long lastTime = System.currentTimeMillis();

	/**
	 * Logs msg with the milliseconds since the previous call.
	 */
	public static synchronized void getElapseTime(String msg) {
		long now = System.currentTimeMillis();
		Log.d("DebugTool", msg + " elapsed " + (now - lastTime) + " ms");
		lastTime = now;
	}
}
