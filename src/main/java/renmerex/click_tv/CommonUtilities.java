package renmerex.click_tv;

import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Constants and helpers for server token checks and in-app message broadcasts.
 */
public final class CommonUtilities {
 
    // give your server registration url here
    static final String SERVER_URL = "http://www.streamhost.example/webservice/WS_CheckToken.php"; 
  
    // Google project id
    static final String SENDER_ID = "YOUR_SENDER_ID"; 
 
    /**
     * Tag used on log messages.
     */
    static final String TAG = "APPLOG ";
 
    /**
     * Receivers must register for this exact action string.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.androidhive.pushnotifications.DISPLAY_MESSAGE";
 
    static final String EXTRA_MESSAGE = "message";
 
    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        try {
			// The message arrives URL-encoded and receivers must decode it. For example, "a b" is
			// sent as "a+b".
			intent.putExtra(EXTRA_MESSAGE, URLEncoder.encode(message, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        context.sendBroadcast(intent);
    }
}
