/*
 * Holds the app's shared key names, broadcast actions, numeric codes and size limits, and builds
 * its folder paths under external storage by joining path pieces. Each folder piece ends with a
 * slash, so plain string joining gives valid nested folders. The path fields are static finals,
 * computed once when the class first loads, so they reflect the external storage path at that
 * moment. The nested classes only group related values and hold no state.
 */
package com.fennonix.lib.manager.app;

import android.os.Environment;

/**
 * Constants used throughout the application.
 */
public class AppConstants {
    public static final String EMPTY = "";
    public static final String ENCODING = "UTF-8";
    public static final String PUSH_TOKEN_ID_KEY = "push_token_id";
    public static final String JPG_SUFFIX = ".jpg";
    public static final String IMAGE_PREFIX = "IMG_";
    public static final String APP_DIR_SUFFIX = "/eguo/eke/";
    public static final String PICTURE_DIR = "picture/";
    public static final String TEMP_DIR = "temp/";
    public static final String CACHE_DIR = "cache/";
    public static final String CAMERA_DIR = "camera/";
    public static final String RESOURCE_DIR = "resource/";
    public static final String HTTP_PREFIX = "http://";
    public static final String STORE_PREFERENCE_FILE = "store_preference_file";
    public static final String REMOTE_PREFERENCE_FILE = "remote_shared_file";
    /**
     * Byte multiplier; the size limits further down spell out 1024 directly and do not use it.
     */
    public static final int KB = 1024;
    public static final String WEB_VIEW_NAME = "fennonix_wv";

    /**
     * Read from Environment while the class initializes, so the first use of any field here
     * triggers the call. The path has no trailing slash, which is why APP_DIR_SUFFIX starts with
     * one.
     */
    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getPath();
    /**
     * For example, a storage path of "/storage/emulated/0" gives "/storage/emulated/0/eguo/eke/",
     * the base for every folder below.
     */
    public static final String APP_ROOT_DIR = AppConstants.EXTERNAL_STORAGE_PATH + AppConstants.APP_DIR_SUFFIX;
    /**
     * Joins root, then "picture/", then "temp/"; swapping the last two would give a different
     * folder, "temp/picture/".
     */
    public static final String PICTURE_TEMP_DIR = AppConstants.APP_ROOT_DIR + AppConstants.PICTURE_DIR + AppConstants.TEMP_DIR;
    /**
     * Gives root + "cache/", the parent of the camera and resource folders below.
     */
    public static final String CACHE_ROOT_DIR = AppConstants.APP_ROOT_DIR + AppConstants.CACHE_DIR;
    /**
     * Gives root + "picture/cache/", next to the picture temp folder.
     */
    public static final String IMAGE_CACHE_DIR = AppConstants.APP_ROOT_DIR + AppConstants.PICTURE_DIR + AppConstants.CACHE_DIR;
    /**
     * Built on the cache root, not the app root, so it gives root + "cache/camera/".
     */
    public static final String CAMERA_ROOT_DIR = AppConstants.CACHE_ROOT_DIR + AppConstants.CAMERA_DIR;
    /**
     * Likewise gives root + "cache/resource/", a sibling of the camera folder.
     */
    public static final String RESOURCE_ROOT_DIR = AppConstants.CACHE_ROOT_DIR + AppConstants.RESOURCE_DIR;

    /**
     * Bare codes 1 to 7. Any code compared against them depends on these exact numbers, so
     * renumbering changes what those values mean.
     */
    public static class RequestType {
        public static final int ONE = 1;
        public static final int TWO = 2;
        public static final int THREE = 3;
        public static final int FOUR = 4;
        public static final int FIVE = 5;
        public static final int SIX = 6;
        public static final int SEVEN = 7;
    }

    public static class Mode {
        public static final int ONE = 1;
        public static final int TWO = 2;
        public static final int THREE = 3;
    }

    /**
     * Mixes app-level results (0 and 1) with values equal to HTTP statuses 401, 403, 404 and 502,
     * plus other codes. Every value is distinct, so they can all be case labels in one switch.
     */
    public static class ErrorCode {
        public static final int SUCCESS = 0;
        public static final int GENERIC = 1;
        public static final int UNAUTHORIZED = 401;
        public static final int FORBIDDEN = 403;
        public static final int NOT_FOUND = 404;
        public static final int CODE_600 = 600;
        public static final int CODE_700 = 700;
        public static final int CODE_800 = 800;
        public static final int CODE_801 = 801;
        public static final int BAD_GATEWAY = 502;
        public static final int CODE_900 = 900;
        public static final int CODE_1000 = 1000;
    }

    public static class Category2 {
        public static final int ONE = 1;
        public static final int TWO = 2;
        public static final int THREE = 3;
        public static final int FOUR = 4;
        public static final int FIVE = 5;
        public static final int SIX = 6;
        public static final int SEVEN = 7;
        public static final int EIGHT = 8;
    }

