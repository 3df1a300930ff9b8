/*
 * Request body for the access-key call; Gson uses the field names as the JSON keys.
 */
package com.telrirex.news.gcm.dto;

public class AccessKeyRequest {

    public String user_name;
    public String password;
}
