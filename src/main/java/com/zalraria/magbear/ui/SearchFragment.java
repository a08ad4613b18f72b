/*
 * One result tab of the multi-engine search: a RecyclerView page showing the results held in its
 * TabStateModel. tabState is a public field set from outside; when it is null at view creation,
 * the page starts with an empty list and no engine. onCreateView builds a SearchResultAdapter over
 * tabState.dataList and hands it the tab's SearchEngine2. It adds a NextPageScrollListener bound
 * to this fragment, and when the state already holds results it calls notifyParentSearchMain to
 * post an ActionRunnable to the parent SearchMainFragment.
 */
package com.zalraria.magbear.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalraria.magbear.R;
import com.zalraria.magbear.model.TabStateModel;
import com.zalraria.magbear.service.SearchEngine2;

import app.callbacks.ActionRunnable;
import app.listeners.NextPageScrollListener;

import app.search2.SearchResultAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {

    public static final int DEFAULT_REQUEST_CODE = 0;
    public RecyclerView resultList;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 引擎特定的状态数据模型
    public TabStateModel tabState;

    // 引擎特定的结果适配器
    public SearchResultAdapter resultAdapter;

    /**
     * 通过 View.post() 把 ActionRunnable 投递给父容器 SearchMainFragment。
     */
    public void notifyParentSearchMain() {
        // 如果 tabState 还没初始化，直接返回，避免空指针。
        if (tabState == null) {
            return;
        }

        Fragment parent = getParentFragment();
        View fragmentRootView = getView();

        // Only a SearchMainFragment parent is notified, and only while this fragment has a root
        // view to post through. Posting defers the ActionRunnable, which receives both fragments,
        // to the UI thread's queue.
        if (parent instanceof SearchMainFragment && fragmentRootView != null) {
            // 投递到 UI 线程执行
            fragmentRootView.post(new ActionRunnable(6, this, (SearchMainFragment) parent));

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 加载 R.layout.fragment_search_results
        View view = inflater.inflate(R.layout.fragment_search_results, container, false);

        resultList = view.findViewById(R.id.recycler_view_fragment);
        resultList.setLayoutManager(new LinearLayoutManager(getContext()));

        // tabState 为 null 时使用空列表创建 adapter
        List initialData = (tabState != null) ? tabState.dataList : new ArrayList<>();
        resultAdapter = new SearchResultAdapter(initialData);
        resultList.setAdapter(resultAdapter);

        // 将引擎实例传递给适配器
        if (tabState != null && tabState.searchEngine instanceof SearchEngine2) {
            resultAdapter.searchEngine = (SearchEngine2) tabState.searchEngine;
        }

        // 设置滚动监听
        resultList.addOnScrollListener(new NextPageScrollListener(1, this));


        // 如果状态中已有数据，通知父容器
        if (tabState != null && !tabState.dataList.isEmpty()) {
            notifyParentSearchMain();
        }

        return view;
    }

}
