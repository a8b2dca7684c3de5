/*
 * Holds one map object (a city, scene, spot or another type) with its bounding box, zoom range,
 * score and media names, and serves it to the rest of the app through ITourData. Coordinates of
 * 999 mark unset values, and the bounds-based methods check for them first. changeMinZoom sets the
 * zoom range, either from a cached map config or from the box width, and then calls resetMinZoom
 * to raise minZoom by score. The thumbnail, icon and label getters check for a file and, if it is
 * missing, start a background thread to fetch or build it. Distance to the user is cached for five
 * seconds.
 */
package com.alnora.bjbj.data;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.alnora.bjbj.MyApp;
import com.alnora.bjbj.happytour.utils.DefinitionAdv;
import com.alnora.bjbj.runnable.CreateMarkerLableRunnable;
import com.alnora.bjbj.runnable.CreateSceneMarkerRunnable;
import com.alnora.bjbj.runnable.ImageDownloadRunnable;
import com.alnora.bjbj.service.GeoCoordinate;
import com.alnora.bjbj.service.GlobalParam;
import com.alnora.bjbj.service.LocalLocationService;
import com.alnora.bjbj.service.Rectangle;

import java.io.File;
import java.util.List;

public class SubObject implements ITourData{
	public String name="";					//标题
	public String name_en="";
	public int complex_id=-1;				//ID
	public int object_type_id = -1;			//类型ID
	public int score_value = -1;
	public int radius = -1;
	public double lat=999;					//所有为(999，999)视为未定义
	public double lng=999;
	public double minLat=999;
	public double maxLat=999;
	public double minLng=999;
	public double maxLng=999;
	public int audio=-1;
	public String audioMd5="";
	public String thumbMd5="";
	public int spotNum=0;
	public float minZoom = 5.5f;
	public float maxZoom = -1f;
	public float labelZoom = 18f;
	public int density = -1;	//点分布的密度，以米为单位
	public int parentObjectId = -1;
	public int parentObjectType = -1;
	
	/**
	 * Computed once and then cached, so later changes to the bounds or spotNum are not picked up.
	 * The area is the north-south extent times the east-west extent, and its square root per spot
	 * is the spacing. For example, 1000 m by 400 m with 4 spots gives 400000/4 = 100000, so
	 * density is 316. A spotNum of 0 is stored as 1 to avoid dividing by zero.
	 */
	public int getDensity(){
		if(this.density<0){
			double area = LocalLocationService.compDist(minLat, minLng, maxLat, minLng)*
					LocalLocationService.compDist(minLat, minLng, minLat, maxLng);
			if(this.spotNum==0){this.spotNum=1;}
			long s = (long)(area/this.spotNum);
			this.density = (int)Math.sqrt(s);
		}
		return this.density;
	}
	
	/**
	 * Builds the type-offset key that TourDataTool caches use, so this object can be found in
	 * them.
	 */
	public int getTourId() {
		return TourDataTool.getTourDataId(object_type_id, complex_id);
	}
	public void continentSetZoom() {
		minZoom=-1;
		maxZoom=3.3f;
	}
	
	/**
	 * Raises minZoom by steps that shrink as the score rises: four steps at 60 or below, three up
	 * to 70, two up to 80, one up to 90 and none above that. An unset score of -1 counts as four
	 * steps. For a scene (step 0.4) with score 75, minZoom 12 and maxZoom 15, minZoom becomes
	 * 12.8. Each call adds again.
	 */
	public void resetMinZoom() {
		float tmpZoom=0f;
		float step = 0.8f;
		if(object_type_id==TourDataTool.TOUR_TYPE_SCENE) step = 0.4f;
		if(score_value<=60){
			tmpZoom = step*4;
		}else if(score_value<=70){
			tmpZoom = step*3;
		}else if(score_value<=80){
			tmpZoom = step*2;
		}else if(score_value<=90){
			tmpZoom = step;
		}
		// Keeps minZoom below maxZoom. If the raise would pass it, minZoom is pinned to maxZoom-1
		// instead, which also corrects a minZoom that was already above maxZoom.
		if(minZoom+tmpZoom>maxZoom){
			minZoom = maxZoom-1;
		}else{
			minZoom +=tmpZoom;
		}
		Log.e("newTest5", "SubObject resetMinZoom :"+getTourName()+" score_value "+score_value+
				" minZoom "+minZoom+" maxZoom "+maxZoom);
	}
	
