/*
 * Marker type with no members; TabStateModel stores one per tab.
 */
package com.zalraria.magbear.service;

public interface SearchEngine {
}
