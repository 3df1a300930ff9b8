/*
 * Gson target for a topic overview screen: the topic's title, ID, description, image, follower and
 * story counts, and the current follow flag. It also holds an optional campaign block with its own
 * image, IDs and section page URL.
 */
package com.telrirex.news.topics.dto;

import com.google.gson.annotations.SerializedName;

public class TopicOverview {

    @SerializedName("title")
    public String title;

    @SerializedName("topicID")
    public long topicId;

    @SerializedName("description")
    public String description;

    @SerializedName("imageUrl")
    public String imageUrl;

    /**
     * Read as a String here, while TopicNews reads the same "followers" key as an int.
     */
    @SerializedName("followers")
    public String followers;

    @SerializedName("stories")
    public int stories;

    @SerializedName("follow")
    public boolean follow;

    @SerializedName("campaign")
    public Campaign campaign;

    /**
     * Inner, non-static class, so each Campaign belongs to the TopicOverview it was parsed into.
     */
    public class Campaign{

        @SerializedName("imageUrl")
        public String imageUrl;

        @SerializedName("campaignID")
        public int campaignID;

        @SerializedName("layoutID")
        public int layoutID;

        @SerializedName("sectionPageURL")
        public String sectionPageURL;
    }
}
