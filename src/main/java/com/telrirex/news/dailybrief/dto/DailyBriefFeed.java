/*
 * Gson target for one daily brief response: the news list, the bottom ad id, the section banner
 * image URL, and totalCount, which Gson matches to a JSON key of the same name.
 */
package com.telrirex.news.dailybrief.dto;

import com.google.gson.annotations.SerializedName;
import com.telrirex.news.common.dto.NewsItem;

import java.util.List;

public class DailyBriefFeed {

    @SerializedName("news")
    public List<NewsItem> newsItems;

    @SerializedName("dfp_bottom_ad_id")
    public String adId;

    @SerializedName("sectionImage")
    public String sectionImage;

    public int totalCount;
}
