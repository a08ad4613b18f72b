/*
 * Holds one shared OkHttp client, created lazily, with fixed timeouts, the custom DNS resolver and
 * a cookie jar backed by the static cookieStore map. executeSync sends a blocking GET to any URL
 * with the caller's headers. postJson encodes a JSON string and posts it asynchronously to a fixed
 * endpoint, reporting through the given callback. Both set a browser-style User-Agent.
 */
package net.jalvovia;

import app.callbacks.RequestCallbacks;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class ApiClient {

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built client.
     */
    public static volatile ApiClient instance;
    /**
     * Overwritten by each ApiClient construction, so it points at the latest client's resolver.
     */
    public static CustomDnsResolver dnsResolver;
    public static final MediaType jsonMediaType;

    /**
     * Host name to its last saved cookie list, written and read by CookieJarImpl; keyed only by
     * host.
     */
    public static final ConcurrentHashMap<String, List> cookieStore = new ConcurrentHashMap<>();

    public final OkHttpClient client;

    public ApiClient() {
        CustomDnsResolver dns = new CustomDnsResolver();
        dnsResolver = dns;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        // Connect waits up to 10 s; read and write up to 30 s each.
        builder.connectTimeout(10L, unit);
        builder.readTimeout(30L, unit);
        builder.writeTimeout(30L, unit);
        builder.dns(dns);
        builder.cookieJar(new CookieJarImpl());
        client = builder.build();
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating a client.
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
    public Response executeSync(String url, Map headers) throws IOException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (headers != null) {
            for (Map.Entry header : (Set<Map.Entry>) headers.entrySet()) {
                // header() replaces any value already set under the same name; keys and values
                // must be Strings or the cast throws ClassCastException.
                builder.header((String) header.getKey(), (String) header.getValue());
            }
        }

        // The default User-Agent is added only when the map has no exact "User-Agent" key.
        if (headers == null || !headers.containsKey("User-Agent")) {
            builder.header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36");
        }

        // 直接同步执行
        Request request = builder.build();
        // Blocks the calling thread; the caller must close the returned Response.
        return client.newCall(request).execute();
    }

    /**
     * Returns null instead of throwing when the text is not a valid media type.
     */
    private static MediaType parseMediaType(String value) {
        try {
            return MediaType.get(value);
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
    public void postJson(String jsonString, final RequestCallbacks callback) {
        final MediaType mediaType;

        java.nio.charset.Charset charsetToUse = StandardCharsets.UTF_8;
        if (jsonMediaType != null) {
            // For the constant above the charset parameter is utf-8, so the else branch runs and
            // the type is kept unchanged.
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

        // Body bytes use the media type's charset, or UTF-8 when the type is null.
        byte[] bytes = jsonString.getBytes(charsetToUse);
        int length = bytes.length;
        long size = bytes.length;
        long offset = 0;
        long byteCount = length;
        // Bounds check for offset 0 and a count equal to the array length; for example 12 bytes
        // give offset 0, count 12 and size 12, which passes.
        if ((offset | byteCount) < 0L || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException();
        }
        RequestBody requestBody = RequestBody.create(bytes, mediaType, 0, length);

        Request.Builder builder = new Request.Builder();
        builder.url("http://api.service.example:3331/app");
        builder.method("POST", requestBody);
        builder.header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36");

        // Returns at once; OkHttp runs the call on its dispatcher threads and invokes the callback
        // there.
        client.newCall(builder.build()).enqueue(callback);
    }
}
