/*
 * Response wrapper extending BaseResult whose result is a NearbyItem array.
 */
package com.dorronix.lvdao.data.json;

public class NearbyResult extends BaseResult {

	NearbyItem[] result;

	public NearbyItem[] getResult() {
		return result;
	}

	public void setResult(NearbyItem[] result) {
		this.result = result;
	}
}
