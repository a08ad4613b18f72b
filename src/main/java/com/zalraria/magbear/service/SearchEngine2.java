/*
 * Runs one configured magnet-link search engine. The constructor parses a JSON config with Gson,
 * clears the shared ApiClient resolver's host and alias maps once per process, and records either
 * a custom IP or an alias for the search host; the IP wins when both are set. search builds the
 * URL, adds or removes that host's mapping in the shared resolver depending on useFallbackDns, and
 * enqueues an OkHttp call whose response goes to SearchEngineCallback. parseResults turns HTML
 * into a W3C DOM and reads each result row through the config's XPath expressions via
 * extractByXPath. fetchMagnetFromDetail fetches a detail page synchronously through fetchHtml and
 * returns the first match of magnetPattern.
 */
package com.zalraria.magbear.service;

import android.text.TextUtils;
import android.util.Log;

import app.search2.MainUrlFetchTask;

import com.google.gson.Gson;

import com.zalraria.magbear.model.SearchResultModel;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import net.jalvovia.ApiClient;
import net.jalvovia.CustomDnsResolver;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.DomSerializer;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 高级搜索引擎。
 * 实现 SearchEngine，并提供多种额外功能，例如：
 * - 自定义 IP 地址覆盖，用于绕过 DNS 限制。
 * - 域名别名（CNAME）解析。
 * - 配置了 mainUrl 时，在后台线程中对其发起处理。
 * - 解析并返回包含分页信息的搜索结果。
 */
public final class SearchEngine2 implements SearchEngine{

    /**
     * 标志位，确保自定义 Host 映射只被清理一次。
     */
    public static volatile boolean hostsCleared;
    /**
     * 用于初始化锁的对象，防止多线程竞争。
     */
    public static final Object initLock = new Object();

    /** 磁力链接的通用正则表达式模式。 */
    public static final java.util.regex.Pattern magnetPattern;
    /**
     * Assigned only inside the constructor's try; any failure there is rethrown, so a constructed
     * engine always holds the parsed config.
     */
    public final SearchEngineConfig config; // 始终存在

    /** 配置的请求域名。 */
    public String host = null;
    /** 配置中指定的自定义 IP 地址，用于动态 DNS 解析。 */
    public String customIp = null;
    /** 用于 CNAME 别名的规范域名。 */
    public String alias = null;
    /** 一个标志，指示当自定义解析失败时是否回退到使用系统默认 DNS。 */
    public boolean useFallbackDns = false;

