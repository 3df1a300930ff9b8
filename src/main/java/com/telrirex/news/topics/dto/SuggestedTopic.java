/*
 * Describes a suggested topic that Gson fills from JSON and ORMLite stores as a table row keyed by
 * topicID. Only title and topicID are columns, so sectionPageURL and the follow flag exist only on
 * the in-memory object.
 */
package com.telrirex.news.topics.dto;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class SuggestedTopic {

    @SerializedName("title")
    @DatabaseField
    public String title;

    @SerializedName("topicID")
    @DatabaseField(id = true, columnName = "topicID")
    public Long topicID;

    @SerializedName("sectionPageURL")
    public String sectionPageURL;

    /**
     * Not a database column, so it is never stored and reads back as false on every object loaded
     * from the table.
     */
    public boolean isUserFollowingTopic = false;
}
