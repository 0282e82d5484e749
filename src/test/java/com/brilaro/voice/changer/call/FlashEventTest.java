/*
 * Runs the broadcast-driven services against a shadowed camera and counts torch blinks. Helpers
 * send a broadcast and idle the main looper so receivers run before the test goes on. awaitLit and
 * awaitDark poll the TorchCamera counters, which change off the test thread. Those counters and
 * the camera lock are static and outlive a test, so setUp clears them before each one.
 */
package com.brilaro.voice.changer.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;

/**
 * The host's broadcasts reach the real services. The torch counts as lit when the preview starts
 * in torch mode, and as off when the preview stops with the flash mode off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlashEventTest.TorchCamera.class)
public class FlashEventTest {

	@Implements(Camera.class)
	public static class TorchCamera extends ShadowCamera {
		/**
		 * Counts previews started in torch mode; awaitDark treats the torch as dark only when this
		 * equals off.
		 */
		static final AtomicInteger lit = new AtomicInteger();
		static final AtomicInteger off = new AtomicInteger();
		static final AtomicBoolean held = new AtomicBoolean();
		/**
		 * Flash mode that setParameters rejects; null rejects none.
		 */
		static volatile String refused;

		/** Like a device, the camera opens for one client at a time. */
		@Implementation
		protected static Camera open() {
			// A second open before release throws, so a camera left unreleased makes the next open
			// fail.
			if (!held.compareAndSet(false, true)) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			return ShadowCamera.open();
		}

		@Implementation
		@Override
		protected void release() {
			super.release();
			held.set(false);
		}

		@Implementation
		@Override
		protected void setParameters(Camera.Parameters parameters) {
			// Throws before super, so a refused mode is never stored and the camera stays held
			// until the caller releases it.
			if (parameters.getFlashMode().equals(refused)) {
				throw new RuntimeException("setParameters failed");
			}
			super.setParameters(parameters);
		}

		@Implementation
		@Override
		protected void startPreview() {
			super.startPreview();
			if (Camera.Parameters.FLASH_MODE_TORCH.equals(getParameters().getFlashMode())) {
				lit.incrementAndGet();
			}
		}

		@Implementation
		@Override
		protected void stopPreview() {
			super.stopPreview();
			if (Camera.Parameters.FLASH_MODE_OFF.equals(getParameters().getFlashMode())) {
				off.incrementAndGet();
			}
		}
	}

	private Application app;
	private SharedPreferences pre;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		pre = app.getSharedPreferences("data1", Context.MODE_PRIVATE);
		TorchCamera.lit.set(0);
		TorchCamera.off.set(0);
		TorchCamera.held.set(false);
		TorchCamera.refused = null;
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		// Delivery is queued on the main looper; idling it runs every receiver before send
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void battery(int level) {
		send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
	}

	private void phone(int state) {
		// The call state is set on the shadow TelephonyManager first, since the broadcast itself
		// carries no state extra.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		send(new Intent("android.intent.action.PHONE_STATE"));
	}

	/** Waits until the torch has been lit at least n times in all. */
	private static void awaitLit(int n) throws InterruptedException {
		for (int i = 0; i < 500 && TorchCamera.lit.get() < n; i++) {
			Thread.sleep(10);
		}
		assertTrue("torch lit " + TorchCamera.lit.get() + " times, not " + n, TorchCamera.lit.get() >= n);
	}

	/** Waits until the torch has stayed off for a while, then returns how often it was lit. */
	private static int awaitDark() throws InterruptedException {
		// Each round samples lit, waits 100 ms and returns once nothing new was lit and every
		// lighting has a matching off; 100 rounds give about ten seconds.
		for (int i = 0; i < 100; i++) {
			int seen = TorchCamera.lit.get();
			Thread.sleep(100);
			if (seen == TorchCamera.lit.get() && seen == TorchCamera.off.get()) {
				return seen;
			}
		}
		fail("the torch keeps blinking or was left on");
		return 0;
	}

	@Test
	public void ringingBlinksUntilTheCallIsTakenOrEnds() throws InterruptedException {
		// Only created, never started: the test expects it to react to broadcasts from then on.
		ServiceController<CallEvent> call = Robolectric.buildService(CallEvent.class).create();
		battery(50);
		phone(TelephonyManager.CALL_STATE_RINGING);
		awaitLit(3);
		phone(TelephonyManager.CALL_STATE_OFFHOOK);
		int lit = awaitDark();

		phone(TelephonyManager.CALL_STATE_RINGING);
		awaitLit(lit + 3);
		phone(TelephonyManager.CALL_STATE_IDLE);
		lit = awaitDark();

		// After destroy a ring must not light the torch again, so the count stays at the last
		// value.
		call.destroy();
		phone(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(lit, awaitDark());
	}

	@Test
	public void ringingStaysDarkForAModeSwitchedOffOrALowBattery() throws InterruptedException {
		// Threshold 30 and "nomal" off: at level 80 only the flag can keep the torch dark.
		pre.edit().putInt("battery", 30).putBoolean("nomal", false).commit();
		Robolectric.buildService(CallEvent.class).create();
		battery(80);
		phone(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(0, awaitDark());

		pre.edit().putBoolean("nomal", true).commit();
		phone(TelephonyManager.CALL_STATE_IDLE);
		// A level equal to the threshold stays dark, so the level must be strictly above it.
		battery(30);
		phone(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(0, awaitDark());

		// The battery has risen since: the next ring flashes
		phone(TelephonyManager.CALL_STATE_IDLE);
		battery(31);
		phone(TelephonyManager.CALL_STATE_RINGING);
		awaitLit(1);
		phone(TelephonyManager.CALL_STATE_IDLE);
	}

	@Test
	public void eachSmsBlinksItsCycles() throws InterruptedException {
		// One mode flag on, so each SMS calls startThread once: under Robolectric a series ends at
		// once, and a second call could start another
		pre.edit().putInt("sms_times", 2).putInt("battery", 30).putBoolean("silent", false)
				.putBoolean("vibrate", false).commit();
		Robolectric.buildService(SMSEvent.class).create();
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// Level 30 matches the threshold of 30, so this SMS lights nothing.
		battery(30);
		send(sms);
		assertEquals(0, awaitDark());

		battery(31);
		send(sms);
		// Each SMS adds "sms_times" cycles: 0 + 2, then 2 + 2 = 4.
		assertEquals(2, awaitDark());
		send(sms);
		assertEquals(4, awaitDark());

		// With "nomal" off no mode flag is left on, so the count stays at 4.
		pre.edit().putBoolean("nomal", false).commit();
		send(sms);
		assertEquals(4, awaitDark());
	}

	@Test
	public void aCameraThatRefusesAFlashModeIsStillReleased() {
		// Run directly on the test thread, so each run ends before the refused mode changes.
		Notify_FlashOn nf = new Notify_FlashOn(500, 500, 1);
		TorchCamera.refused = Camera.Parameters.FLASH_MODE_TORCH;
		nf.run();
		TorchCamera.refused = Camera.Parameters.FLASH_MODE_OFF;
		nf.run();
		TorchCamera.refused = null;
		nf.run();
		// Run one refuses torch and lights nothing; run two lights once, then fails to set off;
		// run three lights once, which needs the camera released after both failures.
		assertEquals(2, TorchCamera.lit.get());
	}

	@Test
	public void bootStartsTheServicesThatAreSwitchedOn() {
		ShadowApplication shadowApp = shadowOf(app);
		// With "call" off, boot starts SMSEvent alone.
		pre.edit().putBoolean("call", false).commit();
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(SMSEvent.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		assertNull(shadowApp.getNextStartedService());

		// "flash_alert" off starts nothing, even with "call" on.
		pre.edit().putBoolean("call", true).putBoolean("flash_alert", false).commit();
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowApp.getNextStartedService());
	}
}
