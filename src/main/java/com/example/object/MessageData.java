/*
 * Holds one group message with sender profile, text or image, group id and times; setuserid and
 * getuserid read and write UserId, which is also public.
 */
package com.example.object;

public class MessageData {
	public String Username;
	public String ProfilePic;
	public String Message;
	public long MessageTime;
	public String MessageImage;
	public String GroupId;
	public String UserId;
	public String Gender;
	public String Age;
	public String Location;
	public long last_update;
	public String g_random_id;
	public String thirdparty_id;

	
	public void setuserid(String userid)
	{
		this.UserId=userid;
	}
	public String getuserid()
	{
		return this.UserId;
	}
	
}
