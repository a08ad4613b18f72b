/*
 * Gson type token for List<SearchEngineConfig>, so parsed configs keep their element type.
 */
package com.zalraria.magbear.service;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class AppSettings$1 extends TypeToken<List<SearchEngineConfig>> {
    public AppSettings$1() {}
}
