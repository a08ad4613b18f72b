/*
 * Bundles the shared ApiClient, a Gson instance and a Handler on the main looper, plus static base
 * URL and device id fields.
 */
package net.jalvovia;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

public final class NetworkHolder {
    public static String baseUrl;
    public static String deviceId;

    public final ApiClient apiClient;
    public final Gson gson;
    public final Handler mainHandler;

    public NetworkHolder() {
        apiClient = ApiClient.getInstance();
        gson = new Gson();
        mainHandler = new Handler(Looper.getMainLooper());
    }
}
