/*
 * A coordinate pair with an optional free-form tag. It also converts GPS positions into the offset
 * grid that Chinese maps draw on. Positions outside a rough bounding box around China are returned
 * unchanged.
 */
package com.alnora.bjbj.service;

public class GeoCoordinate {
	/**
	 * These are the semi-major axis in metres and the first eccentricity squared of the ellipsoid
	 * used to turn the offsets into degrees.
	 */
	private static final double AXIS = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	private final double latitude;
	private final double longitude;
	private Object tag;

	public GeoCoordinate(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * The coordinate the maps draw: a GPS (WGS-84) position inside China moves to the GCJ-02 grid
	 * of Chinese maps, one outside is kept.
	 */
	public static GeoCoordinate autoConvertCoord(double lat, double lng) {
		// This is a box test only, not a border test. A Paris fix at longitude 2.35 fails lng <
		// 72.004 and comes back as it is.
		if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new GeoCoordinate(lat, lng);
		}
		// The offsets are functions of the distance from the point at longitude 105, latitude 35.
		double x = lng - 105.0;
		double y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = lat / 180.0 * Math.PI;
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		// The offsets are turned from metres into degrees: latitude uses the meridian radius of
		// curvature, and longitude uses the prime-vertical radius times cos(latitude).
		dLat = (dLat * 180.0) / ((AXIS * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (AXIS / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new GeoCoordinate(lat + dLat, lng + dLng);
	}
}
