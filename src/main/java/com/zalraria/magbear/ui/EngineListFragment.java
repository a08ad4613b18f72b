/*
 * Shows the saved search engine configurations as a vertical list with dividers. When the view is
 * created, the configurations are loaded from AppSettings. Each one's state is replaced by its
 * stored enabled flag, and the list is handed to EngineAdapter. The back button gets an
 * ItemClickListener bound to this fragment.
 */
package com.zalraria.magbear.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalraria.magbear.R;
import com.zalraria.magbear.service.SearchEngineConfig;
import com.zalraria.magbear.service.AppSettings;

import app.search.EngineAdapter;

import java.util.List;

import app.listeners.ItemClickListener;

public class EngineListFragment extends Fragment {

    public static final int DEFAULT_REQUEST_CODE = 0;

    /**
     * Raw list of SearchEngineConfig, reloaded on every onViewCreated; the adapter receives this
     * same list object.
     */
    public List engineConfigs;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_engine_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageButton btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new ItemClickListener(3, this));

        // Load the full configurations first
        engineConfigs = AppSettings.loadConfigs(getContext());

        // Now, enhance each configuration with its saved state
        if (engineConfigs != null && getContext() != null) {
            // isEngineEnabled gets config.state as its fallback, so a config with no stored flag
            // keeps its own state, while a stored flag overrides it before the adapter reads the
            // list.
            for (SearchEngineConfig config : (List<SearchEngineConfig>) engineConfigs) {
                boolean isEnabled = AppSettings.isEngineEnabled(getContext(), config.name, config.state);
                config.state = isEnabled;
            }
        }

        RecyclerView recyclerView = view.findViewById(R.id.recycler_engine_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

        // The null check above guards only the state loop, so the adapter is built with whatever
        // loadConfigs returned.
        EngineAdapter adapter = new EngineAdapter(requireContext(), engineConfigs);
        recyclerView.setAdapter(adapter);
    }
}
