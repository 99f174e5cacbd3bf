// Plain stand-in for the AMap SDK (own code, only the members this app calls).
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	public interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
