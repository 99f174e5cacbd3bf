/*
 * Holds the fields shared by a greenway's list entry and, through GreenWayDetails, by its full
 * record, each with a getter and setter and no checks. Unset numbers stay 0 and unset strings stay
 * null.
 */
package com.dorronix.lvdao.data.json;

/**
 * List entry of a greenway. created is in Unix seconds, distance in km.
 */
public class GreenWaySimple {

	int greenway_id;
	String name;
	String image;
	long created;
	double distance;

	public int getGreenway_id() {
		return greenway_id;
	}

	public void setGreenway_id(int greenway_id) {
		this.greenway_id = greenway_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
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
}
