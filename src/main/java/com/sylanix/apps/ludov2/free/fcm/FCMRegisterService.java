/*
 * Reports a refreshed Firebase messaging token to the push server. onTokenRefresh gathers the
 * device's ANDROID_ID, the current token, a fixed app ID and the app's version code into JSON.
 * httpConnection then POSTs that JSON to the savefcmtoken endpoint.
 */
package com.sylanix.apps.ludov2.free.fcm;

import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.sylanix.apps.ludov2.free.AppConstants;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class FCMRegisterService extends FirebaseInstanceIdService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        try {
            // getPackageInfo can throw when the package is not found. That exception and every
            // other one are caught below and dropped, so a failed report is silent.
            PackageInfo appInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            JSONObject fcmData = new JSONObject();
            fcmData.put("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            fcmData.put("token", FirebaseInstanceId.getInstance().getToken());
            fcmData.put("appId", "com.sylanix.apps.ludov2.free");
            fcmData.put("appVersion", appInfo.versionCode);

            httpConnection(AppConstants.PUSH_MESSAGE_URL + "savefcmtoken", fcmData.toString());
        }
        catch (Exception ex) {

        }
    }


    /**
     * Returns the HTTP status, or 0 when an IOException comes before a status is read. The
     * response body is never read.
     */
    private int httpConnection(String pushURL, String pushInformation) {
        int responseCode = 0;
        try {
            URL url = new URL(pushURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            // Output is enabled before connect() so that the JSON body can be written.
            if(pushInformation != null) {
                conn.setDoOutput(true);
            }
            conn.connect();

            if(pushInformation != null ) {
                OutputStream os = conn.getOutputStream();
                OutputStreamWriter osw = new OutputStreamWriter(os);
                osw.write(pushInformation);
                osw.flush();
                osw.close();
                os.close();
            }

            responseCode = conn.getResponseCode();

            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return responseCode;
    } //httpConnection

}
