package com.example.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class MyGCMBroadcastReceiver extends GCMBroadcastReceiver {
	 @Override
	 protected String getGCMIntentServiceClassName(Context context) {
	  return GCMIntentService.class.getName();
	 }

}
