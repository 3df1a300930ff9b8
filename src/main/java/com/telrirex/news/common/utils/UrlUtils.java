/*
 * Builds request URLs by replacing QueryParams placeholder tokens in URL templates, taken from the
 * app configuration or passed in, with either URL-encoded query text or a page number.
 */
package com.telrirex.news.common.utils;

import android.text.TextUtils;

import com.telrirex.news.common.ConfigManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils implements Constants.QueryParams {

    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    /**
     * Returns "" for null or empty input. UTF-8 support is required on every Java platform, so the
     * catch branch is not reached in practice.
     */
    public static String encode(String s) {
        String encoded = "";
        try {
            if (!TextUtils.isEmpty(s)) {
                encoded = URLEncoder.encode(s, DEFAULT_PARAMS_ENCODING);
            }
        } catch (UnsupportedEncodingException e) {
            encoded = "";
        }
        return encoded;
    }

    public static String getSearchUrl(String query) {
        String searchStr = ConfigManager.getInstance().getConfiguration().customAPI.searchUrl;
        // String.replace substitutes every occurrence of the token, not just the first.
        searchStr = searchStr.replace(SEARCH_STRING, encode(query));
        return searchStr;
    }

    public static String getSearchSuggestionUrl(String query) {
        String searchSuggestionStr = ConfigManager.getInstance().getConfiguration().customAPI.suggestionUrl;
        searchSuggestionStr = searchSuggestionStr.replace(SUGGESTION_STRING, encode(query));
        return searchSuggestionStr;
    }

    public static String getNewsFinalUrl(String url, int page) {
        // The page number is inserted unencoded: "list?p=@page" with page 2 becomes "list?p=2".
        return url.replace(PAGE, String.valueOf(page));
    }
}
