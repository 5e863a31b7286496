/*
 * Shows the device's position as a map overlay and reports only the first fix to a listener. Each
 * fix goes to the superclass first. If no fix has been reported yet and a listener is set,
 * obtained is set and the callback is posted to the main looper.
 */
package com.ellavex.KingBoxing19717.contact;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

/**
 * The device's location on the map. The listener hears of the first fix, on the UI thread.
 */
public class MyLocation extends MyLocationOverlay {

	private OnMyLocationObtained listener = null;
	/**
	 * Set once, so later fixes never reach the listener; fixes that arrive while no listener is
	 * set leave it false.
	 */
	private boolean obtained = false;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public MyLocation(Context context, MapView mapView) {
		super(context, mapView);
	}

	public void setOnMyLocationObtainedListener(OnMyLocationObtained listener) {
		this.listener = listener;
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		if (!obtained && listener != null) {
			obtained = true;
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.locationObtained();
				}
			});
		}
	}

	public interface OnMyLocationObtained {
		void locationObtained();
	}
}
