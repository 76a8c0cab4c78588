/*
 * Runs one HTTP request per intent on the IntentService worker thread, which handles queued
 * intents one at a time. onHandleIntent reads the URL, the optional JSON body and the method from
 * the extras. httpConnection performs the call and stores the status in responseCode. The result
 * is then broadcast as "pushServerResponse" with the status and body text, and the caller's action
 * is echoed back so receivers can tell requests apart.
 */
package com.sylanix.apps.ludov2.free.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class FCMConnection extends IntentService {

    /**
     * Each request starts it at 0, where it stays until a response status has been read.
     */
    private int responseCode = 0;

    public FCMConnection() {
        // The name given here labels the worker thread.
        super("FCMConnection");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        String pushJSON = intent.getStringExtra("pushInformation");
        String httpMethod = intent.getStringExtra("method");

        String response = httpConnection(url, pushJSON, httpMethod);

        Intent responseIntent = new Intent("pushServerResponse");

        // Read after httpConnection returns, so it holds this request's status, or 0 when no
        // status was read.
        responseIntent.putExtra("responseCode", responseCode);
        responseIntent.putExtra("response", response);
        responseIntent.putExtra("action", intent.getStringExtra("action"));

        sendBroadcast(responseIntent);
    }

    private String httpConnection(String pushURL, String pushInformation, String httpMethod) {
        String response = "";
        responseCode = 0;

        try {
            URL url = new URL(pushURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(httpMethod);
            conn.setRequestProperty("Content-Type", "application/json");
            // Output must be enabled before connect() for a body to be written; with no body, the
            // request goes out without one.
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
            Log.e("response code", String.valueOf(responseCode));
            // Non-200 replies carry their text on the error stream, which may be null, and that
            // case yields "".
            if(responseCode == HttpURLConnection.HTTP_OK)
                response = convertStreamToString(conn.getInputStream());
            else {
                response = convertStreamToString(conn.getErrorStream());
            }
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    } //httpConnection

    /**
     * Appends a line separator after every line, so "ok" becomes "ok" plus a newline. The stream
     * is closed whether or not reading succeeds.
     */
    private static String convertStreamToString(InputStream is) {
        if(is != null) {
            StringBuilder sb = null;
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append(System.getProperty("line.separator"));
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        }
        else
            return "";
    }
}
