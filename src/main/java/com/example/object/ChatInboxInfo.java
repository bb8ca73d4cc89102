/*
 * Gson target for a chat-messages reply: a status code and message plus an info array, where each
 * element becomes an Info with sender, receiver, type, text, time, chat ids, sender names and
 * image paths.
 */
package com.example.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatInboxInfo {

	@SerializedName("status_code")
	public int status_code;
	@SerializedName("msg")
	public String msg;
	/**
	 * Maps the JSON key info; Gson leaves it null when the reply omits that key, so check before
	 * iterating.
	 */
	@SerializedName("info")
	public List<Info> infoList;

	public class Info {
		@SerializedName("message_id")
		public String message_id;
		@SerializedName("message_by")
		public String message_by;
		@SerializedName("message_to")
		public String message_to;
		@SerializedName("message_type")
		public String message_type;
		@SerializedName("message")
		public String message;
		/**
		 * localtime is a long, so its JSON value must be numeric; an absent value leaves 0.
		 */
		@SerializedName("localtime")
		public long localtime;
		@SerializedName("id")
		public String id;
		@SerializedName("chat_id")
		public String chat_id;
		@SerializedName("chat_random_id")
		public String chat_random_id;
		@SerializedName("first_name")
		public String first_name;
		@SerializedName("last_name")
		public String last_name;

		@SerializedName("profile_pic")
		public String profile_pic;
		@SerializedName("image_path")
		public String image_path;
		@SerializedName("thumb_path")
		public String thumb_path;
		@SerializedName("display_name")
		public String display_name;
	}


}
