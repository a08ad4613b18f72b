/*
 * Click handler for a result row's buttons that routes to SearchResultAdapter.handleMagnet, asking
 * for copying or opening according to the mode fixed at construction.
 */
package app.search2;

import android.view.View;

import com.zalraria.magbear.model.SearchResultModel;

public final class ResultClickListener implements View.OnClickListener {
    /**
     * 0 selects copy and any other value selects open; the adapter binds 0 to the copy button and
     * 1 to the open button.
     */
    public final int mode;
    public final SearchResultAdapter adapter;
    public final SearchResultModel.DataModel model;

    public ResultClickListener(SearchResultAdapter adapter, SearchResultModel.DataModel model, int clickPos, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.model = model;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) { // Switch on the mode
            case 0: // Corresponds to copy action
                adapter.handleMagnet(v.getContext(), model, true);
                break;
            case 1: // Corresponds to open action
            default: // Default is open action
                adapter.handleMagnet(v.getContext(), model, false);
                break;
        }
    }
}
