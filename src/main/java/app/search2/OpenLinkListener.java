/*
 * Dialog button handler that passes its stored link to SearchResultAdapter.openLink when clicked.
 */
package app.search2;

import android.content.Context;
import android.content.DialogInterface;

// Listener that opens the link directly
public final class OpenLinkListener implements DialogInterface.OnClickListener {
    public final SearchResultAdapter adapter;
    public final Context context;
    public final String url;

    /**
     * The magnet argument is kept as url; the click uses only the static openLink, not the stored
     * adapter.
     */
    public OpenLinkListener(SearchResultAdapter adapter, Context context, String magnet) {
        this.adapter = adapter;
        this.context = context;
        this.url = magnet;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SearchResultAdapter.openLink(context, url);
    }
}
