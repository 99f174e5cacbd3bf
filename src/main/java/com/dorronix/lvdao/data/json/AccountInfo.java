/*
 * Holds a member profile, with sex taking one of the three SEX_ constants and no field checked.
 * copyFrom builds a new object field by field. The strings are shared, but since a String cannot
 * change, setting a field on the copy never alters the source.
 */
package com.dorronix.lvdao.data.json;

/**
 * Profile of the logged-in member. birthday is in Unix seconds (0 when not set), height in cm,
 * weight in kg.
 */
public class AccountInfo {

	public static final int SEX_UNKNOWN = 0;
	public static final int SEX_MALE = 1;
	public static final int SEX_FEMALE = 2;

	String name;
	String head;
	int sex;
	long birthday;
	int height;
	int weight;
	String team_name;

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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getTeam_name() {
		return team_name;
	}

	public void setTeam_name(String team_name) {
		this.team_name = team_name;
	}

	/**
	 * A null info throws NullPointerException. Primitives are copied by value, so changing the
	 * copy's height or birthday leaves the original as it was.
	 */
	public static AccountInfo copyFrom(AccountInfo info) {
		AccountInfo copy = new AccountInfo();
		copy.name = info.name;
		copy.head = info.head;
		copy.sex = info.sex;
		copy.birthday = info.birthday;
		copy.height = info.height;
		copy.weight = info.weight;
		copy.team_name = info.team_name;
		return copy;
	}
}
