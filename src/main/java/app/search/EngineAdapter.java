/*
 * RecyclerView adapter that shows one item_engine_setting row per search engine configuration.
 * Each bind fills the name, info and source texts, sets the switch from AppSettings and writes
 * that value back into the engine, then installs an EngineStateListener so later toggles are
 * saved. The engine list is read at bind time, and a null list shows no rows.
 */
package app.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.zalraria.magbear.R;
import com.zalraria.magbear.service.AppSettings;
import com.zalraria.magbear.service.SearchEngineConfig;

import java.util.List;

import app.listeners.ItemClickListener;

public final class EngineAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final List engines;

    public EngineAdapter(Context context, List engines) {
        this.context = context;
        this.engines = engines;
    }

    @Override
    public final int getItemCount() {
        List list = engines;
        // A null list counts as zero items, so onBindViewHolder is never reached with it.
        return list != null ? list.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        EngineViewHolder viewHolder = (EngineViewHolder) holder;
        SearchEngineConfig engine = (SearchEngineConfig) engines.get(index);

        viewHolder.nameView.setText(engine.name);
        viewHolder.infoView.setText(engine.info);

        String sourceUrl = engine.request.mainUrl;
        String sourceText = "数据来源: " + sourceUrl;
        viewHolder.sourceView.setText(sourceText);

        Switch stateSwitch = viewHolder.stateSwitch;

        // Detach the listener so restoring the saved state does not trigger it
        stateSwitch.setOnCheckedChangeListener(null);

        // The switch shows AppSettings' answer for this engine name, with engine.state passed in,
        // and engine.state is then overwritten so the object and the switch agree.
        boolean isEnabled = AppSettings.isEngineEnabled(context, engine.name, engine.state);
        stateSwitch.setChecked(isEnabled);
        engine.state = isEnabled;

        // A new listener is made on every bind because a recycled holder may now show a different
        // engine.
        stateSwitch.setOnCheckedChangeListener(new EngineStateListener(this, engine));

        View item = viewHolder.itemView;
        item.setOnClickListener(new ItemClickListener(4, viewHolder));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.item_engine_setting, parent, false);
        return new EngineViewHolder(view);
    }
}
