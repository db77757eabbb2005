/*
 * Fetches a JSON array of messages from the URL passed to execute and builds ShowMessage objects
 * off the main thread. Back on the main thread, each one is asked to post its notification. Any
 * failure while connecting, reading or parsing leaves an empty list, so nothing is shown.
 */
package com.telnera.mobile.messaging;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateTask extends AsyncTask<String, Void, List<ShowMessage>> {
    private static final String TAG = "UpdateTask";

    private Context context;

    public UpdateTask(Context context) {
        this.context = context;
    }

    @Override
    protected List<ShowMessage> doInBackground(String... urls) {
        List<ShowMessage> messages = new ArrayList<ShowMessage>();

        try {
            // Only urls[0] is used, and any further URLs are ignored.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // The try-with-resources closes the stream, and the finally disconnects even when
            // reading or parsing throws.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }

                // The body must be a top-level JSON array, and every element needs all four fields
                // or getInt/getString throws.
                JSONArray items = new JSONArray(body.toString("UTF-8"));
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    ShowMessage message = new ShowMessage();
                    message.setId(item.getInt("id"));
                    message.setTitle(item.getString("title"));
                    message.setDescription(item.getString("description"));
                    message.setLink(item.getString("link"));
                    messages.add(message);
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception ex) {
            LOG.e(TAG, "Unable to read messages from " + urls[0], ex);
            // Clearing drops the messages parsed before the failure, so a half-good array shows no
            // notifications at all.
            messages.clear();
        }

        return messages;
    }

    @Override
    protected void onPostExecute(List<ShowMessage> messages) {
        for (ShowMessage message : messages) {
            // Runs on the main thread after doInBackground, using the context given to the
            // constructor.
            message.sendNotification(message, context);
        }
    }
}
