/*
 * Holds one search tab's mutable state: its fixed name and engine, the current keyword and page, a
 * loading flag, the accumulated results and a failure flag.
 */
package com.zalraria.magbear.model;

import com.zalraria.magbear.service.SearchEngine;

import java.util.ArrayList;
import java.util.List;

public class TabStateModel {
    public final String tabName;
    public final SearchEngine searchEngine;
    public String keyword = "";
    public int currentPage = 0;
    public boolean isLoading = false;
    public List<SearchResultModel.DataModel> dataList = new ArrayList<>();
    public boolean initialSearchFailed = false; // Flag for failure state

    public TabStateModel(String tabName, SearchEngine searchEngine) {
        this.tabName = tabName;
        this.searchEngine = searchEngine;
    }

    // 重置状态，用于新的搜索
    public void reset(String newKeyword) {
        this.keyword = newKeyword;
        this.currentPage = 0;
        // The list is cleared in place, so any code already holding this list reference sees it
        // empty.
        this.dataList.clear();
        this.isLoading = false;
    }
}
