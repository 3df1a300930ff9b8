/*
 * Gson target for a topic-list reply: a total count plus a list of entries, each holding a title,
 * a numeric topic ID and a section page URL.
 */
package com.telrirex.news.topics.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Data transfer object to hold information of list of topic
 */
public class TopicItem {

    @SerializedName("totalCount")
    public int totalCount;

    @SerializedName("topic")
    public List<Topics> topic;

    /**
     * Declared as an inner, non-static class, so each Topics instance belongs to an enclosing
     * TopicItem instance.
     */
    public class Topics {
        @SerializedName("title")
        public String title;

        @SerializedName("topicID")
        public Long topicID;

        @SerializedName("sectionPageURL")
        public String sectionPageURL;

    }
}
