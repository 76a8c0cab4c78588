/*
 * Opened from a push notification: it reports the message as received and then sends the user on.
 * When a message ID is present, it starts FCMConnection to POST {messageId, receiverAppId} to the
 * pushAnalytics endpoint. It then opens the given store link or, if there is none, relaunches the
 * app through its own launch intent.
 */
package com.sylanix.apps.ludov2.free.fcm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sylanix.apps.ludov2.free.AppConstants;
import com.sylanix.apps.ludov2.free.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMLocalMessageHandlerActivity extends Activity {

    private final String pushAckAction = "receive-ack-message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fcm_push);


        String messageId = getIntent().getStringExtra("messageId");
        String googlePlayLink = getIntent().getStringExtra("googlePlayLink");

        if(messageId != null) {
            JSONObject pushData = new JSONObject();
            try {
                pushData.put("messageId", messageId);
                pushData.put("receiverAppId", getApplicationContext().getPackageName());


            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The action tag comes back in the service's broadcast and marks this request as an
            // acknowledgement.
            Intent ackIntent = new Intent(this, FCMConnection.class);
            ackIntent.putExtra("pushInformation", pushData.toString());
            ackIntent.putExtra("method", "POST");
            ackIntent.putExtra("action", pushAckAction);
            ackIntent.putExtra("url", AppConstants.PUSH_MESSAGE_URL + "pushAnalytics");
            startService(ackIntent);
        }

        if(googlePlayLink != null && googlePlayLink.length() != 0) {
            // Links that start with http, in any letter case, open as given. Any other value is
            // appended to the play_store_direct_url string, so an ID "abc" becomes that prefix
            // plus "abc".
            if (googlePlayLink.toLowerCase().startsWith("http"))
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayLink)));
            else
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_direct_url) + googlePlayLink)));
        }
        else
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
    }
}
