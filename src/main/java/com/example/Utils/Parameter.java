/*
 * Builds the full address of each web service endpoint by joining one shared base URL with a fixed
 * path segment. Every field is a static final String built from literals, so each URL is a
 * compile-time constant and the concatenation happens at compile time, not at runtime. Most URLs
 * change together when BASE_URL changes; the two app-info URLs at the end are written out in full
 * and do not follow it.
 */
package com.example.Utils;

public class Parameter {

    public static final String BASE_URL = "https://api.example/chat/index.php/webservice/";

    /**
     * Each path segment is the exact text sent to the server, so its spelling must match the
     * server's route and must not be corrected here on its own.
     */
    public static final String LOGIN =  BASE_URL+ "login";
    public static final String SIGNUP =  BASE_URL+ "signup";
    public static final String LOGIN_BY_THIRDPARTY =  BASE_URL+ "login_by_thirdparty";
    public static final String FORGOT_PASSWORD = BASE_URL + "forgot_password";
    public static final String LOGIN_CHECK = BASE_URL + "login_check";
    public static final String CHANGE_PASSWORD = BASE_URL + "change_password";
    public static final String GET_OTHER_USER_PROFILE = BASE_URL + "get_other_user_profile";
    public static final String GET_USER_PROFILE = BASE_URL + "get_user_profile";
    public static final String UPDATE_PROFILE = BASE_URL + "update_my_profile";
    public static final String SEARCH_USER = BASE_URL + "search_user";
    public static final String UPDATE_RADIUS = BASE_URL + "update_radius";
    public static final String LIST_NEARBY_FRIEND = BASE_URL + "list_nearby_friend";

    /**
     * Friend, chat and message endpoints share the same base; only the trailing segment tells them
     * apart.
     */
    public static final String UPDATE_REGISTRATION_IDS = BASE_URL + "update_registration_ids";
    public static final String FRIEND_REQUEST_SENT = BASE_URL + "friend_request_sent";
    public static final String LIST_MY_FRIENDS = BASE_URL + "list_my_friends";
    public static final String LIST_MY_FRIENDS_TO_FRIEND = BASE_URL + "list_my_friend_to_frined_list";
    public static final String LIST_REQUEST_CHAT_USERS = BASE_URL + "list_request_chat_users";
    public static final String SEARCH = BASE_URL + "search";
    public static final String UNFRIEND = BASE_URL + "unfriend";
    public static final String CREATE_CHATE = BASE_URL + "create_chat";
    public static final String LIST_CHAT_USER = BASE_URL + "list_chat_users";
    public static final String FILE_SUPPORT = BASE_URL + "file_support";
    public static final String ADD_CHAT_MESSAGE = BASE_URL + "add_chat_message";
    public static final String ADD_GROUP_MESSAGE = BASE_URL + "group_massage_add";
    public static final String LIST_CHAT_MESSAGES = BASE_URL + "list_chat_messages";
    public static final String LIST_ALL_CHAT_MESSAGES = BASE_URL + "list_all_chat_messages";
    public static final String LIST_NEW_CHAT_MESSAGES = BASE_URL + "list_new_chat_messages";
    public static final String ACCEPT_CHAT_REQUEST = BASE_URL + "accept_chat_request";
    public static final String LAST_UPDATE_USER = BASE_URL + "last_update_user";
    public static final String LAST_UPDATE = BASE_URL + "last_update";

    /**
     * Friend request, roster, password reset and feed endpoints follow the same BASE_URL + segment
     * pattern.
     */
    public static final String FRIEND_REQUEST_ACCEPT = BASE_URL + "friend_request_accept";
    public static final String FRIEND_REQUEST_CANCEL = BASE_URL + "cancel_friend_request";
    public static final String OF_ROSTER = BASE_URL + "of_roster";
    public static final String RESET_PASSWORD = BASE_URL + "reset_password";
    public static final String CREATE_FEED = BASE_URL + "carete_feed";
    public static final String LIST_FEED = BASE_URL + "list_feed";
    public static final String NEAR_BY_FEED = BASE_URL + "list_nearby_feed";
    public static final String RECENT_FEED = BASE_URL + "list_recent_feed";
    public static final String DELETE_FEED = BASE_URL + "delete_feed";

    /**
     * Feed interaction and follow endpoints, again built on BASE_URL.
     */
    public static final String FEED_LIKE = BASE_URL + "feed_like";
    public static final String FEED_SHARE = BASE_URL + "feed_share";
    public static final String DO_FEED_COMMENT = BASE_URL + "do_feed_comment";
    public static final String GET_FEED_COMMENT = BASE_URL + "get_feed_comment";
    public static final String DO_FOLLOW = BASE_URL + "do_follow";
    public static final String UNFOLLOW = BASE_URL + "unfollow";
    public static final String LIST_MY_FOLLOWING_FOLLOWER = BASE_URL + "list_my_follow_following_records";
    public static final String GET_LIST_MY_FOLLOWING_FOLLOWER = BASE_URL + "get_only_my_follow_following_records";
    public static final String LIST_MY_FOLLOWER = BASE_URL+"list_my_follower";

    public static final String LIST_MY_FOLLOWING = BASE_URL+"list_my_following";

    /**
     * The field name and the path segment differ here, so searching for one will not find the
     * other.
     */
    public static final String SEND_REPORT =  BASE_URL+ "flag_as_inappropriate";


    /**
     * Contact and group-message endpoints; as with the others, the segment text is the route and
     * the field name is only a local label.
     */
    public static final String CONTACT_ONLINE_USER = BASE_URL+ "contact_online_chat";
    public static final String CONTACT_ALL_USER =  BASE_URL+ "contact_all_chat";
    public static final String CONTACT_NEW_USER =  BASE_URL+ "contact_new_chat";
    public static final String GROUP_MESSAGE_LIST =  BASE_URL+ "group_massage_list";
    public static final String GROUP_MESSAGE_LIST_SEARCH =   BASE_URL+ "group_massage_list_search";
    public static final String CHAT_HISTORY =  BASE_URL+ "get_openfire_chat_history";
    public static final String GET_IMAGE_PROFILE =  BASE_URL+ "get_openfire_chat_history_last_message";

    /**
     * Both join BASE_URL with a segment, like the other chat endpoints.
     */
    public static final String COMBINE_MSG_AND_CHAT = BASE_URL+"combine_msg_chat";
    public static final String LIST_CHAT_TWO = BASE_URL+"two_person_chat_messages";
    /**
     * Written as complete literals rather than from BASE_URL, under a different path, so changing
     * BASE_URL leaves these two URLs unchanged and each must be edited on its own.
     */
    public static final String GET_APPINFO = "https://api.example/camping/index.php/webservice/get_app";
    public static final String INSERT_APP_DATA = " https://api.example/camping/index.php/webservice/insert_app_data";

}
