/*
 * Keyboard action listener for the search field: the search IME action starts the fragment's
 * search and is reported as handled.
 */
package app.search;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zalraria.magbear.ui.SearchMainFragment;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final SearchMainFragment fragment;

    public SearchEditorActionListener(SearchMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        int DEFAULT_REQUEST_CODE = SearchMainFragment.DEFAULT_REQUEST_CODE;

        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            fragment.startSearch();
            handled = true;
        }

        // Returning false for any other action leaves it to TextView's own handling.
        return handled;
    }
}
