/*
 * Gathers the shared constants of the operations module: window modes, keys, upload module names,
 * file types, error numbers, command and category numbers, activity request codes and
 * resource-storage error codes. Nearly all members are fixed values. The one with logic is
 * Error.getKey, which turns an API error number into the key of a message to show. Some members
 * are public static but not final, so other code can change them while the app runs.
 */
package com.garbelix.operations.utils;

public final class Constant {

    public static final int MODE_CLOSE = 0;
    public static final int MODE_STAY = 1;

    public static final String KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvy+yNAQqsGvvmx9QUqM8xmZ6dmzTln6ByDIE2NdPop+oAplXTPTqlauXNYVpzkFFmXv2VRyZzRwQ3q2Re42w34+leleBhNCSUsO/27aNtYAFRdaiy/w2VTS776F2xTPPq79tzPT6Dgp4kbLO2+DZ+W8lZWjUYyGf8YGkR3O9n7aXaSJ/DWqPeYzyoSvkhrrKQ0UdrvuvPuHLgTRQQnFV2SW7AF2m09rYAd1BRljoEC99TIJ5o97nSEiGTDFwEg3DvCxTJHr383r6OZiliIKpCAZgVpc56mj++9uwJ0CzBFoBGzW9W2WsqD1qBQSJLJcIHeE5FN0Geur7FYUmzzEGoQIDAQAB";
    public static final String KEY2 = "BYDMF9O4O5QRIZVu/nHyAi6Si1Buib19h5iZJKGo7yQdTDj+h6ewm+Gzl9AGPYkYH6LFoHh9kt5bUDhnqgVZmS+AhkWa+HbUj+RknO0vQGKRtXXm3Rbk3pWKnheZCHInVTNf5EF4AR9WP+0ec6/TbH6snSfoixEBpcxN+AKeko9UawozHIGeRj9I02EBrYOuk8AmxmLdyfkoUQU0XjdL+34CLkA6wrTdnfekB9df6ykKRCDtl1olEVKClo2w3QMH1VdbYFpOPjEWEAsnki1uAR2vH7AqNRaPZ+PriFhCh+EfoGKf7ls3ur8mAkJoIrQYpc6pZyhtSWF6i+DgCJGWrQ==";
    public static final String KEY3 = "coqn3OmiZeCjY6liUuQRcS579EO6POIqVHF5g45ZRdUSpROEZMoFtnFL/RE8HJujM98GuPeq6MXLYyew7eYHe9s+5gIqpKetdnGBRA7GfXDBjZbfz06GtPKEzpsC1QrDplAhfBt13u+RjKkaD//ORls09BkzXnQi/DGxRdGlawU2jLWI5NAfsXjTm6lbEMS9YezQ/2ejVeVCSEwtdeV1Sbcu8VkjRJ7ZrzzEnnTI7itwprNpocp8RryUQNeLnMLqXqds4SxxRn95ddtzUhczIVL2XjqvK8bJi8YyL20FM8WhuzwxrP8j/8as0crVl2WaCLiTXr4UY2al+nFdq9Zrbw==";

    // JSBridge 版本号
    public static final String X_OPS_JSBRIDGE_VERSION = "0.1";

    public static final String KEY_METHOD = "method";
    public static final String KEY_METHOD_VALUE_DELETE_ACCOUNT = "delete_account";

    /**
     * Fields declared in an interface are implicitly public static final. Match the values, not
     * the names: LIVE_CHAT holds "LiveChat", in a different form from the name.
     */
    public interface Modules {

        /**
         * 社区统一上传标识名
         */
        public static final String GAME_COMMUNITY = "GAME_COMMUNITY";
        /**
         * 在线客服统一上传标识名
         */
        public static final String LIVE_CHAT = "LiveChat";
        /**
         * PM统一上传标识名
         */
        public static final String PRIME_MEMBERSHIP = "PRIME_MEMBERSHIP";

        /**
         * 资源上传统一标识名
         */
        public static final String RESOURCE_UPLOAD = "RESOURCE_UPLOAD";
		
