/*
 * Response wrapper extending BaseResult whose result holds a single AccountInfo.
 */
package com.dorronix.lvdao.data.json;

public class AccountInfoResult extends BaseResult {

	AccountInfo result;

	public AccountInfo getResult() {
		return result;
	}

	public void setResult(AccountInfo result) {
		this.result = result;
	}

}
