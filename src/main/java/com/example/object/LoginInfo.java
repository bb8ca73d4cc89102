/*
 * Gson target for a login reply: a status code and message plus the signed-in user's account,
 * profile, device and sign-in details, each field bound to a snake_case JSON key.
 */
package com.example.object;

import com.google.gson.annotations.SerializedName;

public class LoginInfo {

	@SerializedName("status_code")
	public int StatusCode;
	@SerializedName("msg")
	public String msg;
	@SerializedName("email")
	public String Email;
	@SerializedName("profile_pic")
	public String ProfilePic;
	@SerializedName("user_id")
	public String UserId;
	@SerializedName("first_name")
	public String FirstName;
	@SerializedName("last_name")
	public String LastName;
	@SerializedName("display_name")
	public String DisplayName;
	@SerializedName("gender")
	public String Gender;

	@SerializedName("location")
	public String Location;
	/**
	 * The JSON key m_no lands in Phone.
	 */
	@SerializedName("m_no")
	public String Phone;
	@SerializedName("user_token")
	public String UserToken;
	/**
	 * last_update is kept as a String here, while the chat-list classes read the same key as a
	 * long.
	 */
	@SerializedName("last_update")
	public String Last_update;
	@SerializedName("device_type")
	public String DeviceType;
	@SerializedName("device_id")
	public String DeviceId;
	@SerializedName("device_token")
	public String DeviceToken;
	@SerializedName("thirdparty_id")
	public String ThirdPartyId;

	@SerializedName("login_through")
	public String Login_through;
	@SerializedName("dob")
	public String DOB;
	@SerializedName("is_active")
	public String IsActive;
	@SerializedName("password")
	public String Password;
	/**
	 * is_new_user is kept as a String, not a boolean, so any check on it must compare its text.
	 */
	@SerializedName("is_new_user")
	public String Is_new_user;

}
