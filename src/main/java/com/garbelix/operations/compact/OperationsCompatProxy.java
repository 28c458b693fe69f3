package com.garbelix.operations.compact;

/**
 * Implemented by the game: the signed-in user, the game's id and secret key, and a web SSO token
 * fetched on request.
 */
public interface OperationsCompatProxy {
    /**
     * The token comes through the listener, not as a return value.
     */
    void getSSOTokenForWeb(GetWebSSOTokenListener listener);

    String getUserId();

    String getGameId();

    String getSecretKey();

    /**
     * Carries the result of getSSOTokenForWeb.
     */
    interface GetWebSSOTokenListener {
        /**
         * The token is empty when it could not be had; errorMessage then says why.
         */
        void onComplete(String errorMessage, String token);
    }
}
