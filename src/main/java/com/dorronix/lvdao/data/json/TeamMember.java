/*
 * Holds one member's name, head and tdistance, each with a getter and setter; TeamDetailItem keeps
 * these in an array.
 */
package com.dorronix.lvdao.data.json;

/**
 * One member of a team with its ride distance in km.
 */
public class TeamMember {

	String name;
	String head;
	double tdistance;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public double getTdistance() {
		return tdistance;
	}

	public void setTdistance(double tdistance) {
		this.tdistance = tdistance;
	}
}
