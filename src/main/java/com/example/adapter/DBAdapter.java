/*
 * Stores chat data in one SQLite database with four tables: one-to-one messages (ChatInbox),
 * per-chat summaries with unread counts (ChatUserList), group messages (MessageList) and locally
 * stored user profiles (tbl_user). The nested helper creates the tables from the CREATE_* strings
 * when the file is first made and drops and recreates them on a version change. Callers build an
 * adapter and call open() to set the shared static db handle, then use the insert, query, update
 * and delete methods, which all run against that handle. Most getters return Cursors already moved
 * to the first row, and closing them is left to the caller. Arguments to raw statements go through
 * bindArgs as text.
 */
package com.example.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.object.UsersDetails;

import java.util.ArrayList;
import java.util.Collections;

public class DBAdapter {

	/**
	 * Raising this makes onUpgrade run on an existing file, which drops every table and its rows
	 * before recreating them.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "chat.sqlite.db";
	/**
	 * Static, so every DBAdapter instance shares the handle set by the latest open(). Every data
	 * method dereferences it, so open() must run first.
	 */
	private static SQLiteDatabase db;
	private final Context context;
	private DatabaseHelper DBHelper;

	/**
	 * These table names feed the CREATE strings, the DROPs and the positional inserts. Many
	 * queries spell the names as literals, so changing a constant alone does not rename the table
	 * everywhere.
	 */
	public static String ChatInbox = "ChatInbox";
	public static String ChatUserList = "ChatUserList";
	public static String MessageList = "MessageList";
	public static String tbl_user = "tbl_user";

	/**
	 * addMessage inserts by column name, so the column order here can change freely. _ID comes
	 * from AUTOINCREMENT and grows with each insert, which deleteprevdata relies on to find the
	 * newest rows.
	 */
	public static String CREATE_CHATTABLE = "CREATE TABLE IF NOT EXISTS "
			+ ChatInbox + " (is_api TEXT, is_updated TEXT, _ID INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "id TEXT, message_to TEXT, message_by TEXT, message TEXT,"
			+ " image_path TEXT, message_type TEXT, message_id TEXT, chat_id TEXT, thumb_path TEXT,"
			+ " localtime TEXT, chat_random_id TEXT, first_name TEXT, last_name TEXT, "
			+ "display_name TEXT, profile_pic TEXT);";

	/**
	 * Column order matters here because addChatUserList inserts by position, with _ID in the
	 * fourth slot.
	 */
	public static String CREATE_CHATUSERLIST = "CREATE TABLE IF NOT EXISTS "
			+ ChatUserList + " (location TEXT, age TEXT, gender TEXT, _ID INTEGER PRIMARY KEY AUTOINCREMENT, chat_id TEXT, unread_count TEXT, localtime TEXT, chat_created_by TEXT, "
			+ "chat_created_to TEXT, chat_random_id TEXT, display_name TEXT, m_no TEXT, first_name TEXT, last_name TEXT, profile_pic TEXT, last_message TEXT, last_update TEXT);";

	/**
	 * display_name has no declared type.
	 */
	public static String CREATE_MESSAGELIST = "CREATE TABLE IF NOT EXISTS "
			+ MessageList + " (last_update TEXT, _ID INTEGER PRIMARY KEY AUTOINCREMENT, g_id TEXT, user_id TEXT, g_message TEXT, g_image_path TEXT, g_msg_time TEXT, display_name , profile_pic TEXT, is_api TEXT, gender TEXT, age TEXT, location TEXT, g_random_id TEXT);";
	
	/**
	 * user_id is the row key and comes first. AddtblUserData supplies all 20 columns by position,
	 * user_id included, so the caller's id is stored instead of an auto-assigned one.
	 */
	public static String CREATE_TBLUSER = "CREATE TABLE IF NOT EXISTS "
			+ tbl_user + " (user_id INTEGER PRIMARY KEY AUTOINCREMENT, first_name TEXT, last_name TEXT, email TEXT, "
			+ "password TEXT, display_name TEXT, gender TEXT, location TEXT, dob TEXT, m_no TEXT, user_token TEXT, "
			+ "device_token TEXT, device_id TEXT, device_type TEXT, profile_pic TEXT, thirdparty_id TEXT, "
			+ "last_update TEXT, login_through TEXT, is_active TEXT, age TEXT);";

