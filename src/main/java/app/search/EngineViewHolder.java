/*
 * Holds one engine row's views, looked up once by their item_engine_setting ids so each bind
 * reuses them: three text views for name, info and source, and the enable switch.
 */
package app.search;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalraria.magbear.R;

public final class EngineViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final TextView infoView;
    public final TextView sourceView;
    public final Switch stateSwitch;

    public EngineViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.text_engine_name);
        infoView = itemView.findViewById(R.id.text_engine_info);
        sourceView = itemView.findViewById(R.id.text_engine_source);
        stateSwitch = itemView.findViewById(R.id.switch_engine_state);
    }
}
