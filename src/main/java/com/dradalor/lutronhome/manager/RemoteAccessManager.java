/*
 * Client that posts JSON to a remote-access server. The base URL and account name are read from
 * default preferences on each request. Every request goes through post, which adds the account,
 * waits at most the timeout for connect and read, and returns the reply body or null.
 * getInstance(Context) must be called once to store a context. Until then every post returns null,
 * so a payment reports false and a login leaves the demo flag unchanged.
 */
package com.dradalor.lutronhome.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dradalor.lutronhome.common.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Client of the remote-access server, whose base URL and account are in the settings.
 */
public class RemoteAccessManager {
    /**
     * Keys are this prefix plus url or account.
     */
    private static final String PREFIX = "com.dradalor.lutronhome.remote_access_";
    private static final int TIMEOUT_MS = 10000;
    private static final RemoteAccessManager INSTANCE = new RemoteAccessManager();
    /**
     * This holds the application context so the singleton does not keep an activity alive. It is
     * volatile because requests may run on other threads.
     */
    private volatile Context context;
    /**
     * False until a login reply says otherwise.
     */
    private volatile boolean demo;

    public static RemoteAccessManager getInstance() {
        return INSTANCE;
    }

    public static RemoteAccessManager getInstance(Context context) {
        INSTANCE.context = context.getApplicationContext();
        return INSTANCE;
    }

    // True only when the server has recorded the payment
    public boolean sendPaymentInfo(String orderId, String purchaseJson) {
        try {
            // Any reply, even an empty one, counts as recorded; only null from post means failure.
            return post("payment", new JSONObject().put("orderId", orderId).put("purchase", purchaseJson)) != null;
        } catch (JSONException e) {
            DebugLog.getInstance().logException(e);
            return false;
        }
    }

    // Logs the account in again and keeps whether it is a demo account
    public void forceLogin() {
        // The body is empty because post adds the account.
        String reply = post("login", new JSONObject());
        if (reply != null) {
            try {
                // The reply must be a JSON object with a boolean demo field. If it is not, the
                // error is logged and the previous value stays.
                demo = new JSONObject(reply).getBoolean("demo");
            } catch (JSONException e) {
                DebugLog.getInstance().logException(e);
            }
        }
    }

    public boolean isDemo() {
        return demo;
    }

    // Posts the body with the account; returns the reply, or null when there is no OK
    private String post(String path, JSONObject body) {
        // Reading the volatile field once keeps the null check and its use on the same value.
        Context c = context;
        if (c == null) {
            return null;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        String url = prefs.getString(PREFIX + "url", null);
        if (url == null) {
            return null;
        }
        // This performs blocking network I/O on the calling thread.
        try {
            body.put("account", prefs.getString(PREFIX + "account", null));
            // The path is appended to the base URL with one slash, so a base URL plus "payment"
            // becomes base/payment.
            HttpURLConnection connection = (HttpURLConnection) new URL(url + "/" + path).openConnection();
            // Ten seconds each for connecting and reading, so an unreachable server fails within a
            // bounded time.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Enabling output makes HttpURLConnection send the request as a POST.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including other 2xx codes, is treated as failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The \A delimiter makes the whole stream one token. An empty body yields "", which
            // stays distinct from the null returned on failure.
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return in.hasNext() ? in.next() : "";
            }
        } catch (IOException | JSONException e) {
            // Network and JSON errors are logged and reported as null, never thrown.
            DebugLog.getInstance().logException(e);
            return null;
        }
    }
}
