/*
 * Response wrapper holding one GreenWayDetails; GreenWayDataManager deserializes detail responses
 * into it.
 */
package com.dorronix.lvdao.data.json;

public class DetailsResult extends BaseResult {
	GreenWayDetails result;

	public GreenWayDetails getResult() {
		return result;
	}

	public void setResult(GreenWayDetails details) {
		result = details;
	}
}
