/*
 * Adds the introduction and the encoded path to the list fields. getLatLngs decodes path through
 * RouteData.addPoints on every call, so a null or empty path gives an empty list. The JSON
 * annotation keeps the derived list out of serialized output.
 */
package com.dorronix.lvdao.data.json;

import com.amap.api.maps.model.LatLng;

import flexjson.JSON;

import java.util.ArrayList;

/**
 * A greenway with its HTML introduction and its path "lng,lat:lng,lat:..." (longitude first).
 */
public class GreenWayDetails extends GreenWaySimple {

	String introduction;
	String path;

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * The points of path in order.
	 */
	@JSON(include = false)
	public ArrayList<LatLng> getLatLngs() {
		ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
		RouteData.addPoints(latLngs, path);
		return latLngs;
	}
}
