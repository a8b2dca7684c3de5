package com.alnora.bjbj.service;

import android.content.Context;
import android.preference.PreferenceManager;

import com.alnora.bjbj.MyApp;
import com.alnora.bjbj.R;

/**
 * Addresses of the tour data server. The server is the string resource server_address, or the
 * preference "server_address" when set.
 */
public class NetWorkTools {
	private static String getServerAddress() {
		Context context = MyApp.getInstance();
		// Read on every call, so a changed preference applies to the next request. The address is
		// joined directly to the path, so it must end with the separator.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("server_address", context.getString(R.string.server_address));
	}

	/**
	 * Format taking id, type and datatype.
	 */
	public static String getDataUrl() {
		// For example, String.format(getDataUrl(), 15, 2, 0) ends in
		// "data?id=15&type=2&datatype=0".
		return getServerAddress() + "data?id=%d&type=%d&datatype=%d";
	}

	public static String getImageUrl() {
		// Ends in "?" so callers append the query.
		return getServerAddress() + "image?";
	}
}
