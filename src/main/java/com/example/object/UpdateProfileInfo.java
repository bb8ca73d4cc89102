/*
 * Gson target for a profile-update reply: status code, message, a secret token and the user's
 * updated account, profile, device and sign-in fields.
 */
package com.example.object;

import com.google.gson.annotations.SerializedName;

public class UpdateProfileInfo {

	@SerializedName("status_code")
	public int StatusCode;
	/**
	 * Among these classes, only this reply maps the secret_token key.
	 */
	@SerializedName("secret_token")
	public String SecretToken;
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
	/**
	 * m_no maps to Phone_num here, to Phone in LoginInfo and to mNo in UsersDetails.
	 */
	@SerializedName("m_no")
	public String Phone_num;
	@SerializedName("location")
	public String Location;
	@SerializedName("user_token")
	public String UserToken;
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
	@SerializedName("password")
	public String Password;
	@SerializedName("is_active")
	public String IsActive;

}
