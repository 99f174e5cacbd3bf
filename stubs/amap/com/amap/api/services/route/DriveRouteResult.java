// Plain stand-in for the AMap SDK (own code, only the members this app calls).
package com.amap.api.services.route;

import java.util.List;

public class DriveRouteResult {
	private List<DrivePath> mPaths;

	DriveRouteResult(List<DrivePath> paths) {
		mPaths = paths;
	}

	public List<DrivePath> getPaths() {
		return mPaths;
	}
}
