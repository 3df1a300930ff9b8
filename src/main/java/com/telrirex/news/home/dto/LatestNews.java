/*
 * Gson model of a feed whose "Latest" key holds a list of news items.
 */
package com.telrirex.news.home.dto;

import com.google.gson.annotations.SerializedName;
import com.telrirex.news.common.dto.NewsItem;

import java.util.List;

public class LatestNews {

    @SerializedName("Latest")
    public List<NewsItem> latestNews;
}
