/*
 * Holds one message in a chat view: sender, receiver, type, text or image, sender profile and
 * time.
 */
package com.example.object;

public class ChatInboxData {
	
	public String username;
	public String profile_pic;
	public String message_type;
	public String message_by;
	public String message_to;
	public String message_image;
	public String message;
	public long localtime;
}
