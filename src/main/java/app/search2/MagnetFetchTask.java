package app.search2;

import android.content.Context;
import android.util.Log;

import com.zalraria.magbear.model.SearchResultModel;

// Fetches the magnet link from the detail page in the background
public final class MagnetFetchTask implements Runnable {
    public final SearchResultAdapter adapter;
    public final SearchResultModel.DataModel model;
    public final Context context;
    public final boolean copyMode;

    public MagnetFetchTask(SearchResultAdapter adapter, SearchResultModel.DataModel model, Context context, boolean copyMode) {
        this.adapter = adapter;
        this.model = model;
        this.context = context;
        this.copyMode = copyMode;
    }

    /**
     * Runs on the adapter's single-thread executor, so fetches run one at a time, in the order
     * they were submitted.
     */
    @Override
    public final void run() {
        String magnet = null;
        try {
            // Attempt to extract magnet link from detail page
            magnet = adapter.searchEngine.fetchMagnetFromDetail(model.getUrl(),
                    adapter.searchEngine.config.request.header);
        } catch (Exception e) {
            // The failure is logged and not rethrown. magnet stays null, and MagnetReadyTask then
            // shows the failure toast.
            Log.e(SearchResultAdapter.TAG, "Failed to get magnet from detail page: " + e.getMessage(), e);
        }

        // Update UI on main thread using the extracted magnet (could be null)
        adapter.mainHandler.post(new MagnetReadyTask(adapter, magnet, model, context, copyMode));
    }
}
