package com.alnora.bjbj.happytour.utils;

import com.alnora.bjbj.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Storage layout under the app's files folder; every path is a folder ending in "/".
 */
public class DefinitionAdv {
	public static final String SUMMERPALACE_SPOT_BRIEF_AUDIO = "_brief.mp3";

	/**
	 * Creates the folder on every call, so it exists before anyone writes there. The trailing "/"
	 * lets callers append a file name, as in getThumbPath() + md5.
	 */
	private static String getFolder(String name) {
		File folder = new File(MyApp.getInstance().getFilesDir(), name);
		folder.mkdirs();
		return folder.getPath() + "/";
	}

	public static String getThumbPath() {
		return getFolder("thumb");
	}

	public static String getSSmPath() {
		return getFolder("ssm");
	}

	public static String getAudioPath() {
		return getFolder("audio");
	}

	public static String getImageTempPath() {
		return getFolder("temp");
	}

	/**
	 * Path of the default marker image name ("scene", "scene_select"), copied from the assets on
	 * first use.
	 */
	public static String getSpotCoodDefPath(String name) {
		// Copied only once; later calls return the existing file. When copying fails, the path is
		// still returned whether or not a file is there.
		File file = new File(getFolder("marker") + name + ".png");
		if (!file.exists()) {
			try {
				InputStream in = MyApp.getInstance().getAssets().open("marker/" + name + ".png");
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file.getPath();
	}
}
