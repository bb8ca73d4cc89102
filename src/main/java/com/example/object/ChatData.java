/*
 * Holds one chat entry's user details, last message, unread count and times as public fields with
 * no JSON key mapping.
 */
package com.example.object;

public class ChatData {
	public String chat_id;
	public String profilepic;
	public String username;
	public String age;
	public String gender;

	public String location;
	public String lastmsg;
	public long localtime;
	public String chat_created_by;
	public String chat_created_to;
	public int unreadcount;
	public long last_update;

}
