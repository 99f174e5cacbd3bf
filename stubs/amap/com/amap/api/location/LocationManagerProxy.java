// Plain stand-in for the AMap SDK (own code, only the members this app calls).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Works over Android's LocationManager (GPS provider, whatever provider name is asked for). Each
 * proxy keeps one Android listener per AMapLocationListener, so removeUpdates finds it again.
 */
public class LocationManagerProxy {

	private LocationManager mLocationManager;
	private Map<AMapLocationListener, LocationListener> mWrappers = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener l) {
		removeUpdates(l);
		LocationListener wrapper = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				l.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onProviderEnabled(String provider) {
				l.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				l.onProviderDisabled(provider);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				l.onStatusChanged(provider, status, extras);
			}
		};
		mWrappers.put(l, wrapper);
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, wrapper, Looper.getMainLooper());
	}

	public void removeUpdates(AMapLocationListener l) {
		LocationListener wrapper = mWrappers.remove(l);
		if (wrapper != null) {
			mLocationManager.removeUpdates(wrapper);
		}
	}

	/**
	 * Releases the proxy: every listener still registered through it stops receiving fixes.
	 */
	public void destory() {
		for (LocationListener wrapper : mWrappers.values()) {
			mLocationManager.removeUpdates(wrapper);
		}
		mWrappers.clear();
	}
}