		/**
         * TSH统一上传标识名
         */
        public static final String TSH = "TSH";

    }

    /**
     * Lowercase values, stored in UploadFileInfoJ.type, so compare them exactly.
     */
    public static class FileType {
        public static final String IMAGE = "image";
        public static final String VIDEO = "video";
    }

    /**
     * Pairs the one API error number handled here with a message key; every other error shares the
     * default key.
     */
    public static class Error {
        public static final String IMAGE_TOO_LARGE = "37926";  // 上传图片过大 api 错误码

        public static final String DEFAULT = "prompt_upload_failure";
        public static final String IMAGE_TOO_LARGE_KEY = "prompt_upload_size_exceed";
        
        /**
         * Example: "37926" gives "prompt_upload_size_exceed"; "500", an empty string or null give
         * "prompt_upload_failure", because equals is called on the constant and so null never
         * throws.
         */
        public static String getKey(String errno) {
            if (IMAGE_TOO_LARGE.equals(errno)) return IMAGE_TOO_LARGE_KEY;
            return DEFAULT;
        }
    }

    /**
     * Both commands are 1, so the number alone does not tell the two modules apart.
     */
    public static class CMD {
        public static final int PRIME_MEMBERSHIP_CMD_UPDATE = 1;
        public static final int COMMUNITY_CMD_UPDATE = 1;
    }

    /**
     * Distinct small numbers 1 to 3, one for each of the three modules listed.
     */
    public static class Categroy {
        public static final int PRIME_MEMBERSHIP = 1;
        public static final int COMMUNITY = 2;
        public static final int LIVE_CHAT = 3;
    }

    /**
     * Consecutive codes 21001 to 21009 keep results apart in onActivityResult. The fields are not
     * final, so they cannot be used as switch case labels and can be reassigned.
     */
    public static class ACTIVITY_RESULT_CODE {
        public static int PICK_UP_SINGLE_IMAGE = 21001;
        public static int PICK_UP_MULTIPLE_IMAGE = 21002;
        public static int PICK_UP_SINGLE_AUDIO = 21003;
        public static int PICK_UP_MULTIPLE_AUDIO = 21004;
        public static int REQUEST_CODE_ASK_PERMISSIONS = 21005;
        public static int REQUEST_CODE_ASK_PERMISSIONS_2 = 21006;
        public static int OPEN_PHOTO_SELECTOR_REQUEST_CODE = 21007;
        public static int OPEN_PHOTO_SELECTOR_REQUEST_CODE_2 = 21008;
        public static int PHOTO_SELECT_CROP = 21009;
    }

    /**
     * LIMIT_COUNT is not final, so any code can raise or lower the default of 10 while the app
     * runs.
     */
    public static class PhotoUpload {
        public final static String UPLOADER_KEY = "UPLOADER_KEY";
        public static int LIMIT_COUNT = 10;
        public final static String OPS_RESOURCE_UPLOADER_PHOTO_SELECT = "PhotoUploadController";
    }

    /**
     * Upload failures use the 7001xx range and download results the 7002xx range; codes are
     * strings, so compare them with equals.
     */
    public static class ResourceStorage {

        // upload
        public static final String RESOURCE_UPLOAD_FAILED_FILE_NOT_EXIST = "700101";
        /**
         * Codes go up by one within each group, so each failure reason has its own value.
         */
        public static final String RESOURCE_UPLOAD_FAILED_REMOTE_ERROR = "700102";
        public static final String RESOURCE_UPLOAD_FAILED_SERVER_DATA_ILLEGAL = "700103";
        public static final String RESOURCE_UPLOAD_FAILED = "700104";
        public static final String RESOURCE_UPLOAD_FAILED_FILE_ILLEGAL = "700105";

        // download
        public static final String RESOURCE_DOWNLOAD_FAILED_REMOTE_ERROR = "700201";
        public static final String RESOURCE_DOWNLOAD_FAILED_SERVER_DATA_ILLEGAL = "700202";
        public static final String RESOURCE_DOWNLOAD = "700203";
    }
}
