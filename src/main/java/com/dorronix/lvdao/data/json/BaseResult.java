/*
 * BaseHttpRequest deserializes every answer into this type first and reads only status; an answer
 * without that field leaves status at 0.
 */
package com.dorronix.lvdao.data.json;

/**
 * Status part of every server answer: 0 is success, anything else an error code.
 */
public class BaseResult {

	int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
