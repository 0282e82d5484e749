package com.brilaro.voice.changer.call;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Sets the preferences that MainActivity, AutoStart, CallEvent and SMSEvent read from "data1",
 * under the same keys and defaults. Save writes them all with commit() and finishes; an empty
 * field keeps the value stored before it.
 */
public class SettingActivity extends Activity {

	private static final String[] FLAGS = { "call", "sms", "nomal", "silent", "vibrate" };
	private static final int[] FLAG_IDS = { R.id.cbCall, R.id.cbSms, R.id.cbNormal, R.id.cbSilent,
			R.id.cbVibrate };

	private static final String[] NUMBERS = { "battery", "sms_on", "sms_off", "sms_times" };
	private static final int[] NUMBER_IDS = { R.id.etBattery, R.id.etSmsOn, R.id.etSmsOff,
			R.id.etSmsTimes };
	private static final int[] NUMBER_DEFAULTS = { 0, 500, 500, 3 };

	private SharedPreferences pre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pre = getSharedPreferences("data1", Context.MODE_PRIVATE);
		setContentView(R.layout.setting);

		for (int i = 0; i < FLAGS.length; i++) {
			((CheckBox) findViewById(FLAG_IDS[i])).setChecked(pre.getBoolean(FLAGS[i], true));
		}
		for (int i = 0; i < NUMBERS.length; i++) {
			((EditText) findViewById(NUMBER_IDS[i])).setText(
					String.valueOf(pre.getInt(NUMBERS[i], NUMBER_DEFAULTS[i])));
		}

		findViewById(R.id.btSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
				finish();
			}
		});
	}

	private void save() {
		SharedPreferences.Editor editor = pre.edit();
		for (int i = 0; i < FLAGS.length; i++) {
			editor.putBoolean(FLAGS[i], ((CheckBox) findViewById(FLAG_IDS[i])).isChecked());
		}
		for (int i = 0; i < NUMBERS.length; i++) {
			String text = ((EditText) findViewById(NUMBER_IDS[i])).getText().toString();
			try {
				editor.putInt(NUMBERS[i], Integer.parseInt(text));
			} catch (NumberFormatException e) {
				// An empty field writes nothing, so the stored value stays.
			}
		}
		editor.commit();
	}
}
