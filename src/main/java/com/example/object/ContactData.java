/*
 * Holds one contact entry with profile, phone, last message, unread count and times, plus an
 * is_fromapi flag and an image string, each with a getter and setter.
 */
package com.example.object;

public class ContactData {

	public String chat_id;
	public String profilepic;
	public String username;
	public String age;
	public String gender;
	public String phonenum;
	public String location;
	public String lastmsg;
	public long localtime;
	public String chat_created_by;
	public String chat_created_to;
	public int unreadcount;
	public long last_update;
	/**
	 * Starts false and changes only through setIsFromApi or a direct write, since the field is
	 * public.
	 */
	public boolean is_fromapi=false;
	public String image;

	public void setIsFromApi(boolean what)
	{
		this.is_fromapi=what;
	}
	public boolean getIsFromApi(){return is_fromapi;}

	public void setImage(String image)
	{
		this.image=image;
	}
	public String getImage()
	{
		return this.image;
	}

}