    /**
     * 引擎的构造函数。
     * <p>
     * 解析 JSON 配置，执行一次性的自定义 Host 映射清理，
     * 设置动态 DNS 解析（自定义 IP 或 CNAME），
     * 并在配置了 mainUrl 时启动一个后台线程处理它。
     *
     * @param configJson SearchEngineConfig 的 JSON 表示。
     */
    public SearchEngine2(String configJson) {
        // Everything up to the host extraction sits in one try, so a parse failure or a missing
        // field surfaces as IllegalArgumentException. If the input is empty, Gson returns null and
        // the config.name access then throws here too.
        try {
            config = new Gson().fromJson(configJson, SearchEngineConfig.class);
            Log.i("@@SearchEngineXP", "SearchEngineXP initialized for: " + config.name);
            // --- 一次性的自定义 Host 映射清理模块 ---
            if (!hostsCleared) { // 优化: 首先进行一次非同步检查
                // Double-checked locking: the volatile flag lets later engines skip the lock, and
                // the second check stops two engines constructed at once from both clearing.
                synchronized (initLock) {
                    if (!hostsCleared) { // 在同步块内再次检查
                        // The resolver maps belong to the ApiClient singleton and are shared by
                        // every engine, so only the first engine in the process wipes them;
                        // mappings that later engines add in search survive.
                        ApiClient.getInstance().dnsResolver.hostMappings.clear(); // 1. 清空自定义IP映射
                        ApiClient.getInstance().dnsResolver.aliasMappings.clear(); // 2. 清空别名
                        System.out.println("   [配置] 清空所有自定义 Host 映射。");
                        // Set only after both maps are cleared, so a thread that reads true
                        // through the volatile field also sees the cleared maps.
                        hostsCleared = true;
                        Log.d("@@SearchEngineXP", "Cleared CustomAliDns hosts on first engine initialization.");
                    }
                }
            }

            // 检查配置的自定义IP
            if (config.request != null && config.request.ip != null && !config.request.ip.trim().isEmpty()) {

                try {
                    // The template's placeholders are filled with dummy values only so
                    // java.net.URL can parse it and yield the host that the custom IP or alias
                    // applies to.
                    URL url = new URL(config.request.searchUrl.replace("[keyword]", "test").replace("[page]", "1"));
                    this.host = url.getHost();
                    // A non-blank ip takes precedence; the alias branch below is reached only when
                    // no ip is configured.
                    this.customIp = config.request.ip;

                    Log.d("@@SearchEngineXP", "Engine " + config.name + " configured with custom IP: " + host + " -> " + customIp);
                } catch (MalformedURLException e) {
                    Log.e("@@SearchEngineXP", "Engine " + config.name + ": Invalid searchUrl for host extraction: " + config.request.searchUrl, e);
                }
            }
            // 检查别名配置
            else if (config.request != null && config.request.alias != null && !config.request.alias.trim().isEmpty()) {
                try {
                    // Same host extraction as the IP branch. If the URL is malformed, host and
                    // alias stay null and search falls through to plain DNS.
                    URL url = new URL(config.request.searchUrl.replace("[keyword]", "test").replace("[page]", "1"));
                    this.host = url.getHost();
                    this.alias = config.request.alias;

                    Log.d("@@SearchEngineXP", "Engine " + config.name + " configured with Alias: " + host + " -> " + alias);
                } catch (MalformedURLException e) {
                    Log.e("@@SearchEngineXP", "Engine " + config.name + ": Invalid Alias for host extraction: " + config.request.searchUrl, e);
                }
            }
        } catch (Exception e) {
            // 打印致命错误
            Log.e("@@SearchEngineXP", "FATAL: Configuration JSON parsing failed.", e);
            // 重新抛出异常，防止引擎进入无效状态
            throw new IllegalArgumentException("Invalid SearchEngine config JSON.", e);

        }

        // Runs outside the try and only after config is set; the task runs on its own thread, so
        // the constructor returns without waiting for it.
        if (config.request != null && config.request.mainUrl != null && !config.request.mainUrl.trim().isEmpty()) {
            Map<String, String> headers = config.request.header;
            String url = config.request.mainUrl;
            new Thread(new MainUrlFetchTask(this, url, headers, 3)).start();
        }

    }
    // --- 静态初始化块 ---
    static {
        // 在类加载时编译一次磁力链接的正则表达式以提高性能。
        // magnet:? - 匹配 "magnet:?"
        // xt=urn:btih: - 匹配固定的协议部分
        // [a-zA-Z0-9]{40} - 匹配40个字母数字字符的 info hash
        // (?:...)? - 一个可选的非捕获组
        // &dn=[^&]*     - 匹配显示名称 (display name)
        // &tr=[^&]*     - 匹配 tracker 链接
        magnetPattern = Pattern.compile("magnet:\\?xt=urn:btih:[a-zA-Z0-9]{40}(?:&dn=[^&]*)?(?:&tr=[^&]*)?", Pattern.CASE_INSENSITIVE);
    }

    /**
     * 同步执行 HTTP 请求并返回响应体字符串。
     * 如果请求不成功，则返回空字符串。
     *
     * @param url 请求的 URL。
     * @param headers 请求头。
     * @return 响应体内容，或在出错时返回空字符串。
     */
    public static String fetchHtml(String url, Map<String, String> headers) {
        // try-with-resources closes the response, and with it the body, on every path, including
        // after body().string() has read it.
        try (Response response = ApiClient.getInstance().executeSync(url, headers)) {
            if (response.isSuccessful() && response.body() != null) {
                return response.body().string();
            } else {
                // 简单的错误日志
                Log.e("@@SearchEngineXP", "fetchHtmlContent failed: " + response.code() + " - " + response.message());
                // Callers treat the empty string as failure, so non-2xx codes, a null body and
                // every exception all collapse to "".
                return "";
            }
        } catch (IOException e) {
            Log.e("@@SearchEngineXP", "fetchHtmlContent IO Error for " + url + ": " + e.getMessage(), e);
            return "";
        } catch (Exception e) { // 捕获其他潜在异常
            Log.e("@@SearchEngineXP", "fetchHtmlContent Unexpected Error for " + url + ": " + e.getMessage(), e);
            return "";
        }
    }

