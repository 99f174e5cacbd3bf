/*
 * Extends RouteData, so its getLatLngs still builds from start, via and end. The three added
 * fields only carry display data and get no checks or conversion.
 */
package com.dorronix.lvdao.data.json;

/**
 * A line near the asked point: the route plus the text of its start, its owner's head and juli, the
 * distance to the start in metres.
 */
public class NearbyItem extends RouteData {

	String address;
	String head;
	int juli;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getJuli() {
		return juli;
	}

	public void setJuli(int juli) {
		this.juli = juli;
	}
}
