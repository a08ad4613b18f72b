package net.jalvovia;

import httpclient.CookieStorage;
import httpclient.RequestUrl;

import java.util.Collections;
import java.util.List;

public final class CookieJarImpl implements CookieStorage {
    @Override
    public void saveCookies(RequestUrl url, List cookies) {
        ApiClient.cookieStore.put(url.host, cookies);
        System.out.println("   [CookieJar] Saved Cookies for " + url.host + ": " + cookies.size() + " item(s)");
    }
    @Override
    public List loadCookies(RequestUrl url) {
        List cookies = ApiClient.cookieStore.get(url.host);
        if (cookies != null && !cookies.isEmpty()) {
            System.out.println("   [CookieJar] Loading Cookies for " + url.host + ": " + cookies.size() + " item(s)");
        }
        return cookies == null ? Collections.emptyList() : cookies;
    }
}
