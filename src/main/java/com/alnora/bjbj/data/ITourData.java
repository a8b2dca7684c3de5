package com.alnora.bjbj.data;

import com.alnora.bjbj.service.GeoCoordinate;

import java.util.List;

/**
 * One tour object (continent, country, city, scene, spot or explore entry) as the maps and lists
 * show it.
 */
public interface ITourData {
	/**
	 * DataLoad stores a package's zoom band under this id.
	 */
	int getTourId();
	int getParentType();
	int getParentId();
	/**
	 * getId and getTourType are what the spot list keeps as the last selection.
	 */
	int getId();
	String getTourName();
	String getTourNameEn();
	double getTourLat();
	double getTourLng();
	String getThumbPath();
	String getThumbName();
	double getTourScore();
	int getTourType();
	int getTourDataType();
	boolean isAudio();
	String getAudioPath();
	String getTtsBrief();
	/**
	 * The zoom band in which the object is shown.
	 */
	float getMinZoom();
	float getMaxZoom();
	float getLabelZoom();
	int getToSelfDistance();
	double getTourRadius();
	void setTourRadius(double r);
	GeoCoordinate getGeoCoordinate();
	String getLabelPath();
	String getIconPath();
	String getSelectIconPath();
	boolean isPlay();
	boolean isTrueAudio();
	int getGuideNum();
	void loadGuideList();
	List<GuideObject> getGuideList();
	String getDesc();
}
