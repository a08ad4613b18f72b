/*
 * Dialog click handler that opens SearchResultAdapter's fallbackUrl through
 * SearchResultAdapter.openLink with the stored context, whichever button was pressed.
 */
package app.search;

import android.content.Context;
import android.content.DialogInterface;

import app.search2.SearchResultAdapter;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final Object store;
    public final Object context;

    public ConfirmDialogListener(Object store, Object context) {
        this.store = store;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The context field is typed Object, so it must hold a Context or this cast throws
        // ClassCastException.
        Context context = (Context) this.context;

        String newUrl = SearchResultAdapter.fallbackUrl;

        SearchResultAdapter.openLink(context, newUrl);
    }
}
