package app.callbacks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonObject;
import com.zalraria.magbear.model.SearchResultModel;
import com.zalraria.magbear.model.TabStateModel;
import com.zalraria.magbear.service.SearchCallback;
import com.zalraria.magbear.service.SearchEngine2;
import com.zalraria.magbear.ui.SearchMainFragment;

import java.io.IOException;
import java.util.List;

import app.search.TabAddTask;
import net.jalvovia.NetworkHolder;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import search.SearchCallbacks;

/**
 * Callbacks of the search screen's requests, chosen by {@link #kind}. 16 and 17: an API server
 * reply, owner the NetworkHolder, argument the callback it wraps (16 the login's SearchCallbacks,
 * 17 an upload's RequestCallbacks). 18: one engine launched by SearchMainFragment (owner),
 * argument the engine. 19: an upload's result, owner the SearchMainFragment, argument the hashes
 * sent.
 */
public final class RequestCallbacks implements Callback, SearchCallback {
    public final Object owner;
    public final Object argument;
    public final int kind;

    public RequestCallbacks(Object owner, Object argument, int kind) {
        this.owner = owner;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ((NetworkHolder) owner).mainHandler.post(new ActionRunnable(kind == 16 ? 4 : 5, argument, e));
    }

    @Override
    public void onResponse(Call call, Response response) {
        NetworkHolder holder = (NetworkHolder) owner;
        JsonObject reply;
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                throw new IOException("服务器响应代码: " + response.code());
            }
            reply = holder.gson.fromJson(body.string(), JsonObject.class);
            if (reply == null) {
                throw new IOException("空响应");
            }
        } catch (IOException | RuntimeException e) {
            onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
            return;
        }
        holder.mainHandler.post(() -> {
            if (argument instanceof SearchCallbacks) {
                ((SearchCallbacks) argument).onReply(reply);
            } else {
                ((RequestCallbacks) argument).onReply(reply);
            }
        });
    }

    /** Kind 19, on the main thread: the hashes count as uploaded once the server says ok. */
    public void onReply(JsonObject reply) {
        SearchMainFragment fragment = (SearchMainFragment) owner;
        if (reply.has("code") && reply.get("code").getAsInt() == 0) {
            fragment.uploadedInfohashes.addAll((List) argument);
            Log.d("@@SearchMain", "Upload Infohash: " + ((List) argument).size() + " uploaded.");
        } else {
            new ActionRunnable(5, this, new IOException(String.valueOf(reply))).run();
        }
    }

    /** Kind 18: an engine with rows adds its tab; either way the next engine may start. */
    @Override
    public void onSuccess(SearchResultModel result) {
        new Handler(Looper.getMainLooper()).post(() -> finish(result, "没有结果"));
    }

    @Override
    public void onError(String errorMessage) {
        new Handler(Looper.getMainLooper()).post(() -> finish(null, errorMessage));
    }

    /** On the main thread, so that a success is counted in the same step that adds its tab. */
    private void finish(SearchResultModel result, String reason) {
        SearchMainFragment fragment = (SearchMainFragment) owner;
        SearchEngine2 engine = (SearchEngine2) argument;
        fragment.inProgressEngines.remove(engine);
        List<SearchResultModel.DataModel> rows = result == null ? null : result.getDataArr();
        if (rows == null || rows.isEmpty()) {
            SearchMainFragment.handleFailure(fragment, engine, reason);
        } else {
            TabStateModel tabState = new TabStateModel(engine.config.name, engine);
            tabState.keyword = fragment.keyword;
            tabState.currentPage = result.getPage();
            tabState.dataList.addAll(rows);
            new TabAddTask(fragment, tabState, fragment.successCount.incrementAndGet()).run();
        }
        fragment.launchNextEngine();
        fragment.checkSearchCompletion();
    }
}
