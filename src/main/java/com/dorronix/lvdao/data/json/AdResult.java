/*
 * Response wrapper extending BaseResult whose result is an AdItem array.
 */
package com.dorronix.lvdao.data.json;

public class AdResult extends BaseResult {

	AdItem[] result;

	public AdItem[] getResult() {
		return result;
	}

	public void setResult(AdItem[] result) {
		this.result = result;
	}
}