    /**
     * 精准提取模式：使用XPath定位节点，使用正则表达式提取值。
     *
     * @param itemNode   作为上下文的父节点。
     * @param xpath      用于高效查询的XPath对象。
     * @param xpathExpr  用于定位元素的XPath表达式。
     * @param regexPattern 可选的正则表达式，用于从节点文本中提取特定部分。
     * @return 提取到的字符串。
     */
    public final String extractByXPath(Node itemNode, XPath xpath, String xpathExpr, String regexPattern) {
        // A null or empty expression means the config does not use that field, so the field is
        // left empty rather than treated as an error.
        if (xpathExpr == null || xpathExpr.isEmpty()) {
            return "";
        }

        try {
            // 1. 使用 xpath.evaluate() 一步到位，获取目标文本
            String targetText = (String) xpath.evaluate(xpathExpr, itemNode, XPathConstants.STRING);

            // XPathConstants.STRING gives the string value of the first matching node, or "" if
            // none matches, so a missing node and a node with only whitespace end up the same.
            if (targetText == null || targetText.trim().isEmpty()) {
                debugLog("正则没匹配到，本身没有文本");
                return "";
            }

            // 2. 如果有正则，则用正则提取
            if (regexPattern != null && !regexPattern.isEmpty()) {
                // Compiled on every call and case-insensitive; an invalid regex throws and is
                // caught below, returning "".
                Pattern r = Pattern.compile(regexPattern, Pattern.CASE_INSENSITIVE);
                Matcher m = r.matcher(targetText);
                // Only capture group 1 is returned. Example: text "Size: 1.2 GB" with regex
                // "Size:\s*(.+)" gives "1.2 GB"; a regex with no groups, or one that finds
                // nothing, falls back to the whole trimmed text.
                if (m.find() && m.groupCount() >= 1) {
                    return m.group(1).trim();
                } else {
                    debugLog("正则没匹配到，原始文本为:" + targetText);
                    return targetText.trim();
                }
            }

            // 3. 如果没有正则，直接返回我们已经拿到的文本，无需再次操作
            return targetText.trim();

        } catch (Exception e) {
            // Bad XPath syntax or a bad regex both end here; the method returns "" instead of
            // aborting the caller's loop over rows.
            Log.e("@@SearchEngineXP", config.name + " Error during extraction with XPath: " + xpathExpr, e);
            return "";
        }
    }

    /**
     * 获取详情页并从中提取第一个磁力链接。
     */
    public final String fetchMagnetFromDetail(String detailUrl, Map<String, String> headers) {
        // Returns null on every failure: empty URL, empty page, empty transformed body, no match
        // or any exception.
        Log.d("@@SearchEngineXP", "[" + config.name + "] getMagnetByDetail: 开始处理详情页URL -> " + detailUrl);

        if (TextUtils.isEmpty(detailUrl)) {
            Log.e("@@SearchEngineXP", "[" + config.name + "] getMagnetByDetail: 错误，detailUrl为空。");
            return null;
        }

        try {
            // 1. 获取HTML
            String html = fetchHtml(detailUrl, headers);
            if (TextUtils.isEmpty(html)) {
                Log.e("@@SearchEngineXP", "[" + config.name + "] getMagnetByDetail: 获取HTML内容失败，返回为空。URL: " + detailUrl);
                return null;
            }
            // Only the first 300 characters go to the log; Math.min keeps substring in range for
            // shorter pages.
            Log.d("@@SearchEngineXP", "[" + config.name + "] getMagnetByDetail: 成功获取HTML，内容预览: " + html.substring(0, Math.min(html.length(), 300)) + "...");

            // 2. 应用 detailBodyTrans 转换器
            String transformedHtml = config.buildBody(html, config.detailBodyTrans);
            // buildBody applies the detail-page transform from the config before matching, so the
            // magnet is searched in the transformed text, not the raw HTML.
            if (TextUtils.isEmpty(transformedHtml)) {
                Log.e("@@SearchEngineXP", "[" + config.name + "] getMagnetByDetail: detailBodyTrans转换后HTML为空。URL: " + detailUrl);
                return null;
            }
            if (config.detailBodyTrans != null && !config.detailBodyTrans.isEmpty()) {
                Log.d("@@SearchEngineXP", "[" + config.name + "] getMagnetByDetail: detailBodyTrans转换后HTML预览: " + transformedHtml.substring(0, Math.min(transformedHtml.length(), 300)) + "...");
            }

            // 3. 使用正则表达式在转换后的HTML中搜索磁力链接
            java.util.regex.Matcher matcher = magnetPattern.matcher(transformedHtml);

            // 4. 找到并返回第一个匹配项
            if (matcher.find()) {
                // Group 0 is the whole match: the hash plus at most one dn and one tr parameter,
                // because [^&]* stops at the next '&' and each optional group appears once in the
                // pattern.
                String magnetLink = matcher.group(0);
                Log.i("@@SearchEngineXP", "[" + config.name + "] getMagnetByDetail: 成功提取到磁力链接: " + magnetLink);
                return magnetLink;
            }

            Log.w("@@SearchEngineXP", "[" + config.name + "] getMagnetByDetail: 在处理后的HTML中未找到匹配的磁力链接。URL: " + detailUrl);
            return null;

        } catch (Exception e) {
            Log.e("@@SearchEngineXP", "[" + config.name + "] getMagnetByDetail: 处理过程中发生未知异常。URL: " + detailUrl, e);
            return null;
        }
    }

