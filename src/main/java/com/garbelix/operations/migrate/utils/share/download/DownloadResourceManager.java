package com.garbelix.operations.migrate.utils.share.download;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloaded files by URL; a file that has since been deleted is forgotten.
 */
public class DownloadResourceManager {

    private final Map<String, File> files = new HashMap<>();

    public synchronized File get(String url) {
        File file = files.get(url);
        // A recorded file that has been deleted from disk is dropped, so callers see null, as if
        // it had never been downloaded.
        if (file != null && !file.exists()) {
            files.remove(url);
            return null;
        }
        return file;
    }

    public synchronized void put(String url, File file) {
        files.put(url, file);
    }

    public synchronized void clear() {
        files.clear();
    }
}
