// Stand-in for the ad SDK, which no registry serves: it shows no ad.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class InterstitialAd {
	public static void display(Activity activity) {
	}
}
