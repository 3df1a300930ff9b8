/*
 * Holds one video's detail as parsed from JSON by Gson and, for the fields marked DatabaseField,
 * as stored in an ORMLite table keyed by newsID. Fields without DatabaseField, such as videoUrl,
 * the ad id, the share link and relatedNews, are not persisted. The BaseItem getters expose the
 * id, time, title, image and type to shared code.
 */
package com.telrirex.news.video.dto;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.telrirex.news.common.dto.BaseItem;
import com.telrirex.news.common.dto.NewsItem;

import java.util.List;

/**
 * To hold the video item for detail screen
 */
@DatabaseTable
public class VideoItem extends BaseItem {
    @SerializedName("shortName")
    public String shortName;

    @DatabaseField
    public String imageUrl;

    @SerializedName("videoUrl")
    public String videoUrl;

    @SerializedName("dfp_bottom_ad_id")
    public String dfpAdId;

    /**
     * newsID is both the JSON key and the table's primary key column, so two items with the same
     * newsID map to one row.
     */
    @SerializedName("newsID")
    @DatabaseField(columnName = "newsID", id = true)
    public long newsID;

    @SerializedName("timestamp")
    @DatabaseField
    public long timestamp;

    @SerializedName("title")
    @DatabaseField
    public String title;

    @SerializedName("identifier")
    public String identifier;

    @DatabaseField
    public int newsType;

    @SerializedName("shareLink")
    public String shareLink;

    @SerializedName("relatedNews")
    public List<NewsItem> relatedNews;

    @Override
    public int getNewsType() {
        return newsType;
    }

    @Override
    public long getNewsId() {
        return newsID;
    }

    @Override
    public long getNewsTimeStamp() {
        return timestamp;
    }

    @Override
    public String getNewsTitle() {
        return title;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int getNumberOfImage() {
        // Always 0, since a video item has no image count.
        return 0;
    }
}
