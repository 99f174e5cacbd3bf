/*
 * Holds the name, head and distance for one ranking row, each with a getter and setter; nothing
 * here sorts or checks them.
 */
package com.dorronix.lvdao.data.json;

/**
 * One member in the ranking with the summed ride distance in km.
 */
public class RankItem {

	String member_name;
	String head;
	double distance;

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}
