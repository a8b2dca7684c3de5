/*
 * Keeps the app's tour data in static SparseArray caches keyed by the type-offset ids from
 * getTourDataId, and offers lookup, add/remove, grouping, sizing and search over them. All state
 * is static and shared by every caller. getCountryForType builds a score-sorted list per parent id
 * once and reuses it from allCountryGroupList. The typed getTourDataForId may load data on a miss.
 * Search does a substring match over the spot and explore caches.
 */
package com.alnora.bjbj.data;

import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;

import com.alnora.bjbj.service.LocalLocationService;
import com.alnora.bjbj.total.model.SearchResultObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TourDataTool {
	/**
	 * Keyed by SubObject.getTourId, not by the raw complex_id.
	 */
	private static SparseArray<SubObject> allSubObjectList = new SparseArray<SubObject>();

	/**
	 * Memo of getCountryForType results, keyed by parent id. A list stays as built, even if
	 * allCountryCacheList changes later.
	 */
	public static SparseArray<List<ITourData>> allCountryGroupList = new SparseArray<List<ITourData>>();

	public static final int TOUR_TYPE_COUNTRY = 1;
	public static final int TOUR_TYPE_CITY = 0;
	public static final int TOUR_TYPE_SCENE = 2;
	public static final int TOUR_TYPE_SPOT = 3;

	public static final int TOUR_TYPE_EXPLORE = 100;

	public static int Local_City_Id = 1;
	public static int Last_Select_Spot_Id = -1;
	public static int Last_Select_Spot_Type = -1;

	/**
	 * Adds a per-type offset so that different types share one key space. City 5 becomes 10005 and
	 * scene 5 becomes 100005. Keys stay distinct only while complexId stays below the gap to the
	 * next offset. For example, country ids must stay below 2000 to avoid city 0 at 10000.
	 */
	public static int getTourDataId(int type, int complexId) {
		int tourDataId = -1;
		switch (type) {
		case TourDataTool.TOUR_TYPE_CITY:
			tourDataId = 10000 + complexId;
			break;
		case TourDataTool.TOUR_TYPE_COUNTRY:
			tourDataId = 8000 + complexId;
			break;
		case TourDataTool.TOUR_TYPE_SCENE:
			tourDataId = 100000 + complexId;
			break;
		case TourDataTool.TOUR_TYPE_SPOT:
			tourDataId = 200000 + complexId;
			break;
		case TOUR_TYPE_EXPLORE:
			tourDataId = 10 + complexId;
			break;
		default:
			tourDataId = 500000 + complexId;
			break;
		}
		return tourDataId;
	}

	public static SparseArray<ITourData> allExploreCacheList = new SparseArray<ITourData>();

	public static SparseArray<ITourData> allAlikeCacheList = new SparseArray<ITourData>();

	/**
	 * Read by SubObject.changeMinZoom using the getTourDataId key.
	 */
	public static SparseArray<MapConfigObject> allMapConfigCacheList = new SparseArray<MapConfigObject>();

	public static SparseArray<ITourData> allContinentsCacheList = new SparseArray<ITourData>();

	public static SparseArray<ITourData> allCountryCacheList = new SparseArray<ITourData>();

	public static SparseArray<ITourData> allSpotCacheList = new SparseArray<ITourData>();

	public static SubObject getSubObjectForId(int spotid) {
		return allSubObjectList.get(spotid);
	}

	/**
	 * The argument is matched against each country's parent id. Countries are loaded first if the
	 * cache is empty. The result is memoized even when it is empty, so later calls return that
	 * empty list.
	 */
	public static List<ITourData> getCountryForType(int type) {
		Log.e("newTest4", " getCountryForType " + type + "  "
				+ allCountryCacheList.size());
		List<ITourData> list = allCountryGroupList.get(type);
		if (list != null) {
			Log.e("newTest4", " getCountryForType 在缓存中找到");
			return list;
		}
		list = new ArrayList<ITourData>();
		if (allCountryCacheList.size() < 1) {
			DataLoad.loadAllCountry();
		}

		int nsize = allCountryCacheList.size();
		ITourData td;
		for (int i = 0; i < nsize; i++) {
			td = allCountryCacheList.valueAt(i);
			if (td.getParentId() == type) {
				list.add(td);
			}
		}

		// 将这些从大到小排序。。
		Collections.sort(list, new Comparator<ITourData>() {
			@Override
			public int compare(ITourData lhs, ITourData rhs) {
				// Returns -1 when lhs scores higher, which puts higher scores first. Equal scores
				// compare as 0.
				return lhs.getTourScore() > rhs.getTourScore() ? -1
						: (lhs.getTourScore() == rhs.getTourScore()) ? 0 : 1;
			}
		});

		allCountryGroupList.put(type, list);
		return list;
	}

	public static void addSubObject(SubObject mSubObject) {
		if (mSubObject != null) {
			allSubObjectList.put(mSubObject.getTourId(), mSubObject);
		}
	}

	public static void removeSubObject(int spotid) {
		allSubObjectList.remove(spotid);
	}

	/**
	 * Expects the combined key from getTourDataId and never triggers a load.
	 */
	public static ITourData getTourDataForId(
			SparseArray<ITourData> targetCacheList, int id) {
		if (targetCacheList == null) {
			return null;
		}
		return targetCacheList.get(id);
	}

	public static ITourData getTourDataForId(
			SparseArray<ITourData> targetCacheList, int complexId,
			int object_type_id) {
		if (targetCacheList == null) {
			return null;
		}
		// Builds the key from the type and id. On a miss it retries the lookup only when
		// startDataLoad returns true.
		ITourData td = targetCacheList.get(getTourDataId(object_type_id,
				complexId));
		if (td == null) {
			if (DataLoad.startDataLoad(complexId, object_type_id,
					DataDownTool.data_type_all_zip)) {
				td = targetCacheList.get(getTourDataId(object_type_id,
						complexId));
			}
		}
		return td;
	}

	public static void addTourData(SparseArray<ITourData> targetCacheList,
			ITourData td) {
		if (td != null && targetCacheList != null) {
			// Replaces any existing entry with the same key.
			targetCacheList.put(td.getTourId(), td);
		}
	}

	public static void removeTourData(SparseArray<ITourData> targetCacheList,
			int id) {
		if (targetCacheList != null) {
			targetCacheList.remove(id);
		}
	}

	/**
	 * Returns a rect at the origin with right set to the east-west distance along minLat and
	 * bottom set to the north-south distance along minLng, both in metres. The unset checks cover
	 * minLat, minLng, maxLat and maxLng. When one matches, the rect is 0×0.
	 */
	public static Rect getObjectarea(double minLat, double maxLat,
			double minLng, double maxLng) {
		Rect rect = new Rect();
		rect.left = 0;
		rect.top = 0;
		if (minLat == 999 || minLng == 999 || maxLat == -999 || maxLng == -999) {
			rect.right = 0;
			rect.bottom = 0;
		} else {
			rect.right = (int) LocalLocationService.compDist(minLat, minLng,
					minLat, maxLng);
			rect.bottom = (int) LocalLocationService.compDist(minLat, minLng,
					maxLat, minLng);
		}
		return rect;
	}

	public static String getTypeName(int type) {
		// Returns the Chinese type label. Country, explore and unknown types other than the four
		// listed get an empty string.
		return (type == TOUR_TYPE_CITY) ? "城市"
				: (type == TOUR_TYPE_SCENE) ? "景区"
						: (type == TOUR_TYPE_SPOT) ? "景点"
								: (type == TOUR_TYPE_COUNTRY) ? "国家" : "";
	}

	public static List<SearchResultObject> searchResultObjectByAllTourData(
			String arg) {
		List<SearchResultObject> resultList = new ArrayList<SearchResultObject>();
		List<ITourData> allCacheList = new ArrayList<ITourData>();
		// Spot matches come first, followed by explore matches.
		TourDataTool.searchByAllTourData(TourDataTool.allSpotCacheList,
				allCacheList, arg);
		TourDataTool.searchByAllTourData(TourDataTool.allExploreCacheList,
				allCacheList, arg);

		ITourData td;
		SearchResultObject sro;
		for (int i = 0; i < allCacheList.size(); i++) {
			td = allCacheList.get(i);
			// The final argument is always an empty string.
			sro = new SearchResultObject(td.getTourType(), td.getId(),
					td.getTourName(), getTypeName(td.getTourType()),
					td.getParentId(), td.getParentType(), "");
			resultList.add(sro);
		}
		return resultList;
	}

	public static List<ITourData> searchByAllTourData(String arg) {
		List<ITourData> allCacheList = new ArrayList<ITourData>();
		TourDataTool.searchByAllTourData(TourDataTool.allSpotCacheList,
				allCacheList, arg);
		TourDataTool.searchByAllTourData(TourDataTool.allExploreCacheList,
				allCacheList, arg);
		return allCacheList;
	}

	public static void searchByAllTourData(
			SparseArray<ITourData> targetCacheList, List<ITourData> allCacheList,
			String arg) {
		if (allCacheList == null) {
			allCacheList = new ArrayList<ITourData>();
		}
		// Matching is case-sensitive substring search through String.indexOf, so an empty arg
		// matches every name. Null entries are skipped. Matches are appended in valueAt order,
		// which is ascending key order.
		int nsize = targetCacheList.size();
		ITourData td;
		for (int i = 0; i < nsize; i++) {
			td = targetCacheList.valueAt(i);
			if (td != null) {
				if (td.getTourName().indexOf(arg) != -1) {
					allCacheList.add(td);
				}
			}
		}

	}

}
