/*
 * Runs a keyword search across all enabled engines with bounded concurrency and shows each
 * engine's results as a tab. startSearch reloads the thread and target settings, rebuilds the
 * SearchEngine2 list from AppSettings, and resets counters and tab state. It then shuffles the
 * engines into pendingQueue and calls launchNextEngine up to maxThreads times. Each launch moves
 * an engine into inProgressEngines and starts its search with a RequestCallbacks bound to this
 * fragment. handleFailure and an empty queue both lead to checkSearchCompletion, which runs a
 * SearchStatusTask on the UI thread. setGlobalLoading and setStatusText keep the progress bar,
 * inputs and status line in step. uploadInfohashes gathers result hashes for an optional upload
 * through NetworkHolder.
 */
package com.zalraria.magbear.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import app.callbacks.RequestCallbacks;
import app.pager.PageSelectedCallback;
import app.pager.PositionRunnable;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.zalraria.magbear.R;
import com.zalraria.magbear.model.SearchResultModel;
import com.zalraria.magbear.model.TabStateModel;
import com.zalraria.magbear.service.SearchEngineConfig;
import com.zalraria.magbear.service.AppSettings;
import com.zalraria.magbear.service.SearchEngine;
import com.zalraria.magbear.service.SearchEngine2;

import net.jalvovia.NetworkHolder;

import app.search.SearchEditorActionListener;
import app.search.SearchStatusTask;
import app.search.TabPagerAdapter;
import app.search.TabConfigurator;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import app.tabs.TabSelectedListener;

import app.listeners.ItemClickListener;

public class SearchMainFragment extends Fragment {

    public static final int DEFAULT_REQUEST_CODE = 0;
    public EditText keywordInput;
    public ImageButton searchButton;
    public TextView statusText;
    public ProgressBar progressBar;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public TabLayoutMediator tabMediator;
    public TabPagerAdapter tabPagerAdapter;

    // Orchestration State Variables
    public ArrayList tabStates;
    /**
     * Rebuilt from the enabled configurations on every startSearch; holds only SearchEngine2
     * instances, which launchNextEngine relies on when it casts.
     */
    public final ArrayList engines = new ArrayList<>();

    // Concurrency State Variables
    public int maxThreads; // Max concurrency
    /**
     * Engines not yet launched, in shuffled order; poll returning null is what makes
     * launchNextEngine ask for a completion check.
     */
    public final ConcurrentLinkedQueue pendingQueue = new ConcurrentLinkedQueue<>();
    /**
     * Engines launched for the current search; launchNextEngine compares its size with maxThreads
     * to cap concurrency, and startSearch empties it.
     */
    public final Set inProgressEngines = Collections.synchronizedSet(new HashSet<>());
    /**
     * Reset to 0 for each search; launchNextEngine launches nothing more once it reaches
     * launchLimit.
     */
    public final AtomicInteger successCount = new AtomicInteger(0);

    public int targetSuccessCount;
    /**
     * Smaller of the target and the engine count, e.g. target 5 with 3 enabled engines gives 3.
     */
    public int launchLimit;

    /**
     * Changed only through setGlobalLoading; while true, startSearch returns before starting
     * another search and setStatusText leaves the progress bar alone.
     */
    public boolean isGlobalLoading = false;
    private final Map paginationState = new HashMap<>();
    public String keyword = "";
    // 用于在内存中存储已上传的 Infohash 集合，防止重复。
    public final HashSet uploadedInfohashes = new HashSet<>();
    public NetworkHolder apiClient;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Created on attach; uploadInfohashBatch builds a new one if it is found null.
        apiClient = new NetworkHolder();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载布局
        View view = inflater.inflate(R.layout.fragment_search_main, container, false);

        // 初始化视图组件
        keywordInput = view.findViewById(R.id.edit_text_keyword);
        searchButton = view.findViewById(R.id.button_search);
        statusText = view.findViewById(R.id.text_view_status);
        progressBar = view.findViewById(R.id.progress_bar_loading);
        tabLayout = view.findViewById(R.id.tab_layout_engines);
        viewPager = view.findViewById(R.id.view_pager_engines);

