/*
 * Main screen. A single toggle persists the "flash_alert" switch and starts or stops CallEvent and
 * SMSEvent, and two image buttons open settings or a rating dialog. onCreate exits the process on
 * devices without a camera flash. It then restores the toggle from preferences and applies its
 * state, starting the services allowed by the "call" and "sms" preferences or stopping both.
 * showDialog builds every dialog here and tags each button with its Dialog, so listeners can
 * dismiss it.
 */
package com.brilaro.voice.changer.call;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.ads.InterstitialAd;

public class MainActivity extends Activity {

	private ToggleButton btPower;
	private TextView tvNotifi;
	private ImageView ivSetting;
	private ImageView rate;
	
	private boolean isOnOff;
	private boolean isCall;
	private boolean isSMS;
	/**
	 * Reassigned with MODE_PRIVATE in each onCreate, before anything reads it.
	 */
	private static SharedPreferences pre;
	/**
	 * Created once in onCreate. setOnOff must not run before that.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * commit writes before returning, so services started right after see the new value.
	 */
	public void setOnOff(boolean isOnOff) {
		this.isOnOff = isOnOff;
		editor.putBoolean("flash_alert", isOnOff);
		editor.commit();
	}

	/**
	 * Reads the stored value, not the field. The default of true makes the toggle start checked on
	 * first launch.
	 */
	public boolean isOnOff() {
		return pre.getBoolean("flash_alert", true);
	}

	public boolean isCall() {
		isCall = pre.getBoolean("call", true);
		return isCall;
	}

	public boolean isSMS() {
		isSMS = pre.getBoolean("sms", true);
		return isSMS;
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		pre = getSharedPreferences("data1", Context.MODE_PRIVATE);
		editor = pre.edit();
		setContentView(R.layout.callsms_main);
		
		HeyzapAds.start("YOUR_HEYZAP_PUBLISHER_ID",this);
		InterstitialAd.display(this);
		IncentivizedAd.fetch();
		checkHasFlash();
		tvNotifi = (TextView) findViewById(R.id.tvNotifi);
		btPower = (ToggleButton) findViewById(R.id.btPower);
		btPower.setOnClickListener(onClick);
		// setChecked does not fire the click listener, so the state is applied explicitly below.
		btPower.setChecked(isOnOff());

		if(IncentivizedAd.isAvailable()){
     		IncentivizedAd.display(this);
     	}   	
     	
		// On first launch, every default is true: the toggle is checked, true is written, and both
		// services start.
		if (btPower.isChecked()) {
			setOnOff(true);
			tvNotifi.setText("Voice Changer is turning on");
			if (isCall()) {
				startCallService();
			}
			if (isSMS()) {
				startSMSService();
			}
		} else {
			if (!btPower.isChecked()) {
				tvNotifi.setText("Voice Changer is turning off");

				// Both services are stopped whatever the "call" and "sms" preferences say.
				stopCallService();

				stopSMSService();
				setOnOff(false);
			}
		}

		init();
	}
	
	private void init() {
		ivSetting = (ImageView) findViewById(R.id.setting);
		ivSetting.setOnClickListener(onClick);

		rate = (ImageView) findViewById(R.id.rate);
		rate.setOnClickListener(onClick);
	}

