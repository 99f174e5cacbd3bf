/*
 * Response wrapper extending BaseResult whose result is a TeamItem array.
 */
package com.dorronix.lvdao.data.json;

public class TeamItemListResult extends BaseResult {

	TeamItem[] result;

	public TeamItem[] getResult() {
		return result;
	}

	public void setResult(TeamItem[] result) {
		this.result = result;
	}

}
