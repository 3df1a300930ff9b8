/*
 * Request body for removing a registration, carrying only the registration id.
 */
package com.telrirex.news.gcm.dto;

public class UnRegistrationRequest {

    public String regId;
}
