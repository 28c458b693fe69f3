/*
 * Represents an error as a string code plus suggestion and situation strings, optionally chained
 * to an underlying GPCException. Code "0" means no error, so noneException uses the same type as a
 * success value. The static createException maps a lower-level exception to a user-facing one by
 * its code, and getReadableUniqueCode joins the two codes for display. Reading the code of an
 * exception that occurred also logs its whole chain.
 */
package com.garbelix.operations.migrate.error;

import com.garbelix.operations.migrate.utils.Log;

import java.util.Locale;
import java.util.Map;

public class GPCException extends Exception {
    private static final String TAG = "GPCException";
    private static final String NO_EXCEPTION_CODE = "0";
    private String code;
    private String suggestion;
    private String situation;
    private GPCException underlyingException;

    private GPCException(String code, String situation) {
        this.code = code;
        this.situation = situation;
    }

    /**
     * Takes the alert code from errorAlertMap by the underlying code, falling back to
     * fpGeneralErrorCode, and picks the situation by the numeric code. For example, 6000 mapped to
     * "E1" yields code E1 with situation 20. An unmatched 5000 yields fpGeneralErrorCode with
     * situation 10 even when the map has an entry for it. A non-numeric code parses to 0 and takes
     * the default branch.
     */
    public static GPCException createException(GPCException httpGPCException, Map<String, String> errorAlertMap, String fpGeneralErrorCode) {
        GPCException gpcException = null;
        String alertKey = errorAlertMap.get(httpGPCException.getCode());
        alertKey = alertKey == null ? fpGeneralErrorCode : alertKey;
        int codeInt = httpGPCException.getCodeInteger();
        switch (codeInt) {
            case 3000:
            case 4000:
                gpcException = GPCException.exception(alertKey, "32").underlyingException(httpGPCException);
                break;
            case 6000:
                gpcException = GPCException.exception(alertKey, "20").underlyingException(httpGPCException);
                break;
            default:
                gpcException = GPCException.exception(fpGeneralErrorCode, "10").underlyingException(httpGPCException);
                break;
        }
        return gpcException;
    }

    public static GPCException exception(String code, String suggestion, String situation, GPCException underlyingException) {
        GPCException exception = new GPCException(code, situation);
        exception.suggestion(suggestion)
                .underlyingException(underlyingException);
        return exception;
    }

    public static GPCException exception(String code, String situation) {
        return new GPCException(code, situation);
    }

    /**
     * The situation defaults to an empty string, while the suggestion and the underlying exception
     * stay null.
     */
    public static GPCException exception(String code) {
        return exception(code, "");
    }

    public static GPCException noneException() {
        GPCException exception = GPCException.exception(NO_EXCEPTION_CODE);
        exception.suggestion("").underlyingException(null);
        return exception;
    }

    public Exception createException(){
        return new Exception(getReadableUniqueCode());
    }

    private void printUnderlyingException() {
        Log.e(TAG, "error code:" + code + ", underlying error code:" + getBaseErrorCode());
    }

    public String getBaseErrorCode(){
        return underlyingException != null ? underlyingException.code : "";
    }

    public String getCode() {
        // Every read of the code of an exception that occurred writes the chain to the log. The
        // static createException reads the code twice, so the chain is logged twice.
        if(isOccurred()) {
            printReadableUniqueCode();
        }
        return code;
    }

    public int getCodeInteger() {
        int codeInt = 0;
        try {
            if(isOccurred()) {
                printReadableUniqueCode();
            }
            // Yields 0 when the code is null or not a number, and createException treats that like
            // any unmatched code.
            codeInt = Integer.parseInt(code);
        } catch (Exception e) {
            Log.e(TAG, "transform code to Integer error.code:" + code, e);
        }
        return codeInt;
    }

    public String getReadableUniqueCode() {
        // Includes only one level of the chain: code A over B over C gives A-B.
        String readableCode = code;
        if (underlyingException != null) {
            readableCode = String.format(Locale.US, "%s-%s", code, underlyingException.code);
        }
        return readableCode;
    }

    public String getSituation() {
        return situation;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public GPCException getUnderlyingException(){
        return underlyingException;
    }

    public boolean isNone(){
        return NO_EXCEPTION_CODE.equals(code);
    }

    public boolean isOccurred(){
        return !NO_EXCEPTION_CODE.equals(code);
    }

    public void printReadableUniqueCode() {
        GPCException exception = this;
        GPCException nextExcetion = exception.underlyingException;
        // maximum loop 10
        for(int i=0;i<10 && exception != null;i++) {
            exception.printUnderlyingException();
            exception = nextExcetion;
            nextExcetion = exception != null ? exception.underlyingException : null;
        }
    }

    public GPCException suggestion(String suggestion) {
        this.suggestion = suggestion;
        return this;
    }

    @Override
    public String toString() {
        return "Exception{" +
                "code='" + code + '\'' +
                ", suggestion='" + suggestion + '\'' +
                ", situation='" + situation + '\'' +
                ", underlyingException=" + underlyingException +
                '}';
    }

    public GPCException underlyingException(GPCException underlyingException) {
        this.underlyingException = underlyingException;
        return this;
    }
}
