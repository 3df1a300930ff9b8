/*
 * Feed item that is used in three ways: Gson fills it from JSON, OrmLite stores the @DatabaseField
 * columns in a table keyed by newsID, and Parcelable carries a small subset of it between Android
 * components. Only seven fields go into a Parcel, so every other field comes back at its default
 * after a round trip.
 */
package com.telrirex.news.common.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.telrirex.news.home.ui.adapter.HomeAdapter;

@DatabaseTable
public class NewsItem extends BaseItem implements Parcelable {

    /**
     * This is the id column, so two items with the same newsID map to the same table row.
     */
    @DatabaseField(columnName = "newsID", id = true)
    public long newsID;

    @DatabaseField
    public String imageUrl;

    @DatabaseField
    public String title;

    @DatabaseField
    public long timestamp;

    @DatabaseField
    public int newsType;

    @SerializedName("sectionId")
    transient public int sectionId;

    @SerializedName("summary")
    public String summary;

    @SerializedName("identifier")
    public String identifier;

    @SerializedName("topic")
    public TopicItem topicItem;

    @SerializedName("videoUrl")
    public String videoUrl;

    /**
     * The only field with both annotations: Gson reads it from the numerOfImages key, and OrmLite
     * stores it as a column.
     */
    @SerializedName("numerOfImages")
    @DatabaseField
    public int numerOfImages;

    @SerializedName("topicID")
    public long topicId;

    public String webUrl;

    public String shareLink;

    public String adID;

    public int followers;
    public int stories;

    public boolean follow;

    /**
     * Transient fields are skipped by Gson. isViewAll starts as true and viewType as NEWS_VIEW on
     * every new instance, including instances rebuilt from a Parcel.
     */
    public transient boolean isViewAll = true;

    transient public String sectionName;

    transient public String sectionPageURL;

    public transient String detailPageName;

    transient public HomeAdapter.NewsViewType viewType = HomeAdapter.NewsViewType.NEWS_VIEW;

    public static Parcelable.Creator<NewsItem> CREATOR = new Parcelable.Creator<NewsItem>() {

        @Override
        public NewsItem[] newArray(int size) {
            return new NewsItem[size];
        }

        @Override
        public NewsItem createFromParcel(Parcel source) {
            // Starts from a fresh instance, so summary, webUrl, topicItem and every other field
            // that is not written to the Parcel keep their defaults.
            NewsItem item = new NewsItem();
            item.newsID = source.readLong();
            item.imageUrl = source.readString();
            item.title = source.readString();
            item.timestamp = source.readLong();
            item.newsType = source.readInt();
            // Read order must match writeToParcel
            item.numerOfImages = source.readInt();
            item.adID = source.readString();
            return item;
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes seven values in a fixed order that createFromParcel reads back in the same order;
        // a new field must be added at the same position in both methods.
        dest.writeLong(newsID);
        dest.writeString(imageUrl);
        dest.writeString(title);
        dest.writeLong(timestamp);
        dest.writeInt(newsType);
        dest.writeInt(numerOfImages);
        dest.writeString(adID);
    }

    /**
     * Nested topic object read from JSON; its topicID is a String, while the outer topicId field
     * is a long.
     */
    public class TopicItem {

        @SerializedName("title")
        public String topicTitle;

        @SerializedName("topicID")
        public String topicID;

        @SerializedName("sectionPageURL")
        public String topiSectionUrl;
    }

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
        return numerOfImages;
    }

}
