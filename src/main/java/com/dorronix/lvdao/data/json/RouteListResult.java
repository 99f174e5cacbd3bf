/*
 * Response wrapper extending BaseResult whose result is a RouteData array.
 */
package com.dorronix.lvdao.data.json;

public class RouteListResult extends BaseResult {

	RouteData[] result;

	public RouteData[] getResult() {
		return result;
	}

	public void setResult(RouteData[] result) {
		this.result = result;
	}
}
