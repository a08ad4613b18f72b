/*
 * Loads the next page of a result tab when the user scrolls down to its last row. The fragment's
 * tabState supplies the engine, keyword and current page. The isLoading flag set here makes later
 * scroll events return early for as long as it stays set.
 */
package app.listeners;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalraria.magbear.model.TabStateModel;
import com.zalraria.magbear.service.SearchEngine2;
import com.zalraria.magbear.ui.SearchFragment;

import search.SearchCallbacks;

/**
 * Kind 1: scrolling a result tab to its last row loads the tab's next page, unless one is loading.
 */
public final class NextPageScrollListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final SearchFragment fragment;

    public NextPageScrollListener(int kind, SearchFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        TabStateModel tabState = fragment.tabState;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Only a downward scroll counts. With 20 rows, the request starts once the last visible
        // position reaches 19, which is itemCount - 1.
        if (dy <= 0 || tabState == null || tabState.isLoading
                || layoutManager.findLastVisibleItemPosition() < layoutManager.getItemCount() - 1) {
            return;
        }
        // The flag is set before the request goes out, so scroll events that arrive meanwhile hit
        // the early return instead of asking for the same page twice.
        tabState.isLoading = true;
        fragment.notifyParentSearchMain();
        ((SearchEngine2) tabState.searchEngine).search(tabState.keyword, tabState.currentPage + 1, new SearchCallbacks(1, fragment));
    }
}