    public static class Direction {
        public static final int ONE = 1;
        public static final int TWO = 2;
    }

    /**
     * KEY_TYPE has the same value "type" as BundleKey.TYPE and ParamKey.TYPE, so any of the three
     * reads the same entry.
     */
    public static class IntentKey {
        public static final String KEY_TYPE = "type";
        public static final String KEY_DATA = "data";
        public static final String KEY_EXTRA = "extra";
    }

    /**
     * Senders and receivers must use the same constant. IM_WATCH_DOG and DOWN_LINE use prefixes
     * different from the rest, and IM_KICK_OFF_MESSAGE's value contains "BE_", unlike its name, so
     * match the values exactly.
     */
    public static class BroadcastAction {
        public static final String IM_NEW_MESSAGE = "com.fennonix.lib.action.IM_NEW_MESSAGE";
        public static final String IM_NEW_HANDLE_MESSAGE = "com.fennonix.lib.action.IM_NEW_HANDLE_MESSAGE";
        public static final String HTTP_NEW_MESSAGE = "com.fennonix.lib.action.HTTP_NEW_MESSAGE";
        public static final String IM_KICK_OFF_MESSAGE = "com.fennonix.lib.action.IM_BE_KICK_OFF_MESSAGE";
        public static final String REQUEST_REMOTE_SERVICE = "com.fennonix.lib.action.REQUEST_REMOTE_SERVICE";
        public static final String TOKEN_EXPIRED = "com.fennonix.lib.action.TOKEN_EXPIRED";
        public static final String IM_WATCH_DOG = "com.fennonix.lib.manager.IM_WATCH_DOG";
        public static final String DOWN_LINE = "com.fennonix.guide.service_DOWN_LINE";
    }

    public static class BundleKey {
        public static final String HTTP_REQUEST_ID = "base_http_request_id";
        public static final String TYPE = "type";
        public static final String INDEX = "index";
        public static final String CONTENT = "content";
    }

    /**
     * Two distinct names, so the two database files stay separate.
     */
    public static class DatabaseName {
        public static final String IM_DB = "fennonix-im";
        public static final String DB = "fennonix-db";
    }

    public static class PrefKey {
        public static final String AUTO_LOGIN = "is_auto_login";
        public static final String CURRENT_USER_INFO = "current_user_info";
        public static final String LAST_TOKEN_UPDATE = "last_token_update";
        public static final String AUDIO_TOKEN = "audio_token";
        public static final String IMAGE_TOKEN = "image_token";
        public static final String SERVICE_INFO = "service_info_key";
        public static final String USER_TERMINATED = "is_user_terminated";
        public static final String APP_UPDATE_RELEASE_NOTE = "app_update_release_note";
    }

    public static class ParamKey {
        public static final String TOKEN = "token";
        public static final String DEVICE_ID = "did";
        public static final String TYPE = "type";
        public static final String STATUS = "status";
        public static final String RESULT = "result";
        public static final String CONTENT = "content";
        public static final String ERROR_MESSAGE = "errmsg";
        public static final String MESSAGE_ID = "msgId";
        public static final String RETURN_CODE = "returnCode";
    }

    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes, well inside the int range, so the int arithmetic does
     * not overflow.
     */
    public static class CacheSize {
        // 50 MB
        public static final int MAX_SIZE = 50 * 1024 * 1024;
    }

    public static class Limits {
        /**
         * Together with MAX_SCALE this sets a scale range from 1.0 to 2.0.
         */
        public static final float MIN_SCALE = 1.0f;
        public static final float MAX_SCALE = 2.0f;
        public static final int DEFAULT_COUNT = 1;
        public static final int MAX_COUNT = 10000;
        // 25 MB
        public static final int MAX_FILE_BYTES = 25 * 1024 * 1024;
        /**
         * Unlike the folder pieces above, this starts with a slash, so it can be appended to a
         * base path that has no trailing slash.
         */
        public static final String HTTP_CACHE_DIR = "/http_cache";
    }

    /**
     * NONE is -1, outside the positive codes. HOME_ACTION_KEY is a String key placed among the int
     * codes, and no codes 7 or 8 exist.
     */
    public static class ActionCode {
        public static final int NONE = -1;
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;
        public static final int FOURTH = 4;
        public static final int FIFTH = 5;
        public static final String HOME_ACTION_KEY = "key_home_action";
        public static final int SIXTH = 6;
        public static final int NINTH = 9;
        public static final int TENTH = 10;
    }

    public static class WxCompanyKey {
        public static final String SCHEMA_KEY = "wx_company_schema";
        public static final String AGENT_ID_KEY = "wx_company_agentId";
        public static final String COMPANY_ID_KEY = "wx_company_id";
    }

}
