/*
 * Holds app-wide string keys and settings as final constants, next to many mutable static fields
 * that serve as process-wide shared state any class can read or overwrite. The non-final fields
 * keep their values only while the process lives and return to the initializers shown here when it
 * restarts. Nothing here orders reads and writes, so a field read before any code assigns it
 * yields its initializer or the Java default.
 */
package com.example.Utils;

import android.widget.ImageView;

public class Constant {
   
    /**
     * The keys below are plain strings, so editing the text of one means data written under the
     * old text is no longer found under the new one.
     */
    public final static String SHARED_PREFS = "ConnectPreferences";
    public final static String IS_LOGIN = "is_login";
    public final static String IS_API_CALL = "is_api_call";
    public static final String LOGIN_TYPE = "login_type";

    public final static String IS_API_CALL_MESSAGE = "is_api_call_message";
    /**
     * Null until some code assigns them, so callers must handle null.
     */
    public static String width;
    public static String imageName;
    public final static String IS_FB_LOGIN = "valid_fb_login";
    public final static String IS_FIRSTTIME = "is_first_time";
    /**
     * Counters start at zero and are plain ints, so they wrap to negative past Integer.MAX_VALUE.
     */
    public static int apicount = 0;
    public static int size = 0;
    public static int position = 0;
    public static int messsage = 0;
    /**
     * Null until assigned, so reading length or an element before then throws
     * NullPointerException.
     */
    public static String[] IMAGES_POPULAR;
    public static String[] IMAGES_NEWEST;
    public static String[] IMAGES_MDOWNLOAD;
    public static int OPENPAGE = 0;
    /**
     * Not final, unlike the keys above, so any code may replace this value at runtime.
     */
    public static String CHAT_RANDOM_ID = "caht_id";
    public static int COUNT = 0;
    /**
     * Default to 0 until set, so integer division by either before assignment throws
     * ArithmeticException.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Two entries; neither the reference nor the elements are final, so both can be changed at
     * runtime.
     */
    public static String[] listMenu = {"Download List", "About us"};
    /**
     * Null until a view is assigned to it.
     */
    public static ImageView iconSortName;
    /**
     * Start as empty strings rather than null, so equals and concatenation on them work before
     * assignment.
     */
    public static String email = "";
    public static String name = "";
    public static String package_name = "";
    public static String track_country = "";

    public static String DeviceId = "";
    public final static String PAGE = "page";

    /**
     * Groups two key strings under one nested name, reached as Constant.Extra.IMAGES and
     * Constant.Extra.IMAGE_POSITION.
     */
    public static class Extra {
        public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
        public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
    }

    /**
     * Default to 0 for pos and null for the three strings until assigned.
     */
    public static int pos;
    public static String result;
    public static String image_message;
    public static String Position;

    public final static String PIN = "pin";

    // XMPP (Openfire) chat server
    public final static String SERVER = "chat.example";

    /**
     * The port is kept as a String, so code needing a number must parse it, for example
     * Integer.parseInt("5222") gives 5222, the standard XMPP client port.
     */
    public final static String HOST = "chat.example";
    public final static String PORT = "5222";

    /**
     * Starts at 2, not 0 like the other counters; totalClick starts at the int default of 0.
     */
    public static int randomposition = 2;
    public static int totalClick;


    /**
     * Static final String fields set to literals are compile-time constants that Java copies into
     * the classes using them, so changing a value needs those classes recompiled too.
     */
    public final static String PARAM_VALID_EMAIL = "valid_email";
    public final static String PARAM_VALID_PHONE = "valid_phone";
    public final static String PARAM_VALID_PASSWORD = "valid_password";
    public final static String PARAM_TEST_EMAIL = "valid_test_email";
    public final static String PARAM_VALID_LOCATION = "valid_location";
    public final static String PARAM_VALID_DISPLAY_NAME = "valid_display_nmae";
    public final static String PARAM_VALID_BIRTHDAY = "valid_birthday";
    public final static String PARAM_VALID_GENDER = "valid_gender";
    public final static String PARAM_VALID_RELATIONSHIP = "valid_relatnship";
    public final static String PARAM_VALID_NOTIFICATION = "valid_notification";
    public final static String PARAM_VALID_IS_CONNECTION = "valid_connection";
    public final static String PARAM_VALID_THIRDPARTY_LOGIN = "valid_thirdparty_login";
    public final static String PARAM_VALID_LATITUDE = "valid_lat";
    public final static String PARAM_VALID_LONGITUDE = "valid_long";
    public final static String PARAM_VALID_IS_OPENFIRE_LOGIN = "valid_openfire_login";
    public static final String OPENFIRE_LOGIN_ID = "openfire_login_id";
    public static final String OPENFIRE_LOGIN_PASSWORD = "YOUR_OPENFIRE_PASSWORD";

    /**
     * Kept as compile-time constants like the keys around them.
     */
    public final static String PARAM_VALID_CLIENT_ID = "YOUR_CLIENT_ID";
    public final static String PARAM_VALID_SECREAT_TOKEN = "YOUR_CLIENT_SECRET";

    public final static String PARAM_VALID_FIRSTNAME = "param_valid_fname";
    public final static String PARAM_VALID_LASTNAME = "param_valid_lname";
    public final static String PARAM_VALID_PROFILE = "param_valid_profileimg";
    public final static String PARAM_VALID_BIO = "param_valid_bio";
    public final static String PARAM_VALID_JOBSTATUS = "param_valid_jobstatus";
    public final static String PARAM_VALID_CIVILSTATUS = "param_valid_civilstatus";
    public final static String PARAM_VALID_SEARCH_GENDER = "param_valid_search_gender";
    public final static String PARAM_VALID_SEARCH_COUNTRY = "param_valid_search_country";
    public final static String PARAM_VALID_SEARCH_COUNTRY_NAME = "param_valid_search_country_name";
    public final static String PARAM_VALID_AGE_FROM = "param_valid_age_from";
    public final static String PARAM_VALID_AGE_TO = "param_valid_age_to";
    public final static String PARAM_VALID_RADIUS = "param_valid_radius";
    public final static String PARAM_VALID_USER_ID = "param_valid_userid";
    public final static String PARAM_VALID_SECRET_TOKEN = "param_valid_secret_token";
    public final static String PARAM_VALID_NAME = "param_valid_name";
    public final static String PARAM_VALID_DEVICE_TYPE = "param_valid_device_type";
    public final static String PARAM_VALID_DEVICE_TOKEN = "param_valid_device_token";
    public final static String PARAM_VALID_USER_TOKEN = "param_valid_usertoken";
    public final static String PARAM_VALID_DEVICE_REG_EMAIL = "param_valid_device_reg_email";
    public final static String PARAM_VALID_DEVICE_REG_PASSWORD = "param_valid_device_reg_password";
    public final static String PARAM_VALID_DEVICE_REG_IS_REGISTERED = "param_valid_device_reg_is_registered";
    public final static String PARAM_VALID_DEVICE_REG_REMEMBER = "param_valid_device_reg_remember";
    public final static String PARAM_VALID_DEVICE_REG_FNAME = "param_valid_device_reg_fname";
    public final static String PARAM_VALID_DEVICE_REG_NAME = "param_valid_device_reg_name";
    public final static String PARAM_VALID_DEVICE_REG_LNAME = "param_valid_device_reg_lname";

    /**
     * Starts at 0 and, being non-final, is shared and writable by any class.
     */
    public static int swipe_lay_type = 0;
}
