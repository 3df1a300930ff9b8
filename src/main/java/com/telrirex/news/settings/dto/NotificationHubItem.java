package com.telrirex.news.settings.dto;

import com.google.gson.annotations.SerializedName;

/**
 * NotificationHubItem model class has required details needed to
 * display the notification list
 */
public class NotificationHubItem {

    //Notification description to be shown in list item
    @SerializedName("message")
    public String message;
    //Timestamp of the notification
    @SerializedName("timestamp")
    public String timeStamp;
    //Type of notification
    @SerializedName("type")
    public int type;
    //Notification id
    @SerializedName("_id")
    public String id;
    //News id to be passed on notification selected
    @SerializedName("target_uri")
    public String newsId;
    //Notification title
    @SerializedName("title")
    public String title;
    //Device type of the notification
    @SerializedName("device_type")
    public String deviceType;

}
