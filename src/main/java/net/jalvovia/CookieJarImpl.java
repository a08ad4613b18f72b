/*
 * Stores cookies per host in ApiClient's shared map and returns them for later requests to the
 * same host.
 */
package net.jalvovia;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class CookieJarImpl implements CookieJar {
    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Each response replaces the host's whole list, so cookies absent from the newest response
        // are dropped.
        ApiClient.cookieStore.put(url.host(), cookies);
        System.out.println("   [CookieJar] Saved Cookies for " + url.host() + ": " + cookies.size() + " item(s)");
    }
    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List cookies = ApiClient.cookieStore.get(url.host());
        if (cookies != null && !cookies.isEmpty()) {
            System.out.println("   [CookieJar] Loading Cookies for " + url.host() + ": " + cookies.size() + " item(s)");
        }
        // Hosts with nothing saved get an empty list rather than null.
        return cookies == null ? Collections.emptyList() : cookies;
    }
}
