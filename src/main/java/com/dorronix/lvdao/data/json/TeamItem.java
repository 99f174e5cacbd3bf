/*
 * Holds a team's id, name, logo and tdistance, each with a getter and setter and no checks;
 * TeamDetailItem inherits these and adds members. Unset strings stay null and tdistance stays 0.
 */
package com.dorronix.lvdao.data.json;

/**
 * List entry of a team; team_id is a string, tdistance sums its members' rides in km.
 */
public class TeamItem {

	String team_id;
	String name;
	String logo;
	double tdistance;

	public String getTeam_id() {
		return team_id;
	}

	public void setTeam_id(String team_id) {
		this.team_id = team_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public double getTdistance() {
		return tdistance;
	}

	public void setTdistance(double tdistance) {
		this.tdistance = tdistance;
	}
}
