/*
 * Response wrapper extending BaseResult whose result is one TeamDetailItem.
 */
package com.dorronix.lvdao.data.json;

public class TeamDetailResult extends BaseResult {

	TeamDetailItem result;

	public TeamDetailItem getResult() {
		return result;
	}

	public void setResult(TeamDetailItem result) {
		this.result = result;
	}

}
