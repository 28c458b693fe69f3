package com.garbelix.operations.service.net;

import java.io.File;

/**
 * A file the SDK made itself, known only by its path.
 */
public class AbsoluteFileSystemPathMultipartFormDataFile implements MultipartFormDataFile {

    private final File file;
    private final String type;

    public AbsoluteFileSystemPathMultipartFormDataFile(String absoluteFileSystemPath, String type) {
        this.file = new File(absoluteFileSystemPath);
        this.type = type;
    }

    @Override
    public String getUri() {
        return "file://" + file.getAbsolutePath();
    }

    @Override
    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public long getSize() {
        // Read from disk on each call, so it reflects the current file. File.length gives 0 when
        // the file is missing.
        return file.length();
    }
}
