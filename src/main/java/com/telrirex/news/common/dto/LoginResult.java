/*
 * Gson model of the login response: a success flag, the server's access token, and the user's
 * name, email and image URL.
 */
package com.telrirex.news.common.dto;

import com.google.gson.annotations.SerializedName;

public class LoginResult {
	@SerializedName("success")
	public boolean success;
	@SerializedName("accessToken")
	public String accessToken; 
	@SerializedName("name")
	public String name;
	@SerializedName("emailID")
	public String email;
	@SerializedName("imageUrl")
	public String imageUrl;
}
