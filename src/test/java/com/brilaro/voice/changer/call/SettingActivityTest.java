/*
 * Opens SettingActivity through MainActivity's settings icon. It checks that Save writes edited
 * fields to "data1" and keeps a stored value for a cleared field, and that a reopened screen shows
 * what was saved.
 */
package com.brilaro.voice.changer.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void settingsIconOpensTheScreenThatSavesThePreferences() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		SharedPreferences pre = app.getSharedPreferences("data1", Context.MODE_PRIVATE);
		// A stored 20 that the cleared field below must leave in place.
		pre.edit().putInt("battery", 20).commit();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.setting).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());

		// Built from the very intent MainActivity started.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		// No "sms_on" is stored, so the field shows the default 500.
		assertEquals("500", ((EditText) setting.findViewById(R.id.etSmsOn)).getText().toString());
		((EditText) setting.findViewById(R.id.etSmsTimes)).setText("5");
		((EditText) setting.findViewById(R.id.etBattery)).setText("");
		((CheckBox) setting.findViewById(R.id.cbSilent)).setChecked(false);
		// Save parses each field: "5" is written, while the empty battery field fails to parse and
		// writes nothing, so 20 stays.
		setting.findViewById(R.id.btSave).performClick();
		assertTrue(setting.isFinishing());
		assertEquals(5, pre.getInt("sms_times", 3));
		assertFalse(pre.getBoolean("silent", true));
		// Untouched boxes are written too, with their shown state, here the default true.
		assertTrue(pre.getBoolean("vibrate", false));
		assertEquals(20, pre.getInt("battery", 0));

		setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		// A new screen reads back the saved values.
		assertEquals("5", ((EditText) setting.findViewById(R.id.etSmsTimes)).getText().toString());
		assertEquals("20", ((EditText) setting.findViewById(R.id.etBattery)).getText().toString());
		assertFalse(((CheckBox) setting.findViewById(R.id.cbSilent)).isChecked());
	}
}
