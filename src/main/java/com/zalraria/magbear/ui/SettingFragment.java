/*
 * Settings screen for two integers kept in default SharedPreferences: the search concurrency
 * ("max_search_threads") and the success target ("target_success_count"). Both are read each time
 * the view is created and shown in TextViews. adjustCounter changes them in steps of one within 1
 * to 10 and saves them at once, and SearchMainFragment reads the same keys when it starts a
 * search. The counter buttons and the engine-management, share, update-check and privacy-policy
 * rows each get a SettingClickListener with its own integer code. An OkHttpClient and a
 * main-thread Handler are created in onCreate and exposed as public fields.
 */
package com.zalraria.magbear.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import okhttp3.OkHttpClient;

import com.zalraria.magbear.R;

import app.search.SettingClickListener;

public class SettingFragment extends Fragment {
    public static final int DEFAULT_REQUEST_CODE = 0;
    // UI Components
    public TextView maxThreadsText;
    public TextView targetSuccessText;

    // State Variables
    public int maxThreads ;
    public int targetSuccessCount ;
    // Main-thread handler
    public Handler mainHandler;
    public OkHttpClient httpClient;

    public SettingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once per fragment instance in onCreate, not per view, so it survives view
        // recreation.
        httpClient = new OkHttpClient.Builder().build();
        mainHandler = new Handler(Looper.getMainLooper());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read the current settings each time the view is created.
        if (getContext() != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            maxThreads = prefs.getInt("max_search_threads", 10);
            targetSuccessCount = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("target_success_count", 5);
        }


        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize UI components
        // Thread control
        maxThreadsText = view.findViewById(R.id.text_max_threads_value);
        ImageButton btnDecreaseThreads = view.findViewById(R.id.btn_decrease_threads);
        ImageButton btnIncreaseThreads = view.findViewById(R.id.btn_increase_threads);

        // Success target control
        targetSuccessText = view.findViewById(R.id.text_target_success_value);
        ImageButton btnDecreaseTarget = view.findViewById(R.id.btn_decrease_target);
        ImageButton btnIncreaseTarget = view.findViewById(R.id.btn_increase_target);

        // Update display with loaded values
        if (maxThreadsText != null) {
            maxThreadsText.setText(String.valueOf(maxThreads));
        }
        if (targetSuccessText != null) {
            targetSuccessText.setText(String.valueOf(targetSuccessCount));
        }

        // Setup click listeners
        btnDecreaseThreads.setOnClickListener(new SettingClickListener(this,0));
        btnIncreaseThreads.setOnClickListener(new SettingClickListener(this,1));
        btnDecreaseTarget.setOnClickListener(new SettingClickListener(this,2));
        btnIncreaseTarget.setOnClickListener(new SettingClickListener(this,3));

        //Engine management
        view.findViewById(R.id.text_manage_engines).setOnClickListener(new SettingClickListener(this,4));

        // 3. 分享功能
        view.findViewById(R.id.text_share_app).setOnClickListener(new SettingClickListener(this,5));

        // 4. 检查更新功能
        view.findViewById(R.id.text_check_update).setOnClickListener(new SettingClickListener(this,6));

        // 5. 隐私政策功能
        view.findViewById(R.id.text_privacy_policy).setOnClickListener(new SettingClickListener(this,7));

    }

    /**
     * Adjusts one counter by one step, then updates the field, the text view and the stored
     * preference. At a bound the value stays put and a toast names the limit: increasing 10 shows
     * the maximum toast and keeps 10; decreasing 1 shows the minimum toast and keeps 1. The value
     * is written to preferences even when it did not change.
     */
    public void adjustCounter(boolean isThread, boolean increase) {
        int currentValue;
        String key;
        int minLimit = 1;
        int maxLimit = 10;

        // isThread picks which field and preference key the shared logic below works on; false
        // means the success target.
        if (isThread) {
            currentValue = maxThreads;
            key = "max_search_threads";
        } else { // isTarget
            currentValue = targetSuccessCount;
            key = "target_success_count";
        }

        // Apply adjustment logic
        if (increase) {
            if (currentValue < maxLimit) {
                currentValue++;
            } else {
                Toast.makeText(getContext(), "已达到最大值：" + maxLimit, Toast.LENGTH_SHORT).show();
            }
        } else { // Decrease
            if (currentValue > minLimit) {
                currentValue--;
            } else {
                Toast.makeText(getContext(), "已达到最小值：" + minLimit, Toast.LENGTH_SHORT).show();
            }
        }

        // Update the correct variable and UI
        if (isThread) {
            maxThreads = currentValue;
            if (maxThreadsText != null) {
                maxThreadsText.setText(String.valueOf(currentValue));
            }
        } else { // isTarget
            targetSuccessCount = currentValue;
            if (targetSuccessText != null) {
                targetSuccessText.setText(String.valueOf(currentValue));
            }
        }

        // Save the new value to SharedPreferences
        PreferenceManager.getDefaultSharedPreferences(requireContext())
                .edit()
                .putInt(key, currentValue)
                .apply();
    }
}
