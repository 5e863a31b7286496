/*
 * Holds a mutable pair of double coordinates; the constructor sets both through setCoordinate, the
 * same path callers use to move the point.
 */
package com.ellavex.KingBoxing19717.imagemashup.beans;

/**
 * A point on the screen, in pixels.
 */
public class Point {

	private double x;
	private double y;

	public Point(double x, double y) {
		setCoordinate(x, y);
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void setCoordinate(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