	/**
	 * Only builds the helper. No database is opened until open() is called.
	 */
	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);

	}

	// ---opens the database---
	public DBAdapter open() throws SQLException {
		try {
			// If this throws, the exception is dropped and db keeps whatever it held before, which
			// is null on a first call.
			db = DBHelper.getWritableDatabase();
		} catch (Exception e) {
		}
		return this;
	}

	// ---closes the database---
	public void close() {
		// Closes the database the helper opened. The static db still refers to it afterwards, so
		// open() is needed again before further calls.
		DBHelper.close();
	}

	// Turns values into text bind arguments; a null value becomes the text "null".
	private static String[] bindArgs(Object... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// A null factory gives the default cursor. DATABASE_VERSION decides whether onUpgrade
			// runs on an existing file.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		/**
		 * Runs when the database file is first created. Because every statement uses IF NOT
		 * EXISTS, onUpgrade can call it again after its drops.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_CHATTABLE);
			db.execSQL(CREATE_CHATUSERLIST);
			db.execSQL(CREATE_MESSAGELIST);
			db.execSQL(CREATE_TBLUSER);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops all four tables and every stored row, then rebuilds the current schema through
			// onCreate.
			db.execSQL("DROP TABLE IF EXISTS " + ChatInbox);
			db.execSQL("DROP TABLE IF EXISTS " + ChatUserList);
			db.execSQL("DROP TABLE IF EXISTS " + MessageList);
			db.execSQL("DROP TABLE IF EXISTS " + tbl_user);
			onCreate(db);
		}

	}

	// ************************************************ START ONE to ONE
	// CHATTING*************************************************************

	public void addMessage(String is_api, String is_updated, String id,
			String message_to, String message_by, String message,
			String image_path, String message_type, String message_id,
			String chat_id, String thumb_path, String localtime,
			String chat_random_id, String first_name, String last_name,
			String display_name, String profile_pic) {
		// The insert runs inside a transaction. setTransactionSuccessful is reached only when
		// nothing throws, so the endTransaction in finally commits on success and rolls back
		// otherwise.
		db.beginTransaction();

		try {
			ContentValues values = new ContentValues();
			values.put("is_api", is_api);
			values.put("is_updated", is_updated);
			values.put("id", id);
			values.put("message_to", message_to);
			values.put("message_by", message_by);
			values.put("message", message);
			values.put("image_path", image_path);
			values.put("message_type", message_type);
			values.put("message_id", message_id);
			values.put("chat_id", chat_id);
			values.put("thumb_path", thumb_path);
			values.put("localtime", localtime);
			values.put("chat_random_id", chat_random_id);
			values.put("first_name", first_name);
			values.put("last_name", last_name);
			values.put("display_name", display_name);
			values.put("profile_pic", profile_pic);

			// insert returns the new _ID, or -1 when the row could not be written. The value is
			// only printed.
			long insert = db.insert(ChatInbox, null, values);
			System.out.println("===============Insert Record===="+insert);
			System.out.println("===============Insert Message===="+message);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Errors are printed and swallowed, so the caller is not told that the message was not
			// stored.
			System.out.println("============Error==="+e.getMessage());
		} finally {
			db.endTransaction();
		}

	}

	public Cursor getChatList(String message_to, String message_by)
			throws SQLException {
		// Matches both directions of a conversation, A to B and B to A: for getChatList("A","B")
		// the bound args are A, B, B, A. There is no ORDER BY, so rows come in whatever order
		// SQLite returns them.
		Cursor mCursor = 

				db.rawQuery("select * FROM ChatInbox where (message_to=?"
				+ " and message_by=?"
				+ ") or (message_to=? and message_by=?"
				+ ")", bindArgs(message_to, message_by, message_by, message_to));

		if (mCursor != null) {
			// On an empty result moveToFirst returns false, and the caller still gets an empty
			// cursor.
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	
	public void deleteprevdata(String message_to, String message_by)
			throws SQLException {
		
		 // Keeps the conversation's newest 97 messages and deletes the older ones.
		 String deleteQuery = "DELETE FROM ChatInbox WHERE ((message_to=?"
					+ " and message_by=?"
					+ ") or (message_to=? and message_by=?"
					+ ")) AND _ID NOT IN (SELECT _ID FROM ChatInbox WHERE (message_to=? and message_by=?)"
					+ " or (message_to=? and message_by=?) ORDER BY _ID DESC LIMIT 97)";
		
		// The eight args bind the pair twice: once for the outer conversation filter and once for
		// the subquery that picks the 97 highest _ID values. With 120 messages, the 23 with the
		// lowest _ID are deleted; with 97 or fewer, nothing is deleted.
		db.execSQL(deleteQuery, bindArgs(message_to, message_by, message_by, message_to,
				message_to, message_by, message_by, message_to));
		}
	
	
	
	

	// *********************************************** GET CHAT INBOX
	// LIST********************************

	public Cursor getChatListUnique(String message_id) throws SQLException {
		// message_id is not declared unique in the schema, so this can return several rows.
		Cursor mCursor = db.rawQuery("select * FROM ChatInbox where message_id=?", bindArgs(message_id));

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	
	public Cursor getChatListToUpdate(String is_update ,String is_api) throws SQLException {
		// Selects the rows whose is_updated and is_api texts equal the given pair, the same flags
		// the long updateChatList uses to pick its row.
		Cursor mCursor = db.rawQuery("select * FROM ChatInbox where is_updated=? and is_api=?", bindArgs(is_update, is_api));

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}


	// Update local message to server message
	public Cursor updateChatList(String is_api, String is_updated,String is_update  ,String id,
			String message_to, String message_by, String message,
			String image_path, String message_type, String message_id,
			String chat_id, String thumb_path, String localtime,
			String chat_random_id, String first_name, String last_name,
			String display_name,String profile_pic) throws SQLException {
		// Rewrites a local row with server data. is_update and is_api, together with message_id,
		// pick the row, and is_updated is the new flag value. message_id is both set and matched,
		// so it keeps its value. The UPDATE goes through rawQuery, which runs the statement only
		// when the cursor is stepped, so the moveToFirst below is what applies the change.
		Cursor mCursor = db
				.rawQuery("update ChatInbox set is_updated=?"
						+ ", id=?"
						+ ",message_to=?,message_by=?"
						+ ",message=?"
						+ ",image_path=?"
						+ ",message_type=?"
						+ ",message_id=?,chat_id=?"
						+ ",thumb_path=?"
						+ ",localtime=?,chat_random_id=?"
						+ ",first_name=?"
						+ ",last_name=?,display_name=?"
						+ " ,profile_pic=?"
						+ " where   is_updated=? and is_api=? and message_id=?",
						bindArgs(is_updated, id, message_to, message_by, message,
								image_path, message_type, message_id, chat_id,
								thumb_path, localtime, chat_random_id, first_name,
								last_name, display_name, profile_pic, is_update,
								is_api, message_id));

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// ///////////// End update message to server message
	
		// ----------Send Message Data
	
		public Cursor getChatList( String is_api,String message_id,String is_updated)
				throws SQLException {
			// The parameters arrive as is_api, message_id, is_updated but are bound in the SQL
			// order is_updated, is_api, message_id. This overloads the two-argument getChatList by
			// arity.
			Cursor mCursor = db.rawQuery("select * FROM ChatInbox where   is_updated=? and is_api=? and message_id=?", bindArgs(is_updated, is_api, message_id));
	
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
		
		
		public Cursor updateChatList(String is_api,String message_id) throws SQLException {
			// Sets is_api on every row with this message_id, whatever its current flags. As with
			// the other rawQuery updates, the change takes effect when moveToFirst steps the
			// cursor.
			Cursor mCursor = db.rawQuery("update ChatInbox set is_api=? where  message_id=?", bindArgs(is_api, message_id));
	
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	

	// ******************** Insert into ChatUserList table
	// *****************************************

	public void addChatUserList(String location, String age, String gender,
			String chat_id, String unread_count, String localtime,
			String chat_created_by, String chat_created_to,
			String chat_random_id, String display_name, String m_no,
			String first_name, String last_name, String profile_pic,String last_message,String last_update)
			throws SQLException {
		// Values go in the table's column order. The fourth slot is _ID, and null there lets
		// AUTOINCREMENT assign it: 17 columns take 16 bound strings plus that null. Reordering the
		// CREATE_CHATUSERLIST columns breaks this insert.
		db.execSQL("insert into " + ChatUserList
				+ " values(?,?,?,null,?,?,?,?,?,?,?,?,?,?,?,?,?);",
				bindArgs(location, age, gender, chat_id, unread_count,
						localtime, chat_created_by, chat_created_to,
						chat_random_id, display_name, m_no, first_name,
						last_name, profile_pic, last_message, last_update));
	}

	public Cursor getChatUserList() throws SQLException {
		// localtime is TEXT, so the order is textual: in this descending sort '9' comes before
		// '10'.
		Cursor mCursor = db
				.rawQuery(
						"select * FROM ChatUserList ORDER BY localtime  DESC;",
						null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor getChatUserListUnique(String chat_id) throws SQLException {
		// chat_id is not unique in the schema, so the caller sees every matching summary row.
		Cursor mCursor = db.rawQuery(
				"select * FROM ChatUserList where chat_id=?",
				bindArgs(chat_id));

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// ---Update unread count in user table

	public Cursor updateChatUserList(String last_Message, String localtime,
			String unread_count, String chat_id) throws SQLException {
		// The overload is chosen by arity. This four-argument form sets last_message, localtime
		// and unread_count together. The three-argument form leaves unread_count alone, and the
		// two-argument form changes only unread_count.
		Cursor mCursor = db.rawQuery(
				"update ChatUserList set last_message=?"
						+ ",localtime=?,unread_count=?"
						+ " where  chat_id=?",
				bindArgs(last_Message, localtime, unread_count, chat_id));

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	
	
	// ---Update last message time in user table
	
		public Cursor updateChatUserListTime( String last_update,String chat_id)
				throws SQLException {
			// Changes only last_update, so the order from getChatUserList, which sorts on
			// localtime, stays the same.
			Cursor mCursor = db.rawQuery(
					"update ChatUserList set last_update=? where  chat_id=?",
					bindArgs(last_update, chat_id));
	
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}

	// ---Update unread count in user table
	public Cursor updateChatUserList(String unread_count, String chat_id)
			throws SQLException {
		Cursor mCursor = db.rawQuery(
				"update ChatUserList set unread_count=?"
						+ " where  chat_id=?",
				bindArgs(unread_count, chat_id));

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	public Cursor updateChatUserList(String last_Message, String localtime,
			String chat_id) throws SQLException {
		Cursor mCursor = db.rawQuery(
				"update ChatUserList set last_message=?"
						+ ",localtime=?"
						+ " where  chat_id=?",
				bindArgs(last_Message, localtime, chat_id));

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// *********END ONE-TO ONE
	// CHATTING**********************************

	// ****************** group message*********
	// Insert into MessageList table ****************

	public void addMessageList(String last_update,String g_id, String user_id, String g_message,
			String g_image_path, String g_message_time, String display_name,
			String profile_pic, String is_api, String gender, String age,
			String location, String g_random_id) throws SQLException {
		// Same positional rule for the 14 MessageList columns: last_update, then null for _ID,
		// then 12 more bound strings, in the CREATE_MESSAGELIST order. g_message_time fills
		// g_msg_time.
		db.execSQL("insert into " + MessageList + " values(?,null,?,?,?,?,?,?,?,?,?,?,?,?);",
				bindArgs(last_update, g_id, user_id, g_message, g_image_path,
						g_message_time, display_name, profile_pic, is_api,
						gender, age, location, g_random_id));

	}
	
	public Cursor getMessageListUnique(String g_random_id) throws SQLException {
		// g_random_id is the key that the lookup, update and delete methods below use to find a
		// group message.
		Cursor mCursor = db.rawQuery("select * FROM MessageList where g_random_id=?", bindArgs(g_random_id));

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// get MessageList********************************

	public Cursor getMessageList() throws SQLException {
		// Newest first by g_msg_time, compared as text like localtime in getChatUserList.
		Cursor mCursor =

		db.rawQuery("select * FROM MessageList ORDER BY g_msg_time  DESC",
				null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	
	
	
	public void Deletetbl_MessageList() throws SQLException {

		// Empties MessageList with the same statement as deleteMessageList.
		db.execSQL("delete from MessageList");

	}

	public int GetTotalRecordExisttbl__MessageList() {
		int counter = 0;
		try {

			// Counts by fetching every row. Any exception leaves the count at 0, the same as an
			// empty table.
			Cursor mCursor = db.rawQuery("select * FROM MessageList", null);
			counter = mCursor.getCount();
			mCursor.close();
		} catch (Exception e) {
		}

		return counter;

	}
 
	public Cursor getGroupMessageUpdate(String is_api) throws SQLException {
		// Selects group messages whose is_api text equals the given value.
		Cursor mCursor = db.rawQuery("select * FROM MessageList where  is_api=?", bindArgs(is_api));

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	

	// ///////////// UPDATE MESSAGE FROM MESSAGE LIST........
	public Cursor updateGroupMessage(String is_api,String g_random_id,String api) throws SQLException {
		// is_api is the new value and api is the current one; the args bind as (is_api, api,
		// g_random_id). updateGroupMessage("1","abc","0") moves row abc from "0" to "1", and
		// leaves the row unchanged if its flag holds anything else.
		Cursor mCursor = db.rawQuery("update MessageList set is_api=? where  is_api=? and g_random_id=? ", bindArgs(is_api, api, g_random_id));

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	
public Cursor updateGroupMessageTime(String last_update , String g_random_id) throws SQLException {
		
		// Sets last_update on every row that shares this g_random_id. The change runs when
		// moveToFirst steps the cursor.
		Cursor mCursor = db
				.rawQuery("update MessageList set last_update=?"
						+ " where  g_random_id=?"
						+ " ",
						bindArgs(last_update, g_random_id));

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public void deleteGroupMessage(String g_random_id) throws SQLException {
		// Removes every row that carries this g_random_id.
		db.execSQL( "delete from MessageList where g_random_id=?"
				+ " ", bindArgs(g_random_id));
		
	}
	
	/// ================ Delete Tables
	
	public void deleteChatInbox() throws SQLException {
		// Clears every one-to-one message. ChatUserList summaries and their unread counts stay as
		// they are.
		db.execSQL("delete from ChatInbox");
		
	}
	
	public void deleteChatUserList() throws SQLException {
		db.execSQL("delete from ChatUserList");
	}
	public void deleteMessageList() throws SQLException {
		db.execSQL("delete from MessageList");
	}
	
	
	
	public void Deletetbl_user() throws SQLException {

		// Clears the stored profiles, after which GetTotalRecordExist returns 0.
		db.execSQL("delete from tbl_user");

	}

	public int GetTotalRecordExist() {
		int counter = 0;
		try {
			
			// Loads all rows only to count them. A failure yields 0, the same as an empty table.
			Cursor mCursor = db.rawQuery("select * FROM tbl_user", null);
			counter = mCursor.getCount();
			mCursor.close();
		}catch(Exception e){}

		return counter;

	}
	
	public void AddtblUserData(String user_id, String first_name,
			String last_name, String email, String password,
			String display_name, String gender, String location, String dob,
			String m_no, String user_token,
			String device_token, String device_id, String device_type, String profile_pic,String thirdparty_id,String last_update,String login_through,
			String is_active, String age) {

		// Twenty placeholders fill every tbl_user column in CREATE_TBLUSER order, user_id first.
		// The insert therefore throws if a row with that user_id already exists, and
		// IsRecordAvailbleinTbl_user can choose between this and UpdatetblUserData.
		db.execSQL("insert into " + tbl_user
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
				bindArgs(user_id, first_name, last_name, email, password,
						display_name, gender, location, dob, m_no, user_token,
						device_token, device_id, device_type, profile_pic,
						thirdparty_id, last_update, login_through, is_active, age));
	}
	

	public void UpdatetblUserData(String user_id, String first_name,
			String last_name, String email, String password,
			String display_name, String gender, String location, String dob,
			String m_no, String user_token,
			String device_token, String device_id, String device_type, String profile_pic,String thirdparty_id, String last_update,String login_through,
			String is_active, String age) {

    // Binds the 19 new column values first and user_id last, to match the WHERE clause. No row
    // changes if the id is absent.
    db.execSQL("update tbl_user set first_name=?,last_name=?"
                     + ",email=?,password=?,display_name=?"
                     + ",gender=?,location=?,dob=?,m_no=?"
                     + ",user_token=?,device_token=?"
                     + ",device_id=?,device_type=?"
                     + ",profile_pic=?,thirdparty_id=?,last_update=?,login_through=?,is_active=?"
      			   + ",age=? where user_id=?",
      			   bindArgs(first_name, last_name, email, password, display_name,
      					   gender, location, dob, m_no, user_token, device_token,
      					   device_id, device_type, profile_pic, thirdparty_id,
      					   last_update, login_through, is_active, age, user_id));
}




	
            public int IsRecordAvailbleinTbl_user(String user_id) throws SQLException {
    	
	      // user_id is the primary key, so the count is 0 or 1.
	      Cursor mCursor=db.rawQuery("select * FROM tbl_user where user_id=?", bindArgs(user_id));
	      int count = mCursor.getCount();
	      mCursor.close();
	      return count; 
	     
                   }
            



	// GET ALL USERS...............

	public ArrayList<UsersDetails> GetAllUserFromDatabse() throws SQLException {
		ArrayList<UsersDetails> result = new ArrayList<UsersDetails>();
		UsersDetails userdetails;
		try {
			// Each row is read by column name, so the column order of tbl_user does not matter
			// here.
			Cursor	mCursor = db.rawQuery(
					"select * FROM tbl_user", null);
			// With zero rows the list stays empty. moveToFirst and the do/while body run only when
			// at least one row exists.
			if (mCursor.getCount() > 0) {

				mCursor.moveToFirst();
				do {
                   userdetails=new UsersDetails();
                   
                   userdetails.userId=mCursor.getString(mCursor.getColumnIndex("user_id"));
                   userdetails.firstName=mCursor.getString(mCursor.getColumnIndex("first_name"));
                   userdetails.lastName=mCursor.getString(mCursor.getColumnIndex("last_name"));
                   userdetails.email=mCursor.getString(mCursor.getColumnIndex("email"));
                   userdetails.password=mCursor.getString(mCursor.getColumnIndex("password"));
                   userdetails.displayName=mCursor.getString(mCursor.getColumnIndex("display_name"));
                   userdetails.gender=mCursor.getString(mCursor.getColumnIndex("gender"));
                   userdetails.location=mCursor.getString(mCursor.getColumnIndex("location"));
                   userdetails.dob=mCursor.getString(mCursor.getColumnIndex("dob"));
                   userdetails.mNo=mCursor.getString(mCursor.getColumnIndex("m_no"));
                   userdetails.userToken=mCursor.getString(mCursor.getColumnIndex("user_token"));
                   userdetails.deviceToken=mCursor.getString(mCursor.getColumnIndex("device_token"));
                   userdetails.deviceId=mCursor.getString(mCursor.getColumnIndex("device_id"));
                   userdetails.deviceType=mCursor.getString(mCursor.getColumnIndex("device_type"));
                   userdetails.profilePic=mCursor.getString(mCursor.getColumnIndex("profile_pic"));
                   userdetails.thirdpartyId=mCursor.getString(mCursor.getColumnIndex("thirdparty_id"));
                   userdetails.lastUpdate=mCursor.getString(mCursor.getColumnIndex("last_update"));
                   userdetails.loginThrough=mCursor.getString(mCursor.getColumnIndex("login_through"));
                   userdetails.isActive=mCursor.getString(mCursor.getColumnIndex("is_active"));
                   userdetails.age=mCursor.getString(mCursor.getColumnIndex("age"));
                   
                    result.add(userdetails);
				} while (mCursor.moveToNext());
				// The returned list comes back in random order, which differs between calls.
				Collections.shuffle(result);
			
			}
			mCursor.close();
			
		} catch (Exception e) {
		}
		
		// If an exception occurs, the list holds the rows mapped before it, in cursor order,
		// because the shuffle is skipped.
		return result;
	}
	
	// ==== Notification Data------------------
	public Cursor Notification_Data( String UserId)
	{
		Cursor mCursor = null;
		try {

			// The WHERE on t2.unread_count drops inbox rows with no matching ChatUserList row.
			// Only messages to UserId in chats with unread messages appear, up to 10 of them,
			// newest first by localtime text.
			String Query = "select t1.*,t2.unread_count from ChatInbox t1 left join ChatUserList t2 on t1.chat_id=t2.chat_id where t2.unread_count>0 and t1.message_to=? order by t1.localtime DESC limit 10";
			// Unlike the other getters, this cursor is not moved to its first row, and it is null
			// if the query throws.
			mCursor=db.rawQuery(Query, bindArgs(UserId));
		} catch (Exception e) {
		}
		
		
		return mCursor;
	}
	
	public int Get_TotalNotification_Unread(String USERID){
		int UnreadCounter = 0;
		Cursor mCursor;
		try {

			// SUM always yields one row. With no matching chats it is NULL: getString returns
			// null, parseInt throws, and the catch leaves the count at 0. For two chats with
			// counts 2 and 5, the result is 7.
			String Query2 = "select sum(unread_count) As unread_count from ChatUserList where unread_count>0 and (chat_created_by=? or chat_created_to=?)";	
			mCursor=db.rawQuery(Query2, bindArgs(USERID, USERID));
			
			if(mCursor.getCount()>0){
				mCursor.moveToFirst();
				do {
					UnreadCounter =Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("unread_count")));
				} while (mCursor.moveToNext());
			}
			mCursor.close();
			
		} catch (Exception e) {
		}
		return UnreadCounter;
		
	}


}
