// Plain stand-in for the AMap SDK (own code, only the members this app calls).
package com.amap.api.services.route;

import java.util.List;

public class DrivePath {
	private List<DriveStep> mSteps;

	DrivePath(List<DriveStep> steps) {
		mSteps = steps;
	}

	public List<DriveStep> getSteps() {
		return mSteps;
	}
}
