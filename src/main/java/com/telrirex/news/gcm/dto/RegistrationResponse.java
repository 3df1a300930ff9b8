/*
 * Gson model of the registration server's replies: an access key, its lifetime as text, a status
 * and a registration id.
 */
package com.telrirex.news.gcm.dto;

import com.google.gson.annotations.SerializedName;

public class RegistrationResponse {

    @SerializedName("accessKey")
    public String accessKey;

    public String expiresInSeconds;

    @SerializedName("status")
    public String status;

    @SerializedName("regId")
    public String regId;

}
