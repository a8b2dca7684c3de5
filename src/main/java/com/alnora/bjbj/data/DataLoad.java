package com.alnora.bjbj.data;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Reads downloaded tour packages from disk into TourDataTool's caches. A package's zip unpacks
 * into the tour's folder as DATA_FILE: a JSON array of objects whose keys are SubObject's field
 * names; an object with minzoom and maxzoom also fixes the zoom band of its tour.
 */
public class DataLoad {
	public static final String DATA_FILE = "data.json";
	// the package holding every country
	public static final int ALL_COUNTRY_ID = 0;

	/**
	 * Keys of the packages being read. They keep a nested call for the same package from reading
	 * it again.
	 */
	private static final Set<Integer> loadingTours = new HashSet<Integer>();

	/**
	 * Answers whether the package was read; false when nothing is on disk, and for a package
	 * that is loading already (changeMinZoom can ask for a parent's package while it loads).
	 */
	public static synchronized boolean startDataLoad(int id, int type, int datatype) {
		int tourId = TourDataTool.getTourDataId(type, id);
		File file = new File(DataDownTool.getDataBasePath(id, type) + DATA_FILE);
		// The method's lock is reentrant, so a nested call on the same thread reaches this point.
		// add then returns false instead of recursing.
		if (!file.exists() || !loadingTours.add(tourId)) {
			return false;
		}
		try {
			JSONArray array = new JSONArray(readText(file));
			List<SubObject> loaded = new ArrayList<SubObject>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				SubObject so = new SubObject();
				Iterator<String> keys = json.keys();
				while (keys.hasNext()) {
					setField(so, json, keys.next());
				}
				// Placed after setField so getTourId reflects this object's fields.
				if (json.has("minzoom") && json.has("maxzoom")) {
					MapConfigObject mco = new MapConfigObject();
					mco.minzoom = (float) json.getDouble("minzoom");
					mco.maxzoom = (float) json.getDouble("maxzoom");
					TourDataTool.allMapConfigCacheList.put(so.getTourId(), mco);
				}
				// Runs after every field of the object is set.
				so.resetMoveLatLng();
				TourDataTool.addSubObject(so);
				TourDataTool.addTourData(getCacheList(so.object_type_id), so);
				loaded.add(so);
			}
			// Runs only once the whole package is in the caches, so every object is cached before
			// any changeMinZoom.
			for (SubObject so : loaded) {
				so.changeMinZoom();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Releases the key on success and on failure, so a later call can read the package
			// again.
			loadingTours.remove(tourId);
		}
	}

	public static boolean loadAllCountry() {
		return startDataLoad(ALL_COUNTRY_ID, TourDataTool.TOUR_TYPE_COUNTRY, DataDownTool.data_type_all_zip);
	}

	/**
	 * Any type other than country or explore goes to the spot cache.
	 */
	private static SparseArray<ITourData> getCacheList(int type) {
		if (type == TourDataTool.TOUR_TYPE_COUNTRY) {
			return TourDataTool.allCountryCacheList;
		} else if (type == TourDataTool.TOUR_TYPE_EXPLORE) {
			return TourDataTool.allExploreCacheList;
		}
		return TourDataTool.allSpotCacheList;
	}

	/**
	 * getField sees only public fields, inherited ones included. Other keys are skipped. A value
	 * of the wrong JSON type throws and fails the whole package.
	 */
	private static void setField(SubObject so, JSONObject json, String key) throws Exception {
		Field field;
		try {
			field = SubObject.class.getField(key);
		} catch (NoSuchFieldException e) {
			return;
		}
		Class<?> fieldType = field.getType();
		if (fieldType == int.class) {
			field.setInt(so, json.getInt(key));
		} else if (fieldType == double.class) {
			field.setDouble(so, json.getDouble(key));
		} else if (fieldType == float.class) {
			field.setFloat(so, (float) json.getDouble(key));
		} else {
			// Any other field type receives the string, so such a field must accept a String.
			field.set(so, json.getString(key));
		}
	}

	private static String readText(File file) throws Exception {
		FileInputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// The file is decoded as UTF-8.
		return out.toString("UTF-8");
	}
}