	/**
	 * Shared by the toggle, settings and rate views, dispatched by view id.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btPower:
				// ToggleButton flips its state before the listener runs, so this is the new state.
				if (btPower.isChecked()) {
					setOnOff(true);
					btPower.setBackgroundResource(R.drawable.onflash);
					tvNotifi.setText("Voice Changer is turning on");

					if (isCall()) {
						startCallService();
					}
					if (isSMS()) {
						startSMSService();
					}

				} else {
					setOnOff(false);
					btPower.setBackgroundResource(R.drawable.offflash);
					tvNotifi.setText("Voice Changer is turning off");

					stopCallService();

					stopSMSService();
				}
				break;
			case R.id.setting:
				Intent settingIntent= new Intent(MainActivity.this, SettingActivity.class);
				startActivity(settingIntent);
				break;
			case R.id.rate:
            	showExitDialogRate();
				break;
			}
		}
	};
	
	/**
	 * The dialog cannot be cancelled. Ok opens the store app and falls back to the web page if
	 * nothing handles the market URI. Cancel closes the activity.
	 */
	private void showExitDialogRate() {
		showDialog(MainActivity.this, "Flash Alert", "Rate 5 stars to active..",
				"Ok", "Cancel", new View.OnClickListener() {
					public void onClick(View v) {
				            try {
					            //"market://details?id=<appname>" 
					            Intent vIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
					            + (MainActivity.this).getPackageName()));
					            startActivity(vIntent);
					           } catch(ActivityNotFoundException e) {
					            //If Play Store is no installed 
					            startActivity(new Intent(Intent.ACTION_VIEW,
					            Uri.parse("http://play.google.com/store/apps/details?id=" +
					            (MainActivity.this).getPackageName())));
					           }
					 }
				}, new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				}, false);
    }
	
	/**
	 * startService on a running service creates no second instance.
	 */
	public void startCallService() {
		Intent callEvent = new Intent(MainActivity.this, CallEvent.class);
		startService(callEvent);
	}

	/**
	 * Stopping the service runs its onDestroy, which unregisters its receiver.
	 */
	public void stopCallService() {
		Intent call = new Intent(MainActivity.this, CallEvent.class);
		stopService(call);
	}

	public void startSMSService() {
		Intent sms = new Intent(MainActivity.this, SMSEvent.class);
		startService(sms);
	}

	public void stopSMSService() {
		Intent sms = new Intent(MainActivity.this, SMSEvent.class);
		stopService(sms);
	}

	/**
	 * Checks for a camera flash. finish() alone would let onCreate carry on, so
	 * System.exit(0) ends the process at once.
	 */
	public void checkHasFlash() {
		boolean hasCameraFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		if (!hasCameraFlash) {
			Toast.makeText(getApplicationContext(),"This device has no Voice Changer!", Toast.LENGTH_LONG).show();
			this.finish();
			System.exit(0);
		}
	}

	/**
	 * Back is consumed, so the activity is not closed by default. The exit dialog decides instead.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			InterstitialAd.display(this);
			if(IncentivizedAd.isAvailable()){
	     		IncentivizedAd.display(this);
	     	}   	
			exitByBackKey();
			ret = true;
			break;
		}

		// Every other key gets the default handling.
		if (!ret) {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/**
	 * Asks for confirmation first. OK opens a second "Rate" dialog, where both buttons try the
	 * store and then finish. Cancel dismisses through the Dialog stored in the button's tag.
	 */
	private void exitByBackKey() {
		InterstitialAd.display(this);
		showDialog(MainActivity.this, getString(R.string.app_name),
				getString(R.string.dialog_message_exit), "OK", "Cancel",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(MainActivity.this, "Rate", getString(R.string.dialog_message_rate), "Rate", "Cancel", new View.OnClickListener() {
							public void onClick(View v) {
							
								try {
									Intent goToMarket = new Intent(
											Intent.ACTION_VIEW);
									goToMarket.setData(Uri
											.parse("market://details?id=" + getPackageName()));
									startActivity(goToMarket);
								} catch (ActivityNotFoundException e) {
									Log.e("Not Found", "Not found link rate app");
								}
							
								finish();
							}
						}, new View.OnClickListener() {
							public void onClick(View v) {
							
								try {
									Intent goToMarket = new Intent(
											Intent.ACTION_VIEW);
									goToMarket.setData(Uri
											.parse("market://details?id=" + getPackageName()));
									startActivity(goToMarket);
								} catch (ActivityNotFoundException e) {
									Log.e("Not Found", "Not found link rate app");
								}
									
								finish();
							}
						}, false);
					}
				}, new View.OnClickListener() {
					public void onClick(View v) {
						// The tag was set to the owning Dialog in showDialog.
						Dialog dialog1 = (Dialog) v.getTag();
						dialog1.dismiss();
					}
				}, false);
	}

	/**
	 * Builds and shows a dialog from custom_alert_dialog. A null negative listener hides the
	 * second button.
	 */
	public void showDialog(Context context, String title, String message,
			String btnPosString, String btnNegString,
			View.OnClickListener clickPosListener,
			View.OnClickListener clickNegListener, boolean isCancelable) {
		Dialog dialog = new Dialog(context);
		Window window = dialog.getWindow();
		// The feature must be requested before setContentView, or the call throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_alert_dialog);
		// A transparent window background lets the layout's own shape show.
		window.setBackgroundDrawableResource(android.R.color.transparent);

		TextView lblTitle = (TextView) window.findViewById(R.id.dialogtitle);
		lblTitle.setText(title);

		TextView messageTv = (TextView) window.findViewById(R.id.message);
		messageTv.setText(message);

		TextView btnYes = (TextView) window
				.findViewById(R.id.dialog_positive);
		// Storing the dialog lets shared listeners dismiss it without a field.
		btnYes.setTag(dialog);
		btnYes.setText(btnPosString);
		btnYes.setOnClickListener(clickPosListener);

		TextView btnNo = (TextView) window.findViewById(R.id.dialog_negative);
		btnNo.setTag(dialog);
		btnNo.setText(btnNegString);
		btnNo.setOnClickListener(clickNegListener);

		if (clickNegListener == null) {
			btnNo.setVisibility(View.GONE);
		}

		// With false, Back and outside taps cannot close it, so a button must be pressed.
		dialog.setCancelable(isCancelable);

		dialog.show();
	}
}
