/*
 * Gson model for one input of a dynamic entry form: its id, type, label, limits, default value or
 * choices, and the file extension accepted for uploads.
 */
package com.telrirex.news.contribute.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Content {
        @SerializedName("inputID")
        public int inputID;

        @SerializedName("maxLength")
        public int maxLength;

        @SerializedName("title")
        public String title;

        @SerializedName("inputType")
        public String inputType;

        @SerializedName("required")
        public boolean required;

        @SerializedName("placeHolder")
        public String placeHolder;

        @SerializedName("value")
        public String value;

        /**
         * Holds the list of options, alongside the single value field.
         */
        @SerializedName("values")
        public List<String> values;

        @SerializedName("fileExtension")
        public String fileExtension;
    }
