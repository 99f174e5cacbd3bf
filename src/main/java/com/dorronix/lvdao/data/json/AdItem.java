/*
 * Holds one ad's image, title and source_id, each with a getter and setter. Nothing is checked, so
 * unset strings stay null and source_id stays 0.
 */
package com.dorronix.lvdao.data.json;

/**
 * One banner ad; source_id is the greenway it opens.
 */
public class AdItem {

	String img;
	String title;
	int source_id;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSource_id() {
		return source_id;
	}

	public void setSource_id(int source_id) {
		this.source_id = source_id;
	}
}
