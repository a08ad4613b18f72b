/*
 * Unit tests of SearchEngine2 and SearchEngineConfig built from inline JSON: fetching and parsing
 * a site's result page, the single retry without a custom IP mapping, keyword encoding in the
 * search URL, XPath row extraction with absolute links, and title and body decoding. The engine
 * helper wraps a request block and optional extra keys around shared XPath expressions. The search
 * helper turns the asynchronous callback into a plain return value.
 */
package com.zalraria.magbear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalraria.magbear.model.SearchResultModel;
import com.zalraria.magbear.service.SearchCallback;
import com.zalraria.magbear.service.SearchEngine2;
import com.zalraria.magbear.service.SearchEngineConfig;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.jalvovia.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchEngineTest {
    /**
     * XPath for each row group and its fields; size_reg keeps only the text after "Size:", and the
     * doubled escapes become \s once the JSON is parsed.
     */
    private static final String EXPRESSIONS = "\"expressionModel\":{\"group\":\"//div[@class='item']\",\"title\":\".//a[@class='title']\","
            + "\"url\":\".//a[@class='title']/@href\",\"size\":\".//span[@class='size']\",\"size_reg\":\"Size:\\\\s*(.*)\","
            + "\"date\":\".//span[@class='date']\",\"magnet\":\".//a[@class='magnet']/@href\"}";

    private static SearchEngine2 engine(String request, String extra) {
        // extra is spliced in just before "request", so a non-empty value must end with a comma.
        return new SearchEngine2("{\"name\":\"T\",\"state\":true," + extra + "\"request\":{" + request + "}," + EXPRESSIONS + "}");
    }

    /** Runs one search and waits for its outcome: the result, or the error text. */
    private static Object search(SearchEngine2 engine, String keyword, int page) throws InterruptedException {
        // The outcome list collects whichever callback fires, and the latch lets the test thread
        // block until then.
        List<Object> outcome = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        engine.searchWithFallbackReset(keyword, page, new SearchCallback() {
            @Override
            public void onSuccess(SearchResultModel result) {
                outcome.add(result);
                done.countDown();
            }

            @Override
            public void onError(String errorMessage) {
                // Errors get a prefix so the caller can compare them as strings beside a result
                // object.
                outcome.add("error: " + errorMessage);
                done.countDown();
            }
        });
        // Fails the test, instead of hanging, when neither callback fires within 30 seconds.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return outcome.get(0);
    }

    @Test
    public void searchFetchesMainUrlAndParsesTheSitesPage() throws Exception {
        // Clearing the host's cookie lets the wait below prove that building the engine requests
        // mainUrl by itself.
        ApiClient.cookieStore.remove("site-a.example");
        SearchEngine2 engine = engine("\"searchUrl\":\"http://site-a.example:8801/search/[keyword]/[page]\",\"mainUrl\":\"http://site-a.example:8801/\","
                + "\"ip\":\"127.0.0.1\",\"header\":{\"Referer\":\"http://site-a.example:8801/\"}", "");
        TestApp.until("mainUrl cookie", () -> ApiClient.cookieStore.containsKey("site-a.example"));
        SearchResultModel result = (SearchResultModel) search(engine, "linux", 2);
        // The requested page comes back as the result's page, and the first row's relative link is
        // made absolute against the search host.
        assertEquals(2, result.getPage());
        SearchResultModel.DataModel first = result.getDataArr().get(0);
        assertEquals("Fedora Linux Workstation Live ISO", first.getTitle());
        assertEquals("2.1 GB", first.getSize());
        assertEquals("http://site-a.example:8801/detail/8", first.getUrl());
        assertEquals("6F120FECFF8A65CD132E88610BCA691A5B15F758", first.getInfohash());
    }

    @Test
    public void customIpFailureRetriesOnceWithoutTheMappingThenReportsTheError() throws Exception {
        SearchEngine2 engine = engine("\"searchUrl\":\"http://site-a.example:8809/search/[keyword]/[page]\",\"ip\":\"127.0.0.1\"", "");
        Object outcome = search(engine, "linux", 1);
        // The final attempt resolved the host through DNS (its answer ends in a dot), not the mapping.
        assertEquals("error: Failed to connect to site-a.example./127.0.0.1:8809", outcome);
        assertTrue(engine.useFallbackDns);
        assertFalse(ApiClient.getInstance().dnsResolver.hostMappings.containsKey("site-a.example"));

        // Without a request block there is no search URL template, so the callback reports a
        // configuration error instead of fetching.
        SearchEngine2 noRequest = new SearchEngine2("{\"name\":\"T\",\"state\":true," + EXPRESSIONS + "}");
        assertEquals("error: 配置错误：搜索URL模板缺失。", search(noRequest, "linux", 1));
    }

    @Test
    public void searchUrlFollowsTheKeywordTransform() {
        SearchEngineConfig config = new SearchEngineConfig();
        // With no request config, buildSearchUrl returns null.
        assertNull(config.buildSearchUrl("ab", 1));
        config.request = new SearchEngineConfig.RequestConfig();
        // Every [keyword] occurrence is replaced, not only the first.
        config.request.searchUrl = "/s/[keyword]/[page]?again=[keyword]";
        assertEquals("/s/磁力/2?again=磁力", config.buildSearchUrl("磁力", 2));
        // str2utr8hex writes the UTF-8 bytes as lowercase hex: é is the bytes C3 A9, giving c3a9.
        config.keywordTrans = "str2utr8hex";
        assertEquals("/s/c3a9/1?again=c3a9", config.buildSearchUrl("é", 1));
        // str2base64 Base64-encodes the keyword: "ab" becomes YWI=.
        config.keywordTrans = "str2base64";
        assertEquals("/s/YWI=/1?again=YWI=", config.buildSearchUrl("ab", 1));
    }

    @Test
    public void parseKeepsTitledRowsWithHashOrLinkAndMakesLinksAbsolute() {
        // titleTrans base64ToStr makes every title Base64-decoded before it is stored.
        SearchEngine2 engine = engine("\"searchUrl\":\"https://s.example:8443/q/[keyword]/[page]\"", "\"titleTrans\":\"base64ToStr\",");
        String title = Base64.getEncoder().encodeToString("标题 one".getBytes());
        // Six groups: a row with a magnet, an absolute link without a magnet, a title with no
        // link, a link with an empty title, a relative path without a leading slash, and a
        // protocol-relative link.
        String html = "<html><body>"
                + "<div class='item'><a class='title' href='/d/1'>" + title + "</a><span class='size'>Size: 1 GB</span>"
                + "<a class='magnet' href='magnet:?xt=urn:btih:abcdef0123456789abcdef0123456789abcdef01'>m</a></div>"
                + "<div class='item'><a class='title' href='http://other.example/d/2'>" + title + "</a><span class='size'>no size here</span></div>"
                + "<div class='item'><a class='title'>" + title + "</a></div>"
                + "<div class='item'><a class='title' href='/d/4'></a></div>"
                + "<div class='item'><a class='title' href='d/5'>" + title + "</a></div>"
                + "<div class='item'><a class='title' href='//cdn.example/d/6'>" + title + "</a></div>"
                + "</body></html>";
        SearchResultModel result = engine.parseResults(3, html);
        assertEquals(3, result.getPage());
        List<SearchResultModel.DataModel> rows = result.getDataArr();
        // The third and fourth groups are dropped, one lacking a link and one a title, which
        // leaves four rows.
        assertEquals(4, rows.size());
        assertEquals("标题 one", rows.get(0).getTitle());
        assertEquals("1 GB", rows.get(0).getSize());
        assertEquals("https://s.example:8443/d/1", rows.get(0).getUrl());
        // The magnet's lowercase hash is stored in uppercase.
        assertEquals("ABCDEF0123456789ABCDEF0123456789ABCDEF01", rows.get(0).getInfohash());
        assertEquals("http://other.example/d/2", rows.get(1).getUrl());
        // When size_reg does not match, the whole size text is kept.
        assertEquals("no size here", rows.get(1).getSize());
        assertNull(rows.get(1).getInfohash());
        // d/5 resolves against the host root, and //cdn.example takes the search page's https
        // scheme.
        assertEquals("https://s.example:8443/d/5", rows.get(2).getUrl());
        assertEquals("https://cdn.example/d/6", rows.get(3).getUrl());

        SearchResultModel empty = engine.parseResults(3, "<html><body><p>none</p></body></html>");
        // A page without rows comes back with its page number lowered by one, here from 3 to 2.
        assertEquals(2, empty.getPage());
        assertTrue(empty.getDataArr().isEmpty());
    }

    @Test
    public void titleAndBodyTransforms() {
        SearchEngineConfig config = new SearchEngineConfig();
        assertEquals("plain", config.buildTitle("plain"));
        config.titleTrans = "base64ToStr";
        assertEquals("磁力", config.buildTitle(Base64.getEncoder().encodeToString("磁力".getBytes())));
        // Text that is not valid Base64 decodes to an empty title instead of throwing.
        assertEquals("", config.buildTitle("%%%"));
        String page = "<script>document.write(decodeURIComponent(window.atob(\""
                + Base64.getEncoder().encodeToString("%3Cb%3E%E7%A3%81+x%3C%2Fb%3E".getBytes()) + "\")))</script>";
        // Without a body transform name, the page is returned unchanged.
        assertEquals(page, config.buildBody(page, null));
        // With cilimao, the atob argument is Base64-decoded and then URL-decoded, so + becomes a
        // space and the escapes become the bold tags.
        assertEquals("<b>磁 x</b>", config.buildBody(page, "cilimao"));
    }
}
