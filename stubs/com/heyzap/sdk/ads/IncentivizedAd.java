// Stand-in for the ad SDK, which no registry serves: it fetches nothing and no ad is ever available.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class IncentivizedAd {
	public static void fetch() {
	}

	public static boolean isAvailable() {
		return false;
	}

	public static void display(Activity activity) {
	}
}
