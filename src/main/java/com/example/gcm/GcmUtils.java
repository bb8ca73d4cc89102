package com.example.gcm;

import android.content.Context;

import com.example.Utils.Debug;
import com.google.android.gcm.GCMRegistrar;

public class GcmUtils {



	/**
	 * Registers only when no registration id is stored. Failures from checkDevice or checkManifest
	 * are caught and only printed.
	 */
	public static void initGCM(Context context){
		try {

			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(context);

			// Make sure the manifest was properly set - comment out this line
			// while developing the app, then uncomment it when it's ready.
			GCMRegistrar.checkManifest(context);

			final String regId = GCMRegistrar
					.getRegistrationId(context);


			// Register with GCM if there is no registration id yet.
			Debug.e("", "regId : " + regId);
			// An empty id means not yet registered.
			if (regId.equals("")) {
				GCMRegistrar.register(context, CommonUtilities.SENDER_ID);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
