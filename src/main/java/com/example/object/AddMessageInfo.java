/*
 * Holds the status code and message that Gson reads from a JSON reply.
 */
package com.example.object;

import com.google.gson.annotations.SerializedName;

public class AddMessageInfo {

	@SerializedName("status_code")
	public int status_code;
	@SerializedName("msg")
	public String msg;

}
