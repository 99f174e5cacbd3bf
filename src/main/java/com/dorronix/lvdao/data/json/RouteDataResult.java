/*
 * Response wrapper extending BaseResult whose result is a single RouteData.
 */
package com.dorronix.lvdao.data.json;

public class RouteDataResult extends BaseResult {
	
	RouteData result;

	public RouteData getResult() {
		return result;
	}

	public void setResult(RouteData result) {
		this.result = result;
	}

}
