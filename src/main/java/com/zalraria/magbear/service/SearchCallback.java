/*
 * Receives a search's outcome: either a parsed result page or an error message.
 */
package com.zalraria.magbear.service;

import com.zalraria.magbear.model.SearchResultModel;

public interface SearchCallback {
    void onSuccess(SearchResultModel result);
    void onError(String errorMessage);
}
