// Plain stand-in for the AMap SDK (own code, only the members this app calls).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
