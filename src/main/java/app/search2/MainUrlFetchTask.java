/*
 * Fetches an engine's main page with the given headers and only logs how many characters came
 * back. The page itself is dropped, so the request's side effects are all that this task keeps.
 */
package app.search2;

import android.util.Log;

import com.zalraria.magbear.service.SearchEngine2;

import java.util.Map;

/** Kind 3: fetches an engine's mainUrl in the background, so its cookies go with the searches. */
public final class MainUrlFetchTask implements Runnable {
    public final SearchEngine2 engine;
    public final String url;
    public final Map<String, String> headers;
    public final int kind;

    public MainUrlFetchTask(SearchEngine2 engine, String url, Map<String, String> headers, int kind) {
        this.engine = engine;
        this.url = url;
        this.headers = headers;
        this.kind = kind;
    }

    @Override
    public final void run() {
        String html = SearchEngine2.fetchHtml(url, headers);
        // A null result from fetchHtml would make length() throw here, so the log line assumes a
        // string always comes back.
        Log.d("@@SearchEngineXP", engine.config.name + " mainUrl fetched: " + html.length() + " chars");
    }
}
