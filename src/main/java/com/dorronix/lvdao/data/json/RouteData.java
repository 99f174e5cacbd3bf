/*
 * Stores a line's start and end as separate latitude and longitude fields and its middle points as
 * one encoded string. getLatLngs rebuilds the ordered list on every call, always starting with
 * start and ending with end, so it never has fewer than two points. addPoints is package-level so
 * that GreenWayDetails decodes its own path the same way.
 */
package com.dorronix.lvdao.data.json;

import com.amap.api.maps.model.LatLng;

import flexjson.JSON;

import java.util.ArrayList;

/**
 * A member's line. created is in Unix seconds, distance in km, via the points between start and
 * end as "lng,lat:lng,lat:..." (longitude first, empty when there are none).
 */
public class RouteData {

	int line_id;
	String name;
	long created;
	double distance;
	double start_longitude;
	double start_latitude;
	String via;
	double end_longitude;
	double end_latitude;

	public int getLine_id() {
		return line_id;
	}

	public void setLine_id(int line_id) {
		this.line_id = line_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getStart_longitude() {
		return start_longitude;
	}

	public void setStart_longitude(double start_longitude) {
		this.start_longitude = start_longitude;
	}

	public double getStart_latitude() {
		return start_latitude;
	}

	public void setStart_latitude(double start_latitude) {
		this.start_latitude = start_latitude;
	}

	public String getVia() {
		return via;
	}

	public void setVia(String via) {
		this.via = via;
	}

	public double getEnd_longitude() {
		return end_longitude;
	}

	public void setEnd_longitude(double end_longitude) {
		this.end_longitude = end_longitude;
	}

	public double getEnd_latitude() {
		return end_latitude;
	}

	public void setEnd_latitude(double end_latitude) {
		this.end_latitude = end_latitude;
	}

	/**
	 * Start, each via point, end.
	 */
	@JSON(include = false)
	public ArrayList<LatLng> getLatLngs() {
		ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
		// LatLng takes latitude first, the reverse of the stored lng,lat order.
		latLngs.add(new LatLng(start_latitude, start_longitude));
		addPoints(latLngs, via);
		latLngs.add(new LatLng(end_latitude, end_longitude));
		return latLngs;
	}

	/**
	 * Appends the points of a "lng,lat:lng,lat:..." string; null or empty appends none.
	 */
	static void addPoints(ArrayList<LatLng> latLngs, String points) {
		if (points == null || points.isEmpty()) {
			return;
		}
		// Each point is split at ":" and then at ","; e.g. "120.1,30.2:120.3,30.4" appends
		// LatLng(30.2, 120.1) and then LatLng(30.4, 120.3).
		for (String point : points.split(":")) {
			String[] lngLat = point.split(",");
			// Index 1 is latitude and index 0 longitude. A piece without a comma, or with
			// non-numeric text, throws, and the exception ends the whole call.
			latLngs.add(new LatLng(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0])));
		}
	}
}
