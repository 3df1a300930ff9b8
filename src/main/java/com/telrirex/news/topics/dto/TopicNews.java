/*
 * Gson target for a topic page: the topic's header data (title, description, image, follow flag,
 * follower and story counts, layout_id) together with the list of news items shown under it.
 */
package com.telrirex.news.topics.dto;

import com.google.gson.annotations.SerializedName;
import com.telrirex.news.common.dto.NewsItem;

import java.util.List;

public class TopicNews {
    @SerializedName("title")
    public String title;

    @SerializedName("topicID")
    public Long topicId;

    @SerializedName("description")
    public String description;

    @SerializedName("imageUrl")
    public String imageUrl;

    @SerializedName("follow")
    public boolean follow;

    @SerializedName("followers")
    public int followers;

    @SerializedName("stories")
    public int stories;

    @SerializedName("totalCount")
    public int totalCount;

    @SerializedName("layout_id")
    public int layout_id;

    public List<NewsItem> news;
}
