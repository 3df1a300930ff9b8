package com.telrirex.news.settings.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model class for Notification Nodes for subscribe/unsubscribe after calling API
 */
public class NotificationSubscribedNodes {

    @SerializedName("status")
    public String status;
    /**
     * Maps the "allNodes" key; null when the response omits it.
     */
    @SerializedName("allNodes")
    public List<String> allAvailableNodes;
    @SerializedName("userNodes")
    public List<String> userSubscribedNodes;

}
