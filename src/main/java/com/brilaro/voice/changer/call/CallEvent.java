/*
 * Flashes the camera light while the phone rings, as a background service. onCreate registers a
 * receiver for phone-state and battery broadcasts. Battery broadcasts update mBattery. A ringing
 * state, if the current ringer mode is enabled in the "data1" preferences, calls startThread,
 * which makes or resumes one looping Notify_FlashOn. Idle or off-hook states, and onDestroy, set
 * its stop flag. The static pre is assigned only inside the receiver, and every getter is reached
 * only from there.
 */
package com.brilaro.voice.changer.call;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

public class CallEvent extends Service {

	/**
	 * Battery percentage from the "level" extra of ACTION_BATTERY_CHANGED.
	 */
	private int mBattery;
	private Notify_FlashOn nf;
	private static SharedPreferences pre;

	private int smsOn;
	private int smsOff;

	/**
	 * Keeps one Notify_FlashOn, made and started only when the battery level is above the
	 * threshold. With repeat 0 its loop runs on while stopped, so a later ring only clears its stop
	 * flag. mBattery stays 0 until a battery broadcast arrives, so no thread starts before then.
	 */
	private void startThread() {
		if (nf == null) {
			if (mBattery > getBattery()) {
				nf = new Notify_FlashOn(getCallOn(), getCallOff(), 0);
				new Thread(nf).start();
			}
		} else {
			if (nf != null && !nf.isRunning()) {
				if (mBattery > getBattery())
					nf.start();
			}
		}
	}
	
	/**
	 * Threshold from the "battery" preference. Flashing needs mBattery strictly above it, so level
	 * 15 with threshold 15 does not flash.
	 */
	public int getBattery() {
		return pre.getInt("battery", 0);
	}

	/**
	 * Call timings use the sms_on and sms_off keys, which SMSEvent also reads, each defaulting to
	 * 500 ms.
	 */
	public int getCallOn() {
		smsOn = pre.getInt("sms_on", 500);
		return smsOn;
	}

	public int getCallOff() {
		smsOff = pre.getInt("sms_off", 500);
		return smsOff;
	}

	public boolean isNormalMode() {
		return pre.getBoolean("nomal", true);
	}

	public boolean isSilentMode() {
		return pre.getBoolean("silent", true);
	}

	public boolean isVibrateMode() {
		return pre.getBoolean("vibrate", true);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// At Honeycomb and below, the receiver ignores every broadcast. Above it, the
			// preferences are reopened on each broadcast, so settings changed elsewhere take
			// effect.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				pre = getSharedPreferences("data1",Context.MODE_MULTI_PROCESS);
				final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				String action = intent.getAction();
				if(Intent.ACTION_BATTERY_CHANGED.equals(action)){
					// The sticky battery broadcast is delivered right after registration, so
					// mBattery is usually set before the first ring.
					mBattery = intent.getIntExtra("level", 0);
				}
				if (action.equals("android.intent.action.PHONE_STATE")) {
					TelephonyManager telephonymanager;
					telephonymanager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					// The state is read from TelephonyManager, not from the intent's extras.
					switch (telephonymanager.getCallState()) {
					case TelephonyManager.CALL_STATE_IDLE:
						if (nf != null && nf.isRunning()) {
							nf.stop();
						}
						break;

					case TelephonyManager.CALL_STATE_OFFHOOK:
						if (nf != null && nf.isRunning()) {
							nf.stop();
						}
						break;
					case TelephonyManager.CALL_STATE_RINGING:
						// Only the branch for the current ringer mode runs, and it flashes only if
						// that mode's preference (default true) is on.
						if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
							if (isSilentMode()) {
								startThread();
							}
						} else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
							if (isVibrateMode()) {
								startThread();
							}
						} else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
							if (isNormalMode()) {
								startThread();
							}
						}
						break;
					default:
						break;
					}
				}
			}
		}
	};

	@Override
	public void onCreate() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PHONE_STATE");
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// The receiver is registered at runtime, so ringing is seen only while this service
		// exists.
		registerReceiver(receiver, filter);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if(nf!=null){
			nf.stop();
		}
		// The receiver must be unregistered here, or the destroyed service's receiver would leak.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
