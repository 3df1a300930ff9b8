/*
 * Gson model for a news-list response: the items, an optional breaking-news HTML string, a bottom
 * ad unit id, a section image, a total count and a topic-viewed flag. List screens also build it
 * by hand to pass items into the detail flow.
 */
package com.telrirex.news.stories.dto;

import com.google.gson.annotations.SerializedName;
import com.telrirex.news.common.dto.NewsItem;

import java.util.List;

public class News {

    public List<NewsItem> news;

    @SerializedName("breakingNews")
    public String breakingNews;

    @SerializedName("dfp_bottom_ad_id")
    public String dfpAdId;

    public String sectionImage;

    public int totalCount;

    public boolean topicViewed;

}
