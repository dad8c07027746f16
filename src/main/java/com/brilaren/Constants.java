package com.brilaren;

/**
 * App-wide constants: broadcast actions, resource types (as the platform server stores them) and
 * the SMS code count-down.
 */
public class Constants {

	/** seconds before another SMS code may be requested */
	public static final int SMS_TIME = 60;

	/**
	 * Actions must match the strings the receivers register for.
	 */
	public static class BroadCast_Intent {
		/** sent when an event and its resources have been uploaded */
		public static final String ON_EVENT_SEND_COMPLETED = "com.brilaren.ON_EVENT_SEND_COMPLETED";
		/** asks GetUserInfoReceiver to fetch user infos (extra "userIds") */
		public static final String ON_GET_USERS_INFO = "com.brilaren.ON_GET_USERS_INFO";
		/** sent when the fetched user infos are stored */
		public static final String ON_GET_USERS_INFO_COMPLETED = "com.brilaren.ON_GET_USERS_INFO_COMPLETED";
	}

	/**
	 * Values must equal the type strings the server stores, or resources are not matched.
	 */
	public static class RESOURCE_TYPE {
		public static final String PHOTO = "photo";
		public static final String VIDEO = "video";
		public static final String COMMENT_PHOTO = "comment_photo";
	}
}
