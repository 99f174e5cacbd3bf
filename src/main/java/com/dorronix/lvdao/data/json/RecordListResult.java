/*
 * Response wrapper extending BaseResult whose result is a RideRecord array.
 */
package com.dorronix.lvdao.data.json;

public class RecordListResult extends BaseResult {

	RideRecord[] result;

	public RideRecord[] getResult() {
		return result;
	}

	public void setResult(RideRecord[] result) {
		this.result = result;
	}

}
