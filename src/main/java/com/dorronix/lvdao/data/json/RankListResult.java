/*
 * Response wrapper extending BaseResult whose result is a RankItem array.
 */
package com.dorronix.lvdao.data.json;

public class RankListResult extends BaseResult{

	RankItem[] result;

	public RankItem[] getResult() {
		return result;
	}

	public void setResult(RankItem[] result) {
		this.result = result;
	}

}
