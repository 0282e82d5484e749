package com.brilaro.voice.changer.call;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in its host, Robolectric, on a device that has a camera flash: MainActivity runs
 * through its lifecycle and what it shows and starts is printed. Run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		System.out.println("Screen: " + ((TextView) main.findViewById(R.id.tvNotifi)).getText());
		System.out.println("Power: " + (((ToggleButton) main.findViewById(R.id.btPower)).isChecked() ? "ON" : "OFF"));
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			System.out.println("Started service: " + service.getComponent().getShortClassName());
		}
		controller.pause().stop().destroy();
		System.out.println("MainActivity destroyed");
	}
}
