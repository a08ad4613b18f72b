package net.jalvovia;

import androidx.constraintlayout.motion.widget.t_2;

import calls.UpdateCheckTask;
import httpclient.ByteArrayBody;
import httpclient.ContentType;
import httpclient.ContentTypes;
import httpclient.HttpClientBuilder;
import httpclient.HttpResponse;
import httpclient.UpdateManager;
import httpclient.UpdateRequestBuilder;
import platform.RuntimePlatform;
import text.TextCharsets;
import util.TimeoutChecks;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class ApiClient {

    public static volatile ApiClient instance;
    public static CustomDnsResolver dnsResolver;
    public static final ContentType jsonMediaType;

    public static final ConcurrentHashMap<String, List> cookieStore = new ConcurrentHashMap<>();

    public final UpdateManager client;

    public ApiClient() {
        CustomDnsResolver dns = new CustomDnsResolver();
        dnsResolver = dns;
        HttpClientBuilder builder = new HttpClientBuilder();
        TimeUnit unit = TimeUnit.SECONDS;
        builder.connectTimeoutMillis = TimeoutChecks.checkDuration(10L, unit);
        builder.readTimeoutMillis = TimeoutChecks.checkDuration(30L, unit);
        builder.writeTimeoutMillis = TimeoutChecks.checkDuration(30L, unit);
        builder.dns = dns;
        builder.cookieJar = new CookieJarImpl();
        client = new UpdateManager(builder);
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * 执行同步请求
     */
    public HttpResponse executeSync(String url, Map headers) {
        UpdateRequestBuilder builder = new UpdateRequestBuilder();
        builder.url(url);
        if (headers != null) {
            for (Map.Entry header : (Set<Map.Entry>) headers.entrySet()) {
                builder.header((String) header.getKey(), (String) header.getValue());
            }
        }

        if (headers == null || !headers.containsKey("User-Agent")) {
            builder.header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36");
        }

        // 直接同步执行
        androidx.appcompat.widget.y_2 request = builder.build();
        UpdateCheckTask call = new UpdateCheckTask(client, request, false);
        if (!call.executed.compareAndSet(false, true)) {
            throw new IllegalStateException("Already Executed");
        }
        call.timeout.enter();
        call.callStackTrace = RuntimePlatform.current.createStackTrace();
        // 执行期间登记为正在运行的同步调用，结束后移除
        try {
            t_2 dispatcher = call.client.dispatcher;
            synchronized (dispatcher) {
                ((ArrayDeque) dispatcher.g).add(call);
            }
            return call.getResponse();
        } finally {
            t_2 dispatcher = call.client.dispatcher;
            dispatcher.e((ArrayDeque) dispatcher.g, call);
        }
    }

    private static ContentType parseMediaType(String value) {
        try {
            return ContentTypes.parse(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static {
        jsonMediaType = parseMediaType("application/json; charset=utf-8");
    }

    /**
     * 执行 JSON 字符串 POST 请求
     * @param jsonString 请求体 JSON
     * @param callback 回调
     */
    public void postJson(String jsonString, final androidx.appcompat.widget.b0_2 callback) {
        final ContentType mediaType;

        java.nio.charset.Charset charsetToUse = TextCharsets.defaultCharset;
        if (jsonMediaType != null) {
            java.nio.charset.Charset charset = jsonMediaType.charset(null);

            if (charset == null) {
                // 没有字符集参数时追加 utf-8
                mediaType = parseMediaType(jsonMediaType + "; charset=utf-8");
            } else {
                // 使用解析出的编码并保持媒体类型不变。
                charsetToUse = charset;
                mediaType = jsonMediaType;
            }
        } else {
            // 媒体类型本身不存在。
            mediaType = null;
        }

        byte[] bytes = jsonString.getBytes(charsetToUse);
        int length = bytes.length;
        long size = bytes.length;
        long offset = 0;
        long byteCount = length;
        if ((offset | byteCount) < 0L || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException();
        }
        ByteArrayBody requestBody = new ByteArrayBody(length, 0, mediaType, bytes);

        UpdateRequestBuilder builder = new UpdateRequestBuilder();
        builder.url("http://api.service.example:3331/app");
        builder.method("POST", requestBody);
        builder.header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36");

        new UpdateCheckTask(client, builder.build(), false).enqueue(callback);
    }
}
