/*
 * Builds the common headers for a path and its parameters, optionally given existing heads.
 */
package com.garbelix.operations.migrate.service.request.prefixe;

import java.util.Map;

public interface IServiceCallCommonHeadsBuilder {
    Map<String, String> build(String path, Map<String, String> params);

    Map<String, String> build(String path, Map<String, String> params, Map<String, String> heads);
}
