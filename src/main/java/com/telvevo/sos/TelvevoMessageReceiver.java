/*
 * Downloads a short message over HTTP on a background thread and stores its trimmed UTF-8 text in
 * the package-named preferences. It then has the activity build its message dialog on the UI
 * thread. getConfig returns the last stored text, or an empty string before any successful fetch.
 * The static Fetch is a plain byte download that the cached image view uses too.
 */
package com.telvevo.sos;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the message file ("text,image URL,store link") in the background, keeps it, and has the
 * activity build its message dialog from it.
 */
public class TelvevoMessageReceiver {

    private static final String MESSAGE_KEY = "telvevo_message";

    private final MainActivity activity;
    private final String url;
    private final SharedPreferences pref;

    public TelvevoMessageReceiver(MainActivity activity, String url, String packageName)
    {
        this.activity = activity;
        this.url = url;
        this.pref = activity.getSharedPreferences(packageName, Context.MODE_PRIVATE);
    }

    public void Init()
    {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // trim() drops, for example, a trailing newline, so the last comma-separated
                    // field ends cleanly.
                    String message = new String(Fetch(url), "UTF-8").trim();
                    // The text is committed before the dialog is built, so getConfig already
                    // returns it at that point.
                    pref.edit().putString(MESSAGE_KEY, message).commit();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.createTelvevoMessageDialog();
                        }
                    });
                }
                catch (Exception ex)
                {
                    // A failed fetch keeps what was there before.
                }
            }
        }).start();
    }

    public String getConfig()
    {
        return pref.getString(MESSAGE_KEY, "");
    }

    public static byte[] Fetch(String address) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Each timeout is 10 000 ms, so a stalled connect or read throws after 10 s instead of
        // holding the thread.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any status but 200 throws, so a failed fetch leaves the caller's earlier state
            // untouched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies 8 KB at a time until read reports no more bytes.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        }
        finally {
            // Runs whether the body was read or an IOException was thrown.
            connection.disconnect();
        }
    }
}
