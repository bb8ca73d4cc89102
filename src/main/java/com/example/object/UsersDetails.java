/*
 * Holds one user's account, profile, device and sign-in fields, binding snake_case JSON keys to
 * camelCase Java names, so Gson can fill it from JSON or write it back out.
 */
package com.example.object;

import com.google.gson.annotations.SerializedName;

public class UsersDetails {

	@SerializedName("user_id")
	public String userId;
	@SerializedName("email")
	public String email;
	@SerializedName("user_token")
	public String userToken;
	@SerializedName("first_name")
	public String firstName;
	@SerializedName("last_name")
	public String lastName;
	@SerializedName("display_name")
	public String displayName;
	@SerializedName("password")
	public String password;
	@SerializedName("location")
	public String location;
	@SerializedName("gender")
	public String gender;
	/**
	 * age is kept as text, not a number.
	 */
	@SerializedName("age")
	public String age;
	@SerializedName("profile_pic")
	public String profilePic;
	@SerializedName("m_no")
	public String mNo;
	@SerializedName("dob")
	public String dob;
	@SerializedName("last_update")
	public String lastUpdate;
	@SerializedName("device_type")
	public String deviceType;
	@SerializedName("device_id")
	public String deviceId;
	@SerializedName("device_token")
	public String deviceToken;
	@SerializedName("login_through")
	public String loginThrough;
	@SerializedName("thirdparty_id")
	public String thirdpartyId;
	@SerializedName("is_active")
	public String isActive;
	
	/**
	 * An empty no-argument constructor lets callers create a blank instance and set its public
	 * fields afterwards.
	 */
	public UsersDetails() {
	}
	
}
