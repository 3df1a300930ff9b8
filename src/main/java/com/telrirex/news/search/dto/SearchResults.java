/*
 * Gson target for a search response; the results come from the JSON "news" array, next to
 * totalCount.
 */
package com.telrirex.news.search.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResults {

    public String dfp_bottom_ad_id;

    @SerializedName("news")
    public List<SearchResultItem> mSearchResults;

    public int totalCount;
}
