/*
 * Gson target for a chat-list reply: status code, message and an info array where each Info
 * describes one chat, the other user's profile, unread count, creator, recipient and timestamps.
 */
package com.example.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatListUserInfo {

	@SerializedName("status_code")
	public int status_code;
	@SerializedName("msg")
	public String msg;
	@SerializedName("info")
	public List<Info> infoList;

	public class Info{
		@SerializedName("chat_id")
		public String chat_id;
		@SerializedName("profile_pic")
		public String profile_pic;
		/**
		 * The key m_no lands in a field of the same name here, while LoginInfo maps it to Phone.
		 */
		@SerializedName("m_no")
		public String m_no;
		@SerializedName("display_name")
		public String display_name;
		@SerializedName("first_name")
		public String first_name;
		@SerializedName("last_name")
		public String last_name;
		/**
		 * localtime and last_update are longs, so their JSON values must be numeric; an absent
		 * value leaves 0.
		 */
		@SerializedName("localtime")
		public long localtime;
		@SerializedName("unread_count")
		public int unread_count;
		@SerializedName("age")
		public String age;
		@SerializedName("gender")
		public String gender;
		@SerializedName("location")
		public String location;
		@SerializedName("chat_created_by")
		public String chat_created_by;
		@SerializedName("chat_created_to")
		public String chat_created_to;
		@SerializedName("last_update")
		public long last_update;
		@SerializedName("chat_random_id")
		public String chat_random_id;
	}

}
