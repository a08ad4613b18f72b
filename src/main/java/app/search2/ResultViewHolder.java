/*
 * Caches the five child views of one result row, so the adapter can fill the title, size and date
 * text and attach copy and open listeners without repeated lookups.
 */
package app.search2;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalraria.magbear.R;

// ViewHolder for search results
public final class ResultViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView sizeView;
    public final TextView dateView;
    public final Button copyButton;
    public final Button openButton;

    public ResultViewHolder(View itemView) {
        super(itemView);
        // Each lookup yields null if the inflated layout lacks that id.
        titleView = itemView.findViewById(R.id.text_title);
        sizeView = itemView.findViewById(R.id.text_size);
        dateView = itemView.findViewById(R.id.text_date);
        copyButton = itemView.findViewById(R.id.button_copy_magnet);
        openButton = itemView.findViewById(R.id.button_open_magnet);
    }
}
