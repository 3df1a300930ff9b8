/*
 * Gson model of the home feed: a list of blocks that each hold news sections, the bottom ad unit
 * id and the breaking-news text.
 */
package com.telrirex.news.home.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeNews {

    @SerializedName("home")
    public List<Section> homeNews;

    @SerializedName("dfp_bottom_ad_id")
    public String dfpAdId;

    public String breakingNews;

    public class Section {

        @SerializedName("sections")
        public List<NewsSection> newsSections;
    }
}
