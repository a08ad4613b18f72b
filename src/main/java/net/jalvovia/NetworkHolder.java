package net.jalvovia;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.f_2;

public final class NetworkHolder {
    public static String baseUrl;

    public final ApiClient apiClient;
    public final f_2 gson;
    public final Handler mainHandler;

    public NetworkHolder() {
        apiClient = ApiClient.getInstance();
        gson = new f_2();
        mainHandler = new Handler(Looper.getMainLooper());
    }
}
