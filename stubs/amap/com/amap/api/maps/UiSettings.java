// Plain stand-in for the AMap SDK (own code, only the members this app calls).
package com.amap.api.maps;

public class UiSettings {
	private boolean mMyLocationButtonEnabled;
	private boolean mZoomControlsEnabled = true;

	UiSettings() {
	}

	/**
	 * Only stored here; AMap shows or hides the button.
	 */
	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
	}
}
