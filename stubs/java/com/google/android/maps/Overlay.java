/* Stand-in for Google Maps v1's Overlay (see MapView.java). */
package com.google.android.maps;

public abstract class Overlay {
}
