package com.brilaro.voice.changer.call;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

/**
 * Blinks the torch on each SMS_RECEIVED broadcast, sms_times cycles (3 by default), when the
 * battery level exceeds the saved threshold.
 */
public class SMSEvent extends Service
{

	private Notify_FlashOn nf;
	private int battery;
	private static SharedPreferences pre;

	public int getBattery() {
		return pre.getInt("battery", 0);
	}
	
	/**
	 * nf is built once, when the battery first allows it, and its count and timings are read only
	 * then. Later preference changes take effect only after the service is recreated. Each SMS after
	 * a finished series runs nf again on a new thread.
	 */
	public void startThread()
	{
		if(nf == null)
		{
			if (battery > getBattery()) {
				nf = new Notify_FlashOn(getSmsOn(), getSmsOff(), getSmsTimes());
				new Thread(nf).start();
			}
		} else if (nf != null) {
				if (!nf.isRunning()) {
					if (battery > getBattery()) {
						nf.start();
						new Thread(nf).start();
					}
				}
		}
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

	public int getSmsOff() {
		return pre.getInt("sms_off", 500);
	}
	public int getSmsOn() {
		return pre.getInt("sms_on", 500);
	}
	public int getSmsTimes() {
		return pre.getInt("sms_times", 3);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			// Battery readings, too, are taken only above Honeycomb.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				pre = getSharedPreferences("data1",Context.MODE_MULTI_PROCESS);
				  String action = intent.getAction();
				  if(Intent.ACTION_BATTERY_CHANGED.equals(action)){
						battery = intent.getIntExtra("level", 0);
				  }     
				if(action.equals("android.provider.Telephony.SMS_RECEIVED")) {
					// The ringer mode is not checked here. Each enabled mode calls startThread,
					// and while nf's series is running, further calls do nothing.
					if(isNormalMode())
					{
						startThread();
					}
					if(isSilentMode())
					{
						startThread();
					}
					if(isVibrateMode())
					{
						startThread();
					}		
				}
			}
		}
	};

	@Override
	public void onCreate() {
		IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(receiver, filter);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
