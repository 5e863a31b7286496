/*
 * Stand-in for the old Facebook Android SDK's Facebook class: a sign-in service that can't be
 * had here. It never signs anyone in: authorize reports an error to the listener at once.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

public class Facebook {

	public boolean isSessionValid() {
		return false;
	}

	public String getAccessToken() {
		return null;
	}

	public void authorize(Activity activity, String applicationId, String[] permissions, DialogListener listener) {
		listener.onError(new DialogError("Facebook sign-in is not available"));
	}

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError error);
		void onError(DialogError error);
		void onCancel();
	}
}
