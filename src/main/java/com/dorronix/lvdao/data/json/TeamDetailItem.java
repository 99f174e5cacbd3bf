package com.dorronix.lvdao.data.json;

/**
 * A team with its members; member_flag is 1 when the asking member belongs to it.
 */
public class TeamDetailItem {

	String team_id;
	String name;
	String logo;
	int member_flag;
	TeamMember[] member;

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

	public int getMember_flag() {
		return member_flag;
	}

	public void setMember_flag(int member_flag) {
		this.member_flag = member_flag;
	}

	public TeamMember[] getMember() {
		return member;
	}

	public void setMember(TeamMember[] member) {
		this.member = member;
	}
}
