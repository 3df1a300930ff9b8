/*
 * Gson model for the reply to an entry form upload.
 */
package com.telrirex.news.contribute.dto;

import com.google.gson.annotations.SerializedName;

public class FormUploadResponse {
    @SerializedName("success")
    public boolean success;

    @SerializedName("message")
    public String message;
}
