/*
 * Gson target for a reply listing each user id with a numeric last_update time, plus status code
 * and message.
 */
package com.example.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateTimeInfo {

	@SerializedName("status_code")
	public int status_code;
	@SerializedName("msg")
	public String msg;
	@SerializedName("info")
	public List<Info> infoList;
	
	public class Info{
		@SerializedName("user_id")
		public String user_id;
		/**
		 * A long here, so the value must be numeric; an absent value leaves 0.
		 */
		@SerializedName("last_update")
		public long last_update;
	}
}