        // 隐藏 Tabs 和 ViewPager
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);

        // Created only when missing, so tab states kept on this instance survive a view rebuild
        // and feed the new pager adapter.
        if (tabStates == null) {
            tabStates = new ArrayList<>();
        }

        // 初始化新的 Pager Adapter
        tabPagerAdapter = new TabPagerAdapter(this, tabStates);
        viewPager.setAdapter(tabPagerAdapter);
        viewPager.setOffscreenPageLimit(1); // 预加载左右两侧的引擎，加速页面切换

        // 重新连接 Mediator
        if (tabMediator != null) {
            tabMediator.detach();
            tabMediator = null;
        }
        tabMediator = new TabLayoutMediator(tabLayout, viewPager, new TabConfigurator(this, 0));

        // 绑定搜索点击事件
        searchButton.setOnClickListener(new ItemClickListener(5, this));

        // 绑定键盘回车键搜索
        keywordInput.setOnEditorActionListener(new SearchEditorActionListener(this));

        // 初始状态
        statusText.setText("请输入关键词开始搜索");

        Log.d("@@SearchMain", "INIT_TAB: Starting initialization.");

        // 添加 TabLayout 监听器
        if (tabLayout != null && viewPager != null) {
            // Tab selection and page changes are both reported back to this fragment, so either
            // the tab strip or a swipe can drive the status line.
            tabLayout.addOnTabSelectedListener(new TabSelectedListener(1, this));

            // 添加 ViewPager 页面切换回调
            viewPager.registerOnPageChangeCallback(new PageSelectedCallback(2, this));

        } else {
            Log.e("@@SearchMain", "INIT_TAB: UI components are null, aborting.");
        }


        return view;
    }

    // --- Search Flow Methods ---

    /**
     * 根据指定 Tab 的状态更新中心状态文本。
     */
    public void updateStatusForTab(int position) {
        // Out-of-range positions are ignored, e.g. position 3 with 3 tabs returns without touching
        // the status.
        if (position < 0 || position >= tabStates.size()) return;

        if (tabStates != null && position >= 0 && position < tabStates.size()) {
            TabStateModel state = (TabStateModel) tabStates.get(position);

            String newStatus;
            // Checked in order: loading, then empty with a keyword (no results), then empty
            // without one (the initial prompt), else a summary. currentPage is zero-based and
            // shown plus one, so page 0 reads as page 1.
            if (state.isLoading) {
                // 状态文字：永远显示正在加载状态
                newStatus = "正在加载 " + state.tabName + " 第 " + (state.currentPage + 1) + " 页...";
            } else if (state.dataList.isEmpty() && !state.keyword.isEmpty()) {
                // 状态文字：搜索无结果
                newStatus = state.tabName + " 未找到结果";
            } else if (state.dataList.isEmpty() && state.keyword.isEmpty()) {
                // 初始状态
                newStatus = "请输入关键词开始搜索";
            } else {
                // 状态文字：显示当前结果信息
                newStatus = String.format("当前引擎: %s | 总结果: %d 条 | 页码: %d",
                        state.tabName,
                        state.dataList.size(),
                        state.currentPage + 1);
            }
            setStatusText(newStatus);
            // 同步 ViewPager 的当前页

            // 检查 ViewPager 当前显示的页面是否和要更新状态的 Tab 相同，
            // 如果不同，则强制切换过去。
            if (viewPager.getCurrentItem() != position) {
                // 使用 post 确保在 UI 线程中执行
                viewPager.post(new PositionRunnable(position, 2, this));
            }
            setStatusText(newStatus);
        }else{
            setStatusText("请重新搜索");
        }

    }


    // --- Search Flow Methods ---

    /**
     * 启动全局搜索流程。
     * 所有已启用的引擎配置都参与搜索。
     */
    public void startSearch() {
        // Re-read configuration immediately before starting.
        if (getContext() != null) {
            Context context1 = getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context1);
            // Same keys and defaults as SettingFragment, which changes them in steps of one
            // between 1 and 10.
            maxThreads = prefs.getInt("max_search_threads", 10);
            targetSuccessCount = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("target_success_count", 5);
            Log.d("@@SearchMain", "Settings reloaded on click: Threads=" + maxThreads + ", Target=" + targetSuccessCount);
        }

        // 0. Reload engines in case new ones were added in settings
        engines.clear(); // 清空旧列表
        ArrayList allTempConfigs = new ArrayList<>();
        Context context = getContext();


        if (context == null) {
            Log.e("Fragment", "Context is null, cannot read assets.");
        } else {
            List<SearchEngineConfig> allConfigs = AppSettings.loadConfigs(getContext());


            if (allConfigs != null && !allConfigs.isEmpty()) {
                for (SearchEngineConfig config : allConfigs) {

                    // An engine must pass two checks: the config's own state, then the stored flag
                    // from isEngineEnabled with that state as fallback.
                    if (!config.state){
                        continue;
                    }
                    // 确保配置有效（至少有名称）
                    if (config.name != null && !config.name.isEmpty()) {
                        // 从 AppSettings 检查引擎的启用状态
                        boolean isEnabled = AppSettings.isEngineEnabled(context, config.name, config.state);
                        if (isEnabled) {
                            if (config.name != null && !config.name.isEmpty()) {
                                // 重新序列化成 JSON 字符串
                                Gson gson = new Gson();
                                Class configClass = config.getClass();
                                StringWriter configWriter = new StringWriter();
                                try {
                                    gson.toJson(config, configClass, gson.newJsonWriter(configWriter));
                                } catch (IOException e) {
                                    throw new JsonIOException(e);
                                }
                                String engineJson = configWriter.toString();

                                // 创建 SearchEngine2 实例
                                SearchEngine2 newEngine = new SearchEngine2(engineJson);

                                engines.add(newEngine);
                                Log.i("Fragment", "Successfully loaded enabled engine: " + newEngine.config.name);
                                continue;
                            }
                        }
                        Log.d("Fragment", "Skipping disabled engine: " + config.name);
                    }
                }}

        }

        // ---------------------------- Start Search Checks ----------------------------
        Log.d("@@SearchMain", "Engines reloaded on click. Available count: " + engines.size());
        // The engine list above is rebuilt even while a search is running; this guard then stops
        // the click from starting a second search.
        if (isGlobalLoading) return;

        String rawKeyword = keywordInput.getText().toString().trim();
        // A blank or whitespace-only keyword shows a toast and leaves all search state untouched.
        if (rawKeyword.isEmpty()) {
            Toast.makeText(getContext(), "请输入搜索关键词", Toast.LENGTH_SHORT).show();
            return;
        }

        int availableEngines = engines.size();
        if (availableEngines == 0) {
            Log.e("@@SearchMain", "没有配置任何搜索引擎！");
            setGlobalLoading(false);
            setStatusText("错误：未配置搜索引擎。");
            return;
        }

        // Reset state and setup new search
        launchLimit = Math.min(targetSuccessCount, availableEngines); // Calculate limit based on new target

        // Add info message if target exceeds available engines
        if (targetSuccessCount > launchLimit && getContext() != null) {
            Toast.makeText(getContext(), "目标数(" + targetSuccessCount + ") > 可用引擎数(" + availableEngines + ")，将最多搜索 " + launchLimit + " 个。", Toast.LENGTH_LONG).show();
        }

        // Hide keyboard
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
        }

        // Transition to search state
        setGlobalLoading(true);
        setStatusText("正在准备搜索引擎...");

        // 1. Update Keyword and State
        keyword = rawKeyword;

        // Reset all concurrency counters/queues
        successCount.set(0);
        pendingQueue.clear(); // Use pendingQueue
        inProgressEngines.clear(); // Use inProgressEngines

        // 2. Clear existing state and UI
        tabStates = new ArrayList<>();
        tabPagerAdapter = new TabPagerAdapter(this, tabStates);
        viewPager.setAdapter(tabPagerAdapter);
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        tabLayout.removeAllTabs();


        // 4. Determine Engines to Launch (Randomly shuffled queue)
        // 注意：现在使用从 AppSettings 动态加载的 'engines' 列表
        ArrayList shuffledEngines = new ArrayList<>(engines); // Use 'engines' list
        // Shuffling randomizes which engines run first, which matters when launchLimit stops
        // launches before the queue is drained.
        Collections.shuffle(shuffledEngines); // Shuffle to randomize search order
        pendingQueue.addAll(shuffledEngines); // Add all available engines to the queue

        Log.d("@@SearchMain", "GLOBAL_SEARCH_START: Keyword='" + keyword + "'. Total engines in queue: " + pendingQueue.size());
        setStatusText("正在启动第一批搜索 (0/" + launchLimit + ")...");

        // 5. Launch initial batch up to maxThreads
        for (int i = 0; i < maxThreads; i++) {
            launchNextEngine();
        }
    }

    /**
     * Helper method to launch one engine from the queue.
     */
    public void launchNextEngine() {
        // Condition 1: Target reached?
        if (successCount.get() >= launchLimit) {
            Log.d("@@SearchMain", "LAUNCH_NEXT: 目标达成 ");
            return;
        }
        // Condition 2: Concurrency limit reached?
        if (inProgressEngines.size() >= maxThreads) {
            Log.d("@@SearchMain", "LAUNCH_NEXT: 并发已满 ");
            return;
        }
        // Condition 3: Next engine exists in queue?
        SearchEngine nextEngine = (SearchEngine) pendingQueue.poll(); // Use pendingQueue
        if (nextEngine == null) {
            // Queue is empty, wait for current threads to finish or check completion.
            Log.d("@@SearchMain", "LAUNCH_NEXT: Queue is empty. In-progress count: " + inProgressEngines.size());
            checkSearchCompletion();
            return;
        }

        // Safe only because engines, the queue's source, holds nothing but SearchEngine2
        // instances.
        SearchEngine2 engine = (SearchEngine2) nextEngine;
        String currentName = engine.config.name;
        int  queueSize = pendingQueue.size();
        // Plus one counts the engine about to be added; used only in the log line.
        int currentInProgress = inProgressEngines.size() + 1;

        // --- LAUNCH SEARCH ---
        Log.d("@@SearchMain", "LAUNCH_NEXT: Launching search for '" + currentName + "'. Queue size: " + queueSize + ", In-progress: " + currentInProgress);

        // Added before the search call, so the concurrency check counts this engine at once.
        inProgressEngines.add(nextEngine); // Add to set

        // Starts at page 1; the RequestCallbacks carries this fragment and the engine so results
        // can be tied back to their source.
        engine.searchWithFallbackReset(keyword, 1, new RequestCallbacks(this, nextEngine, 18));
    }


    /**
     * Helper method for tracking search failures.
     */
    public static void handleFailure(SearchMainFragment parent, SearchEngine engine, String reason) {

        SearchEngine2 failedEngine = (SearchEngine2) engine;
        String name = failedEngine.config.name;
        Log.w("@@SearchMain", "HANDLE_FAILURE: Engine '" + name + "' FAILED. Reason: " + reason + ". In-progress count: " + parent.inProgressEngines.size());
        // Do NOT increment success count
        // Do NOT launch next engine here
        parent.checkSearchCompletion();
    }

    /**
     * 检查是否所有启动的线程都已完成。
     */
    public void checkSearchCompletion() {

        // --- DEBUG LOG ---
        boolean isAdded = isAdded();
        boolean activityNotNull = (getActivity() != null);
        Log.d("@@SearchMain", "checkSearchCompletion isAdded()=" + isAdded + " getActivity() != null?" + activityNotNull + " isGlobalLoading::" + isGlobalLoading);
        // --- END DEBUG LOG ---

        // 在 UI 线程上执行完成检查
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new SearchStatusTask(this,0));
        }
    }

    /**
     * 设置全局加载状态，并同步进度条与输入控件。
     */
    public void setGlobalLoading(boolean loading) {
        // Stored first so that setStatusText, which reads the flag, sees the new mode.
        this.isGlobalLoading = loading;

        // 1. 控制大的 ProgressBar (Spin-loader)
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE); // 加载时显示
        }

        // 2. 控制 UI 组件的启用/禁用
        if (searchButton != null) {
            searchButton.setEnabled(!loading);
        }
        if (keywordInput != null) {
            keywordInput.setEnabled(!loading);
        }
    }


    /**
     * 设置主状态文本。
     */
    public void setStatusText(String text) {
        if (statusText != null) statusText.setText(text);

        // 仅在全局加载（isGlobalLoading）为 false 时，
        // 且如果当前有任何 Tab 正在加载，则显示 ProgressBar。

        if (!isGlobalLoading) {
            boolean anyTabLoading = false;
            for (Object stateObj : tabStates) {
                if (((TabStateModel) stateObj).isLoading) {
                    anyTabLoading = true;
                    break;
                }
            }
            // 强制更新 ProgressBar 的可见性
            if (progressBar != null) {
                progressBar.setVisibility(anyTabLoading ? View.VISIBLE : View.GONE);
            }
        }

    }

    /**
     * 上传已查询到的 infohash。
     */

    public void uploadInfohashes(){

        // Check the upload switch
        if (!AppSettings.infohashUploadEnabled) {
            Log.d("@@SearchMain", "Infohash upload: disabled by AppSettings.");
            return;
        }
        ArrayList allInfohashes = new ArrayList<>();
        // 这是一个简单的去重方法，以确保只上传唯一的哈希
        HashSet uniqueInfohashes = new HashSet<>();

        // With no tab states, an empty list is passed on and the batch returns at its empty check.
        if (tabStates != null) {
            int totalResults=0;
            for (Object stateObj : tabStates) {
                TabStateModel state = (TabStateModel) stateObj;

                List dataModels = state.dataList;

                if (dataModels != null) {
                    for (Object modelObj : dataModels) {
                        SearchResultModel.DataModel item = (SearchResultModel.DataModel) modelObj;

                        String hash = item.getInfohash();
                        if (hash != null && !hash.isEmpty()) {
                            totalResults++;
                            uniqueInfohashes.add(hash.toUpperCase(Locale.ROOT));

                        }
                    }
                }
            }
            // 将 Set 中的唯一值转移到最终的上传列表中
            allInfohashes = new ArrayList<String>(uniqueInfohashes);
            Log.d("@@SearchMain","遍历了"+totalResults+"个，最终去重复后:"+allInfohashes.size());
        }

        // 执行上传（使用内存中的 allInfohashes 列表）
        uploadInfohashBatch(allInfohashes);
    }

    /**
     * 上传一批 infohash 到服务端。
     */
    public void uploadInfohashBatch(ArrayList infohashes) {
        // 检查上传开关
        if (!AppSettings.infohashUploadEnabled) {
            Log.d("@@SearchMain", "Upload Infohash: disabled by AppSettings.");
            return;
        }
        // --- 去重逻辑 ---

        // 1. Convert all incoming hashes to uppercase for uniform comparison/storage
        List<String> uppercaseHashes = new ArrayList<>();
        for (Object hashObj : infohashes) {
            String hash = (String) hashObj;
            if (hash != null && !hash.isEmpty()) {
                uppercaseHashes.add(hash.toUpperCase(Locale.ROOT));
            }
        }

        // 2. Filter out hashes that are already in the memory set
        List<String> newInfohashes = new ArrayList<>();

        // Only hashes missing from uploadedInfohashes are kept; repeats within the batch itself
        // are not removed here.
        for (String uppercaseHash : uppercaseHashes) {
            if (!uploadedInfohashes.contains(uppercaseHash)) {
                newInfohashes.add(uppercaseHash);
                // 注意：这里不添加到 Set。
            }
        }

        // 3. Stop if the filtered list is empty (either all were uploaded or list was empty)
        if (newInfohashes.isEmpty()) {
            Log.d("@@SearchMain", "Upload Infohash: All hashes in this batch have already been uploaded or are invalid. Skipping API call.");
            return;
        }
        Log.d("@@SearchMain", "Upload Infohash: Attempting to upload " + newInfohashes.size() + " NEW unique infohashes.");
        if (apiClient==null){
            apiClient =new NetworkHolder();
        }


        NetworkHolder finalApiClient = apiClient;
        // Carries the hashes being sent; it is later wrapped together with the NetworkHolder to
        // build the response callback.
        RequestCallbacks callback = new RequestCallbacks(this, newInfohashes, 19);

        // 构建请求体：{cmd, data: {infohash_arr, device_id}}
        Gson gson = finalApiClient.gson;
        Class listClass = newInfohashes.getClass();
        // A List serializes to a JsonArray; anything else throws before a request is built.
        JsonElement element = gson.toJsonTree(newInfohashes, listClass);
        if (!(element instanceof JsonArray)) {
            throw new IllegalStateException("Not a JSON Array: " + element);
        }
        JsonArray infohashArray = (JsonArray) element;
        JsonObject data = new JsonObject();
        data.add("infohash_arr", infohashArray);
        data.addProperty("device_id", NetworkHolder.deviceId);
        // Request shape: {"cmd":"uploadInfohash","data":{"infohash_arr":[...],"device_id":...}}.
        JsonObject request = new JsonObject();
        request.addProperty("cmd", "uploadInfohash");
        request.add("data", data);
        StringWriter writer = new StringWriter();
        try {
            gson.toJson(request, gson.newJsonWriter(writer));
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
        String body = writer.toString();
        Log.d("@@ApiClient", "Upload Request URL: http://api.service.example:3331/app, Infohash Count: " + newInfohashes.size());
        RequestCallbacks responseCallback = new RequestCallbacks(finalApiClient, callback, 17);
        // Sends the JSON body through the holder's client, with responseCallback handling the
        // reply.
        finalApiClient.apiClient.postJson(body, responseCallback);

    }
}
