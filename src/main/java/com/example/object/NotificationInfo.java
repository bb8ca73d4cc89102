/*
 * Holds a notification's sender name, message, type, chat and sender ids, picture, image path and
 * time, read through Gson keys, and is Serializable.
 */
package com.example.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationInfo implements Serializable{

	@SerializedName("name")
	public String Name;
	@SerializedName("message")
	public String Message;
	@SerializedName("message_type")
	public String message_type;
	@SerializedName("chat_id")
	public String ChatId;
	@SerializedName("profile_pic")
	public String Prfile_pic;
	@SerializedName("s_id")
	public String Sid;
	@SerializedName("fid")
	public String FbId;
	@SerializedName("m_type")
	public String m_type;
	@SerializedName("image_path")
	public String image_path;
	/**
	 * localtime is a String here, unlike the long used in the chat classes.
	 */
	@SerializedName("localtime")
	public String localtime;
	@SerializedName("message_id")
	public String message_id;

}
