/*
 * Creates the folder at path and any missing parent folders.
 */
package com.alnora.bjbj.happytour.download;

import java.io.File;

public class FileUtil {
	public static void createFolders(String path) {
		new File(path).mkdirs();
	}
}
