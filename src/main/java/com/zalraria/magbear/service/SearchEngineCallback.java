/*
 * Turns the OkHttp outcome for one search page into a SearchResultModel, or an error message, for
 * the caller's SearchCallback. A successful body passes through the engine config's body transform
 * and then the engine's parser. A connect or timeout failure on an engine with a custom IP
 * triggers one retry of the same keyword and page; every other failure ends in onError.
 */
package com.zalraria.magbear.service;

import android.util.Log;

import com.zalraria.magbear.model.SearchResultModel;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Handles the responses of the HTTP calls.
 * It holds a reference back to the original engine to access its state (e.g., useFallbackDns)
 * and to retry the search.
 */
public final class SearchEngineCallback implements Callback {
        public final SearchEngine2 engine;
        public final String keyword;
        public final int page;
        public final SearchCallback callback;

        public SearchEngineCallback(SearchEngine2 engine, String keyword, int page, SearchCallback callback) {
            this.engine = engine;
            this.keyword = keyword;
            this.page = page;
            this.callback = callback;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            String errorMessage = e.getMessage();
            // 检查是否是连接/超时异常，并且是否需要重试
            if (engine.customIp != null && !engine.useFallbackDns && (e instanceof ConnectException || e instanceof SocketTimeoutException)) {
                Log.e("@@SearchEngineXP", "Connection failed for " + engine.host + " with custom IP. Attempting fallback...", e);
                // The flag is set before retrying, and the condition requires it to be false, so a
                // second connect or timeout failure on this engine goes to onError instead of
                // looping. The flag lives on the engine, so it outlasts this request.
                engine.useFallbackDns = true; // 标记为降级
                // 重新发起请求
                engine.search(keyword, page, callback);
            } else {
                Log.e("@@SearchEngineXP", "Search failed (final attempt): " + errorMessage);
                // 报告最终错误
                callback.onError(errorMessage);
            }
        }

        @Override
        public void onResponse(Call call, Response response) {
            // Try-with-resources closes the body on every path; body.string() consumes the body,
            // so it is read only once.
            try (ResponseBody body = response.body()) {
                try {
                    // 检查响应是否成功
                    if (response.isSuccessful() && body != null) {
                        String rawBody = body.string();
                        // 清理 Body，由 SearchEngine 处理，因为它拥有配置
                        String cleanedBody = engine.config.buildBody(rawBody, engine.config.bodyTrans);
                        // 解析结果，并将其传回给最终的回调
                        final SearchResultModel result = engine.parseResults(page, cleanedBody);
                        Log.d("@@SearchEngineXP", "onResponse: Parsing complete, calling onSuccess.");
                        callback.onSuccess(result);

                    } else {
                        // 处理 HTTP 响应失败的情况
                        final String errorMsg = "搜索失败，服务器响应代码: " + response.code() + " (" + response.message() + ")";
                        // Both non-2xx codes and a missing body end here, and the error is
                        // reported with the status code and message.
                        Log.w("@@SearchEngineXP", "Response was not successful. Code: " + response.code());
                        callback.onError(errorMsg);
                    }
                } catch (Exception e) {
                    // 捕获 JSON/HTML 解析、数据清理等所有后续异常
                    Log.e("@@SearchEngineXP", "FATAL Error during response processing or parsing: " + e.getMessage(), e);
                    // Any exception from the transform or the parser becomes an error callback
                    // instead of escaping this method.
                    callback.onError("数据处理异常: " + e.getMessage());
                }
            }
        }
    }
