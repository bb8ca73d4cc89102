/*
 * Gson target for a reply about another user: status code, message and a user_info object whose
 * fields fill one UserInfo with account, profile, device and sign-in details.
 */
package com.example.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OtherUserInfo {

	@SerializedName("status_code")
	public int status_code;
	@SerializedName("msg")
	public String msg;
	/**
	 * A single object, not a list; Gson leaves it null when user_info is absent, so check before
	 * reading its fields.
	 */
	@SerializedName("user_info")
	public UserInfo userInfo;
	
	public class UserInfo implements Serializable{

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
		 * age is kept as text, as in ChatData and UsersDetails.
		 */
		@SerializedName("age")
		public String Age;
		@SerializedName("location")
		public String Location;
		@SerializedName("user_token")
		public String UserToken;
		/**
		 * last_update stays a String, as in LoginInfo, while the chat-list classes read it as a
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

	}

}
