/*
 * Request body for device registration: the push token, device type, and GMT start and end of the
 * notification window.
 */
package com.telrirex.news.gcm.dto;

public class UserRegistrationRequest {
    public String device_token;
    public String device_type;
    public String startTime;
    public String endTime;
}
