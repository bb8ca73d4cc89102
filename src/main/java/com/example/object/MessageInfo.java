/*
 * Gson target for a group-message reply: status code, message and a list where each GroupMessage
 * holds sender, group id, text, image path, time and sender profile fields.
 */
package com.example.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageInfo {

	@SerializedName("status_code")
	public int status_code;
	
	@SerializedName("msg")
	public String msg;
	
	/**
	 * Gson matches this key exactly, so changing its spelling leaves the list null.
	 */
	@SerializedName("group_massage_list")
	public List<GroupMessage> groupMessageList;
	
	public class GroupMessage{
		@SerializedName("user_id")
		public String user_id;
		@SerializedName("g_id")
		public String g_id;
		/**
		 * The key g_massage must match exactly as well; a mismatch leaves the text null.
		 */
		@SerializedName("g_massage")
		public String g_massage;
		@SerializedName("g_image_path")
		public String g_image_path;;
		@SerializedName("g_msg_time")
		public long g_msg_time;
		@SerializedName("display_name")
		public String display_name;
		@SerializedName("profile_pic")
		public String profile_pic;
		@SerializedName("location")
		public String location;
		@SerializedName("last_update")
		public long last_update;
		@SerializedName("gender")
		public String gender;
		@SerializedName("age")
		public String age;
		@SerializedName("thirdparty_id")
		public String thirdparty_id;
		@SerializedName("g_random_id")
		public String g_random_id;
		
	}
}
