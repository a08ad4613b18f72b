package com.zalraria.magbear;

import static org.junit.Assert.fail;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.zalraria.magbear.service.AppSettings;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app as a user would, against the stub servers that stubs/run starts. */
public final class TestApp {
    public static final String DEVICE = "test-device";

    /** Runs the main looper until a condition holds, while the app's background calls finish. */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Starts MainActivity with a known device id and waits for its login reply. */
    public static MainActivity start() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        AppSettings.configLoaded = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        until("login", () -> AppSettings.configLoaded);
        return activity;
    }

    /** Types the keyword, presses the search button and waits for the search to end. */
    public static void search(MainActivity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.edit_text_keyword)).setText(keyword);
        activity.findViewById(R.id.button_search).performClick();
        until("search end", () -> !activity.searchFragment.isGlobalLoading);
        ShadowLooper.idleMainLooper();
    }

    /** Every text the status line shows from now on, in order. */
    public static List<String> statusHistory(MainActivity activity) {
        List<String> shown = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.text_view_status)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shown.add(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return shown;
    }

    /** Lets an app on the device take ACTION_VIEW of this link. */
    public static void canOpen(String link) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "bt.client";
        handler.activityInfo.name = "bt.client.Open";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), handler);
    }

    /** A stub server's test endpoint, e.g. GET http://api.service.example:3331/stub/logins. */
    public static String stub(String method, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
