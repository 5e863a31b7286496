/*
 * Stand-in for the old Facebook Android SDK sample's SessionStore (see Facebook.java): with no
 * sign-in there is no session to keep, so nothing is saved or restored.
 */
package com.facebook.android;

import android.content.Context;

public class SessionStore {

	public static boolean save(Facebook session, Context context) {
		return false;
	}

	public static boolean restore(Facebook session, Context context) {
		return false;
	}

	public static void clear(Context context) {
	}
}
