/*
 * Adds record_id, take_time and speed to RouteData. RideRecordActivity shows these as hh:mm:ss and
 * two-decimal labels and draws the inherited getLatLngs as the track.
 */
package com.dorronix.lvdao.data.json;

/**
 * One ride of the member: the route plus take_time (seconds) and speed (km/h).
 */
public class RideRecord extends RouteData {

	int record_id;
	long take_time;
	double speed;

	public int getRecord_id() {
		return record_id;
	}

	public void setRecord_id(int record_id) {
		this.record_id = record_id;
	}

	public long getTake_time() {
		return take_time;
	}

	public void setTake_time(long take_time) {
		this.take_time = take_time;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}
}
