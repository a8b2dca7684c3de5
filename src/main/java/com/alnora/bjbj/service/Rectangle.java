/*
 * Defines a latitude and longitude box with public bounds, and tests whether a coordinate lies in
 * it.
 */
package com.alnora.bjbj.service;

public class Rectangle {
	public double minLat;
	public double minLng;
	public double maxLat;
	public double maxLng;

	public Rectangle(double minLat, double minLng, double maxLat, double maxLng) {
		this.minLat = minLat;
		this.minLng = minLng;
		this.maxLat = maxLat;
		this.maxLng = maxLng;
	}

	/**
	 * Inside or on the edge.
	 */
	public static boolean InRectangle(Rectangle rect, GeoCoordinate coord) {
		// Each axis is compared on its own and both bounds are inclusive, so a box whose minimum
		// exceeds its maximum contains nothing.
		return coord.getLatitude() >= rect.minLat && coord.getLatitude() <= rect.maxLat
				&& coord.getLongitude() >= rect.minLng && coord.getLongitude() <= rect.maxLng;
	}
}
