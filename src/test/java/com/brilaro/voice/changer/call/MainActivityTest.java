/*
 * Launches MainActivity under Robolectric on a device reporting a camera flash and checks the
 * switch, the "flash_alert" preference, the services it starts and stops, and its dialogs. The
 * started and stopped queues of shadowApp persist across launches in one test. assertStarted and
 * assertBothStopped therefore take entries in order, and each check must drain what the launch
 * before it queued.
 */
package com.brilaro.voice.changer.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The store link every rate path is expected to open.
	 */
	private static final String MARKET = "market://details?id=com.brilaro.voice.changer.call";

	private Application app;
	private ShadowApplication shadowApp;
	private SharedPreferences pre;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		pre = app.getSharedPreferences("data1", Context.MODE_PRIVATE);
	}

	private MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Checks the services in the order given, then that nothing else was started; with no
	 * arguments it only checks the queue is empty.
	 */
	private void assertStarted(Class<?>... services) {
		for (Class<?> service : services) {
			assertEquals(service.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		}
		assertNull(shadowApp.getNextStartedService());
	}

	private void assertBothStopped() {
		// Expects CallEvent stopped before SMSEvent.
		assertEquals(CallEvent.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
		assertEquals(SMSEvent.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void launchFollowsTheStoredSwitchAndFlags() {
		// With empty preferences the switch is on, "flash_alert" is written true and both services
		// start.
		MainActivity main = launch();
		assertTrue(((ToggleButton) main.findViewById(R.id.btPower)).isChecked());
		assertEquals("Voice Changer is turning on", ((TextView) main.findViewById(R.id.tvNotifi)).getText().toString());
		assertTrue(pre.getBoolean("flash_alert", false));
		assertStarted(CallEvent.class, SMSEvent.class);

		pre.edit().putBoolean("sms", false).commit();
		launch();
		assertStarted(CallEvent.class);

		// "flash_alert" off turns the switch off and stops both services, SMSEvent included though
		// "sms" is still off.
		pre.edit().putBoolean("flash_alert", false).commit();
		main = launch();
		assertFalse(((ToggleButton) main.findViewById(R.id.btPower)).isChecked());
		assertEquals("Voice Changer is turning off", ((TextView) main.findViewById(R.id.tvNotifi)).getText().toString());
		assertStarted();
		assertBothStopped();
	}

	@Test
	public void powerToggleSwitchesOffAndOn() {
		MainActivity main = launch();
		while (shadowApp.getNextStartedService() != null);
		ToggleButton power = (ToggleButton) main.findViewById(R.id.btPower);
		TextView notifi = (TextView) main.findViewById(R.id.tvNotifi);

		// Switching off writes "flash_alert" false, swaps the background drawable and stops both
		// services.
		power.performClick();
		assertFalse(pre.getBoolean("flash_alert", true));
		assertEquals(R.drawable.offflash, shadowOf(power.getBackground()).getCreatedFromResId());
		assertEquals("Voice Changer is turning off", notifi.getText().toString());
		assertBothStopped();

		// With "call" off, switching back on starts SMSEvent alone.
		pre.edit().putBoolean("call", false).commit();
		power.performClick();
		assertTrue(pre.getBoolean("flash_alert", false));
		assertEquals(R.drawable.onflash, shadowOf(power.getBackground()).getCreatedFromResId());
		assertEquals("Voice Changer is turning on", notifi.getText().toString());
		assertStarted(SMSEvent.class);
	}

	@Test
	public void rateIconOpensTheStoreOrTheWebPageAndCancelFinishes() {
		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id=com.brilaro.voice.changer.call"));
		// A browser resolves only the web URL, never the market one.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);

		MainActivity main = launch();
		main.findViewById(R.id.rate).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Flash Alert", text(dialog, R.id.dialogtitle));
		dialog.findViewById(R.id.dialog_positive).performClick();
		// Without activity checking every started intent is recorded, so the market one goes out
		// first.
		assertEquals(MARKET, shadowOf(main).getNextStartedActivity().getDataString());

		// Nothing handles the market scheme: the web page opens instead
		shadowApp.checkActivities(true);
		// With checking on, starting the unresolved market intent throws, and the click ends up
		// starting the web URL.
		dialog.findViewById(R.id.dialog_positive).performClick();
		assertEquals(web.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());

		dialog.findViewById(R.id.dialog_negative).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backKeyAsksToExitAndRate() {
		MainActivity main = launch();
		// True means the back key is consumed and the exit dialog shown instead of the default
		// back handling.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.app_name), text(exit, R.id.dialogtitle));
		assertEquals(main.getString(R.string.dialog_message_exit), text(exit, R.id.message));
		// Declining exit closes the dialog and keeps the activity running.
		exit.findViewById(R.id.dialog_negative).performClick();
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());

		// Each round uses a fresh activity; confirming exit opens the rate dialog, and either of
		// its buttons opens the store and finishes.
		for (int button : new int[] { R.id.dialog_positive, R.id.dialog_negative }) {
			main = launch();
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
			Dialog rate = ShadowDialog.getLatestDialog();
			assertEquals("Rate", text(rate, R.id.dialogtitle));
			rate.findViewById(button).performClick();
			assertEquals(MARKET, shadowOf(main).getNextStartedActivity().getDataString());
			assertTrue(main.isFinishing());
		}
	}
}
