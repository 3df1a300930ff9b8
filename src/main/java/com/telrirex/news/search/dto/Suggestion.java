/*
 * Gson target for suggestion responses; the strings come from the JSON "suggestion" array.
 */
package com.telrirex.news.search.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Suggestion {

    @SerializedName("suggestion")
    public List<String> suggestions;
}
