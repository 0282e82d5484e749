/*
 * Starts the call and SMS flash services on any broadcast it receives, but only while the
 * "flash_alert" switch and each service's own switch are on. All three default to on if they were
 * never set.
 */
package com.brilaro.voice.changer.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class AutoStart extends BroadcastReceiver{
	private static SharedPreferences pre;
	@Override
	public void onReceive(Context context, Intent intent) {
       
        // From Honeycomb on, MODE_MULTI_PROCESS makes the file be reread, so values committed by
        // the activity's process are seen here.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
       	{
       		pre = context.getSharedPreferences("data1",Context.MODE_MULTI_PROCESS);
       	}
       	else
       	{
       		pre = context.getSharedPreferences("data1",Context.MODE_PRIVATE);
       	}
       	if(pre.getBoolean("flash_alert", true) == true){
   		  // ********* AUTO START Receiver *********** //
   		  if(pre.getBoolean("call", true) == true){
   			  Intent callReceiver = new Intent(context, CallEvent.class);
   			  context.startService(callReceiver);
   		  }
   		  if(pre.getBoolean("sms", true) == true){
   			  Intent smsReceiver = new Intent(context, SMSEvent.class);
   			  context.startService(smsReceiver);
   		  }
   		}
	}
}
