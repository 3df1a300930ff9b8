/*
 * Story-detail model that Gson reads from JSON and ORMLite persists. Besides the ID, only the
 * title, image URL, timestamp and type are stored as columns, so shortName, description, author,
 * summary and related news live only on the parsed object. It implements BaseItem so that
 * favorites screens can handle stories the same way as other item kinds.
 */
package com.telrirex.news.stories.dto;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.telrirex.news.common.dto.BaseItem;

import java.util.List;

@DatabaseTable
public class NewsDetailItem  extends BaseItem{

    /**
     * As the table's id, newsID is the primary key, so the table holds at most one row per story
     * ID.
     */
    @DatabaseField(columnName = "newsID", id = true)
    @SerializedName("newsID")
    public long newsID;

    @SerializedName("shortName")
    public String shortName;

    @DatabaseField
    @SerializedName("title")
    public String title;

    @DatabaseField
    @SerializedName("imageUrl")
    public String imageUrl;

    @DatabaseField
    @SerializedName("timestamp")
    public long timestamp;

    /**
     * Has no SerializedName, so Gson matches it by the field name "newsType"; it is also stored as
     * a column.
     */
    @DatabaseField
    public int newsType;

    @SerializedName("identifier")
    public String identifier;

    @SerializedName("description")
    public String description;

    @SerializedName("author")
    public String author;

    @SerializedName("summary")
    public String summary;


    @SerializedName("relatedNews")
    public List<ReleatedNews> relatedNews;

    @Override
    public long getNewsId() {
        return newsID;
    }

    @Override
    public String getNewsTitle() {
        return title;
    }

    @Override
    public long getNewsTimeStamp() {
        return timestamp;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int getNumberOfImage() {
        // A story always reports zero images.
        return 0;
    }

    @Override
    public int getNewsType() {
        return newsType;
    }

    /**
     * One related story as sent in relatedNews: its ID, type, title, image, timestamp and an ad
     * id. It is read from JSON only and never stored in the table.
     */
    public class ReleatedNews{
        @SerializedName("adID")
        public String adID;

        @SerializedName("newsID")
        public long newsID;

        @SerializedName("timestamp")
        public long timestamp;

        @SerializedName("newsType")
        public int newsType;

        @SerializedName("imageUrl")
        public String imageUrl;

        @SerializedName("title")
        public String title;




    }
}
