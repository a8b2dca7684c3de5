package com.alnora.bjbj.data;

import com.alnora.bjbj.MyApp;

import java.io.File;

public class DataDownTool {
	// the whole tour as one zip
	public static final int data_type_all_zip = 0;

	/**
	 * The tour's own folder, created, ending in "/".
	 */
	public static String getDataBasePath(int id, int type) {
		// For example, type 2 and id 15 give ".../tour/2_15/". The folder is created on every
		// call.
		File folder = new File(MyApp.getInstance().getFilesDir(), "tour/" + type + "_" + id);
		folder.mkdirs();
		return folder.getPath() + "/";
	}

	/**
	 * Where a download lands. The zip's path is a folder inside the tour's folder, because the
	 * zip unpacks into the parent of this path.
	 */
	public static String getDataDownPath(int id, int type, int datatype) {
		// For example, ".../tour/2_15/down_0" for data type 0.
		return getDataBasePath(id, type) + "down_" + datatype;
	}
}
