package com.garbelix.operations.service.net;

/**
 * A file to upload: where to read it (content URI, else absolute path), its type, name and size in
 * bytes.
 */
public interface MultipartFormDataFile {
    /**
     * The path-based implementation always gives a file URI here; the info-based one returns
     * whatever its info holds.
     */
    String getUri();

    String getAbsolutePath();

    String getType();

    String getName();

    long getSize();
}
