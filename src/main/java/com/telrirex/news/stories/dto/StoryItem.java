/*
 * Gson model for a story-detail response: the NewsDetailItem itself, suggested topics, a share
 * link and the ad unit ids for several placements. StoryDetailManager parses straight into it.
 */
package com.telrirex.news.stories.dto;

import com.google.gson.annotations.SerializedName;
import com.telrirex.news.topics.dto.SuggestedTopic;

import java.util.List;

public class StoryItem {

   /**
    * Has no SerializedName, so the JSON key must match the field name "newsDetail".
    */
   public NewsDetailItem newsDetail;

    @SerializedName("suggestedTopic")
    public List<SuggestedTopic> suggestedTopic;

    @SerializedName("shareLink")
    public String shareLink;

    @SerializedName("dfp_addID_first")
    public String dfp_addID_first;

    @SerializedName("dfp_addID_second")
    public String dfp_addID_second;

    @SerializedName("dfp_bottom_ad_id")
    public String dfp_bottom_ad_id;

    @SerializedName("dfp_addID_Web")
    public String dfp_addID_Web;


}