    /**
     * 公开的搜索方法，重置 DNS 回退状态并启动搜索。
     */
    public final void searchWithFallbackReset(String keyword, int page, SearchCallback callback) {
        // Clearing the flag makes the next search install the custom IP or alias mapping again
        // instead of removing it.
        useFallbackDns = false; // 重置回退状态
        search(keyword, page, callback);
    }

    /**
     * 公共的搜索入口方法。
     *
     * @param keyword  搜索关键字。
     * @param page     页码。
     * @param callback 结果回调接口。
     */
    public final void search(String keyword, int page, SearchCallback callback) {

        // 1. 构建 URL
        // 使用配置的动态构建方法
        String url = config.buildSearchUrl(keyword, page);
        // A null URL ends the search through the callback, and no request is sent.
        if (url == null) {
            callback.onError("配置错误：搜索URL模板缺失。");
            return;
        }
        // A non-null url means config.request is non-null here.
        final Map<String, String> requestHeaders = config.request.header;
        // Only one of customIp or alias can be non-null, because the constructor sets them in
        // exclusive branches.
        if (customIp != null) {
            if (!useFallbackDns) {
                // --- 首次尝试：使用自定义 IP ---
                CustomDnsResolver dnsResolver = ApiClient.getInstance().dnsResolver;

                // A blank host or IP skips the mapping, and the request then uses normal
                // resolution even though this branch was taken.
                if (host != null && !host.trim().isEmpty() && !customIp.trim().isEmpty()) {
                    try {
                        // For an IP literal this only parses the address, without a DNS lookup; a
                        // malformed value is reported and no mapping is added.
                        InetAddress addr = InetAddress.getByName(customIp);
                        // The key is lower-cased, and the removal in the fallback branch uses the
                        // same lower-cased key, so both refer to one entry.
                        dnsResolver.hostMappings.put(host.toLowerCase(), Collections.singletonList(addr));
                        System.out.println("   [配置] 动态添加自定义 Host 映射: " + host + " -> " + customIp);
                    } catch (UnknownHostException e) {
                        System.err.println("配置自定义 IP 地址错误: " + customIp + ", 错误: " + e.getMessage());
                    }
                } else {
                    System.err.println("尝试添加无效的自定义 Host 映射: hostname=" + host + ", ip=" + customIp);
                }
                Log.d("@@SearchEngineXP", "Attempting search for " + host + " with custom IP: " + customIp);
            } else {
                // --- 自定义 IP 失败，回退到系统默认 DNS ---
                CustomDnsResolver dnsResolver = ApiClient.getInstance().dnsResolver;

                if (host != null) {
                    // Removing the entry makes the shared resolver use system DNS for this host,
                    // for this engine and for any other engine with the same host.
                    dnsResolver.hostMappings.remove(host.toLowerCase());
                    System.out.println("   [配置] 移除自定义 Host 映射: " + host);
                }
                Log.w("@@SearchEngineXP", "Custom IP for " + host + " failed. Falling back to public DNS.");
            }
        } else if (alias != null) {
            if (!useFallbackDns) {
                CustomDnsResolver dnsResolver = ApiClient.getInstance().dnsResolver;

                if (host != null && !host.trim().isEmpty() && !alias.trim().isEmpty()) {
                    // Both sides are lower-cased, so the alias lookup does not depend on the case
                    // used in the config.
                    dnsResolver.aliasMappings.put(host.toLowerCase(), alias.toLowerCase());
                    System.out.println("   [配置] 动态添加域名别名映射 (CNAME): " + host + " -> " + alias);
                } else {
                    System.err.println("尝试添加无效的域名别名映射: alias=" + host + ", canonicalName=" + alias);
                }
                Log.d("@@SearchEngineXP", "Attempting search for " + host + " with Alias: " + alias);
            } else {
                // --- 自定义别名失败，回退到系统默认 DNS ---
                CustomDnsResolver dnsResolver = ApiClient.getInstance().dnsResolver;

                if (host != null) {
                    dnsResolver.aliasMappings.remove(host.toLowerCase());
                    System.out.println("   [配置] 移除域名别名映射: " + host);
                }
                Log.w("@@SearchEngineXP", "Alias for " + host + " failed. Falling back to public DNS.");
            }
        } else {
            // --- 默认行为：不使用自定义解析，直接使用系统默认行为 ---
            Log.d("@@SearchEngineXP", "Performing search for " + url + " using public DNS (no custom IP or alias configured).");
        }
        Log.d("@@SearchEngineXP", "Search URL: " + url);

        ApiClient client = ApiClient.getInstance();
        // 2. 创建回调处理器
        SearchEngineCallback escb = new SearchEngineCallback(this, keyword, page, callback);

        // 3. 构建请求：配置的请求头，缺少 User-Agent 时补一个默认值
        Request.Builder builder = new Request.Builder();
        // The URL comes from config.buildSearchUrl, so keyword and page are already substituted
        // into it.
        builder.url(url);
        if (requestHeaders != null) {
            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                // addHeader appends instead of replacing, so each configured header is sent
                // exactly as given.
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // The default User-Agent is added only when the header map is null or has no "User-Agent"
        // key.
        if (requestHeaders == null || !requestHeaders.containsKey("User-Agent")) {
            builder.addHeader("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36");
        }
        Request request = builder.build();

        // 4. 异步发起请求
        OkHttpClient httpClient = client.client;
        // enqueue returns at once; the result reaches SearchEngineCallback on an OkHttp thread,
        // which holds this engine, the keyword, the page and the caller's callback.
        httpClient.newCall(request).enqueue(escb);
    }

    /**
     * 将 HTML 转换为 W3C DOM，并按配置的 XPath 提取搜索结果。
     *
     * @param page 当前请求的页码。
     * @param html 网页的 HTML 响应。
     * @return 一个包含当前页搜索结果和页码信息的 {@link SearchResultModel}。
     */
    public final SearchResultModel parseResults(int page, String html) {

        // Items are collected in a local list and attached to the model only once every row has
        // been processed.
        SearchResultModel resultModel = new SearchResultModel();
        ArrayList<SearchResultModel.DataModel> list = new ArrayList<>();
        SearchEngineConfig.ExpressionModel expr = config.expressionModel;
        try {
            // 1. 创建解析器并解析 HTML
            HtmlCleaner parser = new HtmlCleaner();
            StringReader reader = new StringReader(html);
            // HtmlCleaner repairs malformed HTML into a tree; DomSerializer then turns it into a
            // W3C Document, because javax.xml.xpath needs DOM nodes.
            TagNode inputSource = parser.clean(reader);

            // 2. 将解析结果转换为 W3C Document，以便使用 XPath 查询
            Document w3cDoc = new DomSerializer(new CleanerProperties()).createDOM(inputSource);

            // One XPath instance is reused for every field of every row; each row node is passed
            // as the context for the relative field expressions.
            XPath xpath = XPathFactory.newInstance().newXPath();

            NodeList groups = (NodeList)xpath.evaluate(expr.group, w3cDoc, XPathConstants.NODESET);
            debugLog("Group XPath: " + expr.group + " found " + groups.getLength() + " nodes.");

            for (int i = 0; i < groups.getLength(); i++) {
                Node group = groups.item(i);

                SearchResultModel.DataModel it = new SearchResultModel.DataModel();
                debugLog("--- Processing Item #" + i + " ---");

                // title_reg narrows the raw text first, and config.buildTitle then post-processes
                // the result.
                String titleRaw = extractByXPath(group, xpath, expr.title, expr.title_reg);
                it.setTitle(config.buildTitle(titleRaw));
                // 3. 提取其他字段
                it.setDate(extractByXPath(group, xpath, expr.date, expr.date_reg));
                it.setSize(extractByXPath(group, xpath, expr.size, expr.size_reg));
                // --- URL 处理逻辑 ---
                String rawUrl = extractByXPath(group, xpath, expr.url, null);

                // Absolute links are kept as they are. Any other non-empty value is treated as
                // relative to the site's base URL.
                if (rawUrl.startsWith("http://") || rawUrl.startsWith("https://")) {
                    // 最好的情况：已经是完整的URL，直接使用
                    it.setUrl(rawUrl);
                } else if (!rawUrl.isEmpty()) {
                    // 情况2：是相对路径，开始动态拼接

                    // 使用 config.request.searchUrl 构建基础URL
                    String fullBaseSearchUrl = config.request.searchUrl
                            .replace("[keyword]", "test")
                            .replace("[page]", "1");

                    try {
                        URL baseUrlObject = new URL(fullBaseSearchUrl);

                        // 构建网站主页的Base URL
                        int port = baseUrlObject.getPort();
                        // getPort returns -1 when the URL has no explicit port, so the default
                        // port is left out of the base.
                        String portStr = (port > 0) ? ":" + port : ""; // 只有在 URL 显式指定端口时才添加

                        String baseUrl = baseUrlObject.getProtocol() + "://" + baseUrlObject.getHost() + portStr;

                        // 拼接
                        it.setUrl(new URL(new URL(baseUrl), rawUrl).toString());

                    } catch (MalformedURLException e) {
                        Log.e("@@SearchEngineXP", "Engine " + config.name + ": Invalid searchUrl for Base URL extraction: " + config.request.searchUrl, e);
                    }
                }
                // 注意：如果rawUrl为空，url字段就是空的，若也没有infohash，后续会被跳过

                String magnetRaw = extractByXPath(group, xpath, expr.magnet, null);
                // The infohash read below comes from the model's getInfohash, not from any XPath
                // field here.
                it.setMagnet(magnetRaw);
                // --- 日志打印 ---
                debugLog("  -> Title: '" + it.getTitle() + "'");
                debugLog("  -> Date: '" + it.getDate() + "'");
                debugLog("  -> Size: '" + it.getSize() + "'");
                debugLog("  -> Url: '" + it.getUrl() + "'");
                debugLog("  -> Magnet Raw: '" + magnetRaw + "', Final Infohash: " + it.getInfohash());

                // --- 有效性判断 ---
                // 一个结果只要有标题，并且（有Infohash或者有详情页URL），就是有效的。
                if (it.getTitle() != null && !it.getTitle().isEmpty()) {
                    // A titled item is kept only if it has a non-empty infohash or a detail URL;
                    // the URL is what fetchMagnetFromDetail would later need.
                    if ((it.getInfohash() != null && !it.getInfohash().isEmpty()) || (it.getUrl() != null && !it.getUrl().isEmpty())) {
                        list.add(it);
                    } else {
                        debugLog(config.name + "  -> Item #" + i + " SKIPPED. Infohash is missing or empty.");
                    }
                }else {
                    debugLog("没有Title，多半是广告，忽略");
                }
            }

            resultModel.setDataArr(list);
            debugLog("Total items successfully parsed: " + list.size());

        } catch (Exception e) {
            // Any parse failure is logged and still returns a model, so the caller always gets a
            // result object.
            Log.e("@@SearchEngineXP", "FATAL Parse error", e);
        }

        // An empty page reports the previous page number: a request for page 3 that yields no
        // items reports 2, and page 1 reports 0.
        if (!list.isEmpty()) {
            // 当前页有结果，保留当前页码
            resultModel.setPage(page);
        } else {
            // 当前页无结果，页码回退一页
            resultModel.setPage(page - 1);
        }
        return resultModel;
    }
    public final void debugLog(String s)
    {
        // Rows are traced only for the engine whose config name is exactly "FAST"; for every other
        // engine this method does nothing.
        if(config.name.equals("FAST"))
            Log.d("@@SearchEngineXP", s);
    }
}
