/*
 * Adapts an UploadFileInfoJ to the upload-file contract by forwarding each getter to the wrapped
 * info. Values are read from the info on every call.
 */
package com.garbelix.operations.service.net;

import com.garbelix.operations.service.upload.bean.UploadFileInfoJ;

/**
 * A picked file, as its upload description tells it.
 */
public class UploadFileInfoMultipartFormDataFile implements MultipartFormDataFile {

    private final UploadFileInfoJ info;

    public UploadFileInfoMultipartFormDataFile(UploadFileInfoJ info) {
        this.info = info;
    }

    @Override
    public String getUri() {
        return info.getUri();
    }

    @Override
    public String getAbsolutePath() {
        // The absolute path comes from the info's getAbsoluteFileSystemPath.
        return info.getAbsoluteFileSystemPath();
    }

    @Override
    public String getType() {
        return info.getType();
    }

    @Override
    public String getName() {
        return info.getName();
    }

    @Override
    public long getSize() {
        // The size is whatever the info holds, not a length read from disk as in the path-based
        // variant.
        return info.getSize();
    }
}
