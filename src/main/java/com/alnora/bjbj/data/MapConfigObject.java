package com.alnora.bjbj.data;

/**
 * Zoom band fixed by a tour's data package; it wins over the computed one.
 */
public class MapConfigObject {
	/**
	 * Read from the package as doubles and narrowed to float.
	 */
	public float minzoom;
	public float maxzoom;
}
