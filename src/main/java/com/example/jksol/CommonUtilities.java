package com.example.jksol;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {
	
	// give your server registration url here
    static final String SERVER_URL = "https://server.example/gcm/apps/gcm/data/register.php"; 

    // Google project id
    static final String SENDER_ID = "YOUR_SENDER_ID"; 

    /**
     * Tag used on log messages.
     */
    static final String TAG = "Sample GCM";

    static final String DISPLAY_MESSAGE_ACTION =
            "com.infinity.wallpaper.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";

    
    /**
     * This is a global broadcast; receivers of DISPLAY_MESSAGE_ACTION read the text from
     * EXTRA_MESSAGE.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