	/**
	 * Widens the box by dExtend metres on each side. Degrees per metre on each axis is the span
	 * divided by the rect size, times dExtend. A latitude span of 0.01 over a height of 1110 m
	 * with a radius of 100 adds about 0.0009 on each side. A zero-sized rect returns early, which
	 * avoids division by zero.
	 */
	private void  resetArea(Rect rect,double dExtend) {
		if(dExtend<=0) return;
		if(rect.width()<=0||rect.height()<=0) return;
		
		double dExt = 0;
		dExt = Math.abs(maxLat-minLat)/rect.height()*dExtend;
		minLat -= dExt;
		maxLat += dExt;
		
		dExt = Math.abs(maxLng-minLng)/rect.width()*dExtend;
		minLng -= dExt;
		maxLng += dExt;
		
	}
	/**
	 * A cached MapConfigObject, if present, sets both zooms and nothing else runs. Otherwise
	 * maxZoom comes from the width of the box, and minZoom follows the parent or the current
	 * value. resetMinZoom then adjusts minZoom by score.
	 */
	public void changeMinZoom() {
		int tourId = TourDataTool.getTourDataId(object_type_id, complex_id);
		MapConfigObject mco = TourDataTool.allMapConfigCacheList.get(tourId);
		if(mco!=null){
			minZoom = mco.minzoom;
			maxZoom = mco.maxzoom;
			Log.e("newTest6", "SubObj  "+getTourName()+"  minZoom "+minZoom+" maxZoom "+maxZoom);
		}else{
			Rect rect = TourDataTool.getObjectarea(minLat, maxLat, minLng, maxLng);
			float zoom = GlobalParam.compMinZoomByWidth(rect.width());
			float dzoom = zoom;
			// May trigger a data load on a cache miss, as in TourDataTool.getTourDataForId.
			ITourData parentTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, parentObjectId, parentObjectType);
			if(parentTd!=null){
				// Starts this object half a zoom level above the point where its parent stops
				// showing.
				minZoom = parentTd.getMaxZoom()+0.5f;
			}else{
				if(minZoom>zoom){
					// Keeps the computed maxZoom at least one level above an existing minZoom that
					// is already larger.
					zoom = minZoom + 1f;
				}
			}
			//如果radius>0，对范围进行相应的微调
			this.resetArea(rect, this.radius);
			
			// maxZoom comes from the rect measured before resetArea widened the bounds, so the
			// radius changes the area but not the zoom.
			this.maxZoom = zoom;
			Log.e("newTest5","SubObject "+this.name+"  this.radius：" +this.radius+ " "+this.minZoom +"  zoom "+zoom+"  dzoom "+dzoom);
			resetMinZoom();
		}
	}
	
	/**
	 * Shifts every set coordinate by the app-wide offset; 999 and -999 (unset) stay. Each call
	 * adds it again, so calling twice double-shifts.
	 */
	public void resetMoveLatLng(){
		double moveLat = MyApp.moveLat;
		double moveLng = MyApp.moveLng;
		if(Math.abs(minLat)!=999) minLat = minLat + moveLat;
		if(Math.abs(minLng)!=999) minLng = minLng + moveLng;
		if(Math.abs(maxLat)!=999) maxLat = maxLat + moveLat;
		if(Math.abs(maxLng)!=999) maxLng = maxLng + moveLng;
		if(Math.abs(lat)!=999) lat = lat + moveLat;
		if(Math.abs(lng)!=999) lng = lng + moveLng;
	}
	
	/**
	 * Uses only the four bounds, not the lat/lng point. An object with any unset bound is never in
	 * scene.
	 */
	public boolean inScene(GeoCoordinate mGeoCoordinate){
		if(mGeoCoordinate==null || Math.abs(minLat)==999
				|| Math.abs(minLng)==999 || Math.abs(maxLat)==999 || Math.abs(maxLng)==999) return false;
		Rectangle rect = new Rectangle(minLat,minLng,maxLat,maxLng);
		if(Rectangle.InRectangle(rect, mGeoCoordinate)){
			return true;
		}else{
			return false;
		}
	}
	@Override
	public int getParentType(){
		return parentObjectType;
	}
	@Override
	public int getParentId() {
		return parentObjectId;
	}
	
	@Override
	public int getId() {
		return complex_id;
	}

	@Override
	public String getTourName() {
		return name;
	}

	@Override
	public String getTourNameEn() {
		return name_en;
	}

	@Override
	public double getTourLat() {
		return lat;
	}

	@Override
	public double getTourLng() {
		return lng;
	}

	/**
	 * Returns the path even when the file is not there yet, so callers may get a file that does
	 * not exist. Each call made while the file is missing starts another download thread.
	 */
	@Override
	public String getThumbPath() {
		String tpath = DefinitionAdv.getThumbPath() +
				this.thumbMd5;	
		if(!new File(tpath).exists()){
			new Thread(
					new ImageDownloadRunnable(getTourId(),
					thumbMd5,tpath)
					).start();
		}
		return tpath;
	}

	@Override
	public String getThumbName() {
		return thumbMd5;
	}

	@Override
	public double getTourScore() {
		return score_value;
	}

	@Override
	public int getTourType() {
		return object_type_id;
	}
	@Override
	public int getTourDataType() {
		return object_type_id;
	}
	@Override
	public boolean isAudio() {
		File f = new File(getAudioPath());
		return f.exists();
	}

	/**
	 * Scenes and cities use a type letter plus the id, spots use their name, and any other type
	 * gets an empty path.
	 */
	@Override
	public String getAudioPath() {
		String path = "";
		if (this.getTourType()==TourDataTool.TOUR_TYPE_SCENE) {
			path = DefinitionAdv.getAudioPath()+ "s_"+getId()+DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
			Log.e("testclick", "-------------> 景区  path = "+path);
		} else if (this.getTourType()==TourDataTool.TOUR_TYPE_CITY) {
			path = DefinitionAdv.getAudioPath()+ "c_"+getId()+DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
			Log.e("testclick", "-------------> 城市   path = "+path);
		} else if (this.getTourType()==TourDataTool.TOUR_TYPE_SPOT) {
			path = DefinitionAdv.getAudioPath()+ this.getTourName()+DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
			Log.e("testclick", "-------------> 景点 path = "+path);
		}
		Log.e("testclick", "-------------> 1 getAudioPath() called in SubObject ");
		return path;
	}
	@Override
	public String getTtsBrief() {
		return null;
	}
	@Override
	public float getMinZoom() {
		return minZoom;
	}

	@Override
	public float getMaxZoom() {
		return maxZoom;
	}

	@Override
	public float getLabelZoom() {
		return labelZoom;
	}
	
	/**
	 * Time of the last distance calculation, in milliseconds.
	 */
	private long lastCompDistTimer = 0;
	/**
	 * Last computed distance in metres, or -1 before the first calculation.
	 */
	private int toSelfDist = -1;
	@Override
	public int getToSelfDistance() {	
		if(GlobalParam.getInstance().locationReady()){
			if (System.currentTimeMillis() - lastCompDistTimer > 5000) {
				double lat1=GlobalParam.getInstance().getLastLat();
				double lng1=GlobalParam.getInstance().getLastLng(); 
				if(minLat==999 || maxLat==999 || minLng==999 || maxLng==999){
					toSelfDist = (int)LocalLocationService.compDist(lat1, lng1,
							getTourLat(), getTourLng());

				}else{
					double clat = (minLat+maxLat)/2;
					double clng = (minLng+maxLng)/2;
					toSelfDist = (int)LocalLocationService.compDist(lat1, lng1,
							clat, clng);
				}
				lastCompDistTimer = System.currentTimeMillis();
			}
			return toSelfDist;
		}else{
			return -1;
		}
	}

	@Override
	public double getTourRadius() {
		return radius;
	}
	@Override
	public void setTourRadius(double r) {
		// Drops the fraction, so 12.7 is stored as 12.
		radius =(int)r;
	}
	
	/**
	 * Built on the first call from lat/lng as they are at that moment. Later coordinate changes,
	 * such as from resetMoveLatLng, are not reflected.
	 */
	private  GeoCoordinate mGeoCoordinate=null;
	@Override
	public GeoCoordinate getGeoCoordinate(){
		if(mGeoCoordinate==null){
			mGeoCoordinate = GeoCoordinate.autoConvertCoord(lat, lng);
			// Tags the coordinate with this object so that code holding only the coordinate can
			// reach it.
			mGeoCoordinate.setTag(this);
		}
		return mGeoCoordinate;
	}

	/**
	 * Returns the label file if it already exists. Otherwise it starts building one in the
	 * background and returns an empty string, meaning no label yet. isPlay here always returns
	 * true, so the label is always built with the audio flag.
	 */
	@Override
	public String getLabelPath() {
		String path = "";
		String basePath = DataDownTool.getDataBasePath(complex_id, object_type_id)+"/icons/";
		new File(basePath).mkdirs();
		path = basePath+complex_id;
		if(!new File(path).exists()){		
			boolean isaudio=false;
			if(isPlay()){
				isaudio=true;
			}				
			new Thread(
					new CreateMarkerLableRunnable(getTourId(),getTourName(),path,isaudio)
					).start();
			path = "";
		}
		return path;
	}

	/**
	 * The icon is cached as thumbMd5_complexId in the object's data directory. Until it exists,
	 * the default scene icon is returned.
	 */
	@Override
	public String getIconPath() {
		String path = DataDownTool.getDataBasePath(
				complex_id,object_type_id)+thumbMd5+"_"+complex_id;
		Log.e("newTest1", "getIconPath "+path);
		if(!new File(path).exists()){
			String thumbPath = DefinitionAdv.getThumbPath()+this.thumbMd5; 
			// App type 2 reads thumbnails from a different directory.
			if(GlobalParam.getCurrentAppType() == 2){
				thumbPath = DefinitionAdv.getSSmPath()+this.thumbMd5;
			}
			Log.e("newTest1", "getIconPath thumbPath2 "+thumbPath);
			if(new File(thumbPath).exists()){
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Reads only the image size, not its pixels, to test whether the file decodes.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(thumbPath, options);
				// only build the marker from a decodable thumbnail
				if(options.outWidth>0&&options.outHeight>0){
					new Thread(
						new CreateSceneMarkerRunnable(getTourId(),thumbPath,path,spotNum)
						).start();
				}
			}else{
				Log.e("newTest1", "getIconPath ImageDownloadRunnable "+thumbPath);
				// Only downloads the thumbnail. The marker is built on a later call, once the
				// thumbnail exists.
				new Thread(
						new ImageDownloadRunnable(getTourId(),thumbMd5,thumbPath,5)
						).start();
			}
			path = DefinitionAdv.getSpotCoodDefPath("scene");
		}
		return path;
	}

	@Override
	public String getSelectIconPath() {
		// Only looks for an existing file with the _s suffix. It never builds one and falls back
		// to the default selected icon.
		String path = DataDownTool.getDataBasePath(
				complex_id,object_type_id)+thumbMd5+"_"+complex_id+"_s";		
		if(!new File(path).exists()){			
			path = DefinitionAdv.getSpotCoodDefPath("scene_select");
		} 
		return path;
	}

	@Override
	public boolean isPlay() {
		return true;
	}

	@Override
	public boolean isTrueAudio() {
		return false;
	}

	@Override
	public int getGuideNum() {
		return 0;
	}

	@Override
	public void loadGuideList() {
		return;
	}

	@Override
	public List<GuideObject> getGuideList() {
		return null;
	}

	public String desc="";
	@Override
	public String getDesc() {
		return desc;
	}
}
