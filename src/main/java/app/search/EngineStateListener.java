/*
 * Switch listener for one engine row: it sets the engine's state, saves it in the default shared
 * preferences and shows a short toast with the engine name and an enabled or disabled text. apply
 * writes the preference in the background.
 */
package app.search;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.zalraria.magbear.service.SearchEngineConfig;

public final class EngineStateListener implements CompoundButton.OnCheckedChangeListener {
    public final EngineAdapter adapter;
    public final SearchEngineConfig engine;

    public EngineStateListener(EngineAdapter adapter, SearchEngineConfig engine) {
        this.adapter = adapter;
        this.engine = engine;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        EngineAdapter engineAdapter = adapter;

        SearchEngineConfig engine = this.engine;
        engine.state = isChecked;

        // For an engine named X the key is engine_state_X, so two engines with the same name share
        // one stored value.
        String key = "engine_state_" + engine.name;
        Context context = engineAdapter.context;

        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(key, isChecked)
                .apply();

        String statusText = isChecked ? " 已启用" : " 已禁用";
        Toast.makeText(context, engine.name + statusText, Toast.LENGTH_SHORT).show();
    }
}
