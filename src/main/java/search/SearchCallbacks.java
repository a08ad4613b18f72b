package search;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalraria.magbear.model.SearchResultModel;
import com.zalraria.magbear.service.AppSettings;
import com.zalraria.magbear.service.SearchCallback;
import com.zalraria.magbear.ui.SearchFragment;
import com.zalraria.magbear.ui.SettingFragment;

import java.io.IOException;

import app.callbacks.ActionRunnable;
import app.search.UpdateFailureToast;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Callbacks of a request made for a screen, chosen by {@link #kind}: 18 the login reply
 * (MainActivity), 20 the update check (SettingFragment), 1 the next page of a result tab
 * (SearchFragment).
 */
public final class SearchCallbacks implements SearchCallback, Callback {
    public final int kind;
    public final Object fragment;

    public SearchCallbacks(int kind, Object fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    /** Kind 18, on the main thread: stores the switches that the server sends. */
    public void onReply(JsonObject reply) {
        JsonObject data = reply.getAsJsonObject("data");
        AppSettings.configLoaded = data.get("configLoaded").getAsBoolean();
        AppSettings.loadFailed = data.get("loadFailed").getAsBoolean();
        AppSettings.infohashUploadEnabled = data.get("infohashUploadEnabled").getAsBoolean();
        Log.d("@@Main", "onLoginSuccess: " + data);
    }

    /** Kind 1: the next page arrived; the tab appends it on the main thread. */
    @Override
    public void onSuccess(SearchResultModel result) {
        ((SearchFragment) fragment).mainHandler.post(new ActionRunnable(7, this, result));
    }

    @Override
    public void onError(String errorMessage) {
        ((SearchFragment) fragment).mainHandler.post(new ActionRunnable(8, this, errorMessage));
    }

    /** Kind 20: the update server could not be reached. */
    @Override
    public void onFailure(Call call, IOException e) {
        ((SettingFragment) fragment).mainHandler.post(new UpdateFailureToast(this, 0));
    }

    /** Kind 20: a non-success code, an unreadable file, or the update file for ActionRunnable. */
    @Override
    public void onResponse(Call call, Response response) {
        SettingFragment settingFragment = (SettingFragment) fragment;
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                settingFragment.mainHandler.post(new UpdateFailureToast(this, 1));
                return;
            }
            JsonObject update = new Gson().fromJson(body.string(), JsonObject.class);
            // The fields that ActionRunnable's update branch reads.
            if (update == null || !update.has("versionCode") || !update.has("versionName") || !update.has("content") || !update.has("url")) {
                throw new IOException("update file lacks a field");
            }
            settingFragment.mainHandler.post(new ActionRunnable(kind, this, update));
        } catch (IOException | RuntimeException e) {
            Log.e("@@Setting", "Update file unreadable: " + e.getMessage());
            settingFragment.mainHandler.post(new UpdateFailureToast(this, 2));
        }
    }
}
