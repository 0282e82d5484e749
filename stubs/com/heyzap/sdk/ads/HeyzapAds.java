// Stand-in for the ad SDK, which no registry serves: it lets the app's code run and shows no ad.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class HeyzapAds {
	public static void start(String publisherId, Activity activity) {
	}
}
