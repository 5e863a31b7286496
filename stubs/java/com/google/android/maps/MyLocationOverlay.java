/*
 * Stand-in for Google Maps v1's MyLocationOverlay (see MapView.java): it follows the device's
 * location through LocationManager while enabled, and draws it as a dot with its coordinates in
 * the middle of the map.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class MyLocationOverlay extends Overlay implements LocationListener {

	private final LocationManager locationManager;
	private final MapView mapView;
	private Location location = null;

	public MyLocationOverlay(Context context, MapView mapView) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.mapView = mapView;
	}

	public boolean enableMyLocation() {
		boolean enabled = false;
		for (String provider : locationManager.getProviders(true)) {
			locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
			enabled = true;
		}
		return enabled;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	public GeoPoint getMyLocation() {
		if (location == null) {
			return null;
		}
		return new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		location = newLocation;
		mapView.postInvalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView map, boolean shadow) {
		if (location == null) {
			return;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
		canvas.drawCircle(map.getWidth() / 2f, map.getHeight() / 2f, 10, paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(20);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(String.format("%.4f, %.4f", location.getLatitude(), location.getLongitude()),
				map.getWidth() / 2f, map.getHeight() / 2f + 40, paint);
	}
}
