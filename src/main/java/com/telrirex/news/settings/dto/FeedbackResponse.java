package com.telrirex.news.settings.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for Feedback response after calling API
 */
public class FeedbackResponse {

    /**
     * Kept as a String, not a boolean, since it holds whatever the "success" key carries.
     */
    @SerializedName("success")
    public String isSuccess;
    @SerializedName("message")
    public String message;

}
