package com.garbelix.operations.migrate.error;

import java.util.Collections;
import java.util.Map;

/**
 * Per-request maps from the code of a failed request to the code shown to the caller; a code that
 * is not mapped falls back to the request's general code.
 */
public class ErrorCodeMaps {

    /**
     * Empty, so every requestSSOToken failure falls back to that request's general code.
     */
    public static final Map<String, String> REQUEST_SSO_TOKEN_MAP = Collections.emptyMap();
}
