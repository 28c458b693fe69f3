/*
 * An exception carrying a string code and an optional situation, created only through the static
 * factories. isOccurred is false only for code "0", which is what noneException produces, so a
 * no-error result can still be passed as an instance.
 */
package com.garbelix.wrapper.sdk.error;

/**
 * An error code with its situation (a message or situation code); code "0" means no error.
 */
public class GPCWrapperException extends Exception {

    private static final String NO_EXCEPTION_CODE = "0";

    private final String code;
    private final String situation;
    /**
     * Not final: subType sets it after construction and returns this for chaining. It is 0 until
     * set.
     */
    private int subType;

    private GPCWrapperException(String code, String situation) {
        // The message is the code alone when situation is null or empty, and both otherwise:
        // exception("5", "timeout") gives "5: timeout", while exception("5") gives "5".
        super(code + (situation == null || situation.isEmpty() ? "" : ": " + situation));
        this.code = code;
        this.situation = situation;
    }

    public static GPCWrapperException exception(String code) {
        return new GPCWrapperException(code, "");
    }

    public static GPCWrapperException exception(String code, String situation) {
        return new GPCWrapperException(code, situation);
    }

    public static GPCWrapperException noneException() {
        return new GPCWrapperException(NO_EXCEPTION_CODE, "");
    }

    public String getCode() {
        return code;
    }

    public String getSituation() {
        return situation;
    }

    public int getSubType() {
        return subType;
    }

    public GPCWrapperException subType(int subType) {
        this.subType = subType;
        return this;
    }

    public boolean isOccurred() {
        return !NO_EXCEPTION_CODE.equals(code);
    }
}
