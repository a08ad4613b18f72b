package com.zalraria.magbear.model;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One page of search results. getDataArr returns null until a list is set.
 */
public class SearchResultModel {

    private int page;
    private int total;
    private java.util.List<DataModel> data_arr;

    public java.util.List<DataModel> getDataArr() { return data_arr; }
    public int getPage() { return page; }

    public void setDataArr(java.util.List<DataModel> list) { this.data_arr = list; }
    public void setPage(int page) {this.page = page;}

    /** Encapsulates a single search result item. */
    public static class DataModel {
        /**
         * Finds the first run of 40 hex digits that has no hex digit before it. What follows is
         * not checked, so a longer hex run yields its first 40 digits.
         */
        private static final Pattern INFO_HASH_PATTERN = Pattern.compile("(?<![a-fA-F0-9])([a-fA-F0-9]{40})");

        private String title;
        private String infohash;
        private String url;
        private String size;
        private String date;

        /**
         * Gson skips transient fields, so this UI flag is never read from or written to JSON.
         */
        private transient boolean isFetchingMagnet = false; // To track fetching state

        // --- Getters ---
        public String getTitle() { return title; }

        /** Generates the full magnet link if infoHash is available. */
        public String getMagnet() {
            // A null or empty hash gives null, so callers must check the link before using it.
            if (infohash != null && !infohash.isEmpty()) {
                // The title is appended without URL encoding, e.g. hash H and title "x" give
                // "magnet:?xt=urn:btih:H&dn=[...]x".
                return "magnet:?xt=urn:btih:" + infohash + "&dn=[\u78c1\u529b\u718a\u718a]" + title;
            }
            return null; // Indicates magnet is not yet available or couldn't be generated
        }

        public boolean isFetchingMagnet() {
            return isFetchingMagnet;
        }

        public String getInfohash() { return infohash; }
        public String getUrl() { return url; }
        public String getSize() { return size; }
        public String getDate() { return date; }

        // --- Setters ---
        public void setTitle(String title) { this.title = title; }

        public void setFetchingMagnet(boolean fetching) {
            isFetchingMagnet = fetching;
        }

        /**
         * Stores the value as given. Only setMagnet converts the hash to uppercase.
         */
        public void setInfohash(String infohash) {this.infohash = infohash;}

        /**
         * Accepts a full magnet link or a bare hash. Without a match the current infohash is kept,
         * and null input throws NullPointerException.
         */
        public void setMagnet(String magnetOrId) {
            // Try to extract the 40-character hex hash from the magnet link using Regex
            Matcher matcher = INFO_HASH_PATTERN.matcher(magnetOrId);
            if (matcher.find()) {
                String extractedHash = matcher.group(1);
                if (extractedHash != null) {
                    // Standardize to uppercase for consistency
                    this.infohash = extractedHash.toUpperCase();
                }
            }
        }

        public void setUrl(String url) {this.url = url;}

        public void setSize(String size) {this.size = size;}

        public void setDate(String date) {this.date = date;}

    }

}
