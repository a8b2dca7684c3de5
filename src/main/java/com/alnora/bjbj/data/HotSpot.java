package com.alnora.bjbj.data;

/**
 * A row of the spot list: its name and the md5 of its thumbnail.
 */
public class HotSpot {
	public String name;
	/**
	 * Set from getThumbName() in MainActivity.loadSpots.
	 */
	public String thumb_image_file_md5;
}
