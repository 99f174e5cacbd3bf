/*
 * Response wrapper extending BaseResult whose result is a GreenWaySimple array.
 */
package com.dorronix.lvdao.data.json;

public class ListResult extends BaseResult {

	GreenWaySimple[] result;

	public GreenWaySimple[] getResult() {
		return result;
	}

	public void setResult(GreenWaySimple[] ways) {
		this.result = ways;
	}
}
