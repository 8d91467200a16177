// Stand-in for the StartApp ad SDK, which shows no ads here.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	/** Where the real SDK shows a full screen ad, only logs the request. */
	public void onBackPressed() {
		Log.i("StartAppAd", "full screen ad requested");
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
