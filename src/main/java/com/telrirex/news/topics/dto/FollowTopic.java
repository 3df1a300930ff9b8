/*
 * Gson-filled reply to a follow or unfollow request: a success flag, a message and a follow value.
 */
package com.telrirex.news.topics.dto;

import com.google.gson.annotations.SerializedName;

public class FollowTopic {
    @SerializedName("success")
    public boolean success;
    @SerializedName("message")
    public String message;
    @SerializedName("follow")
    public String follow;
}
