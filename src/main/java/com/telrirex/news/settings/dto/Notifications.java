package com.telrirex.news.settings.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model class for notification response after calling API
 */
public class Notifications {

    @SerializedName("status")
    public String status;
    /**
     * Maps "latestNotification" in the singular; renaming this key breaks parsing silently,
     * leaving the list null.
     */
    @SerializedName("latestNotification")
    public List<NotificationHubItem> latestNotifications;

}
