/*
 * Gson model of one home section: its numeric id, title, whether its children are shown, and its
 * news items.
 */
package com.telrirex.news.home.dto;

import com.google.gson.annotations.SerializedName;
import com.telrirex.news.common.dto.NewsItem;

import java.util.List;

public class NewsSection {

    @SerializedName("sectionId")
    public int sectionId;

    public String title;
    public boolean showChildren;

    public List<NewsItem> news;
}
