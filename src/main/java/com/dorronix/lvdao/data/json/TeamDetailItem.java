/*
 * Extends TeamItem with member_flag and the member array. The array is stored and returned as is,
 * so callers share it, and it is null when never set.
 */
package com.dorronix.lvdao.data.json;

/**
 * A team (the fields of its list entry) with its members; member_flag is 1 when the asking member
 * belongs to it.
 */
public class TeamDetailItem extends TeamItem {

	int member_flag;
	TeamMember[] member;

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
