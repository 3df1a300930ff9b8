/*
 * Gson model of the downloaded entry form: a list of typed sections, each holding its Content
 * inputs.
 */
package com.telrirex.news.contribute.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EntryForm {
    @SerializedName("formData")
    public List<FormData> formData;

    public class FormData {
        @SerializedName("type")
        public int type;

        @SerializedName("content")
        public List<Content> content;

    }
}
