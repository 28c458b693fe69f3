package storage.internal.resource.helper;

import android.content.Context;

import com.garbelix.operations.migrate.utils.MD5;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Downloaded resources kept in the app's cache folder by download key, up to a capacity in MB;
 * past it, the least recently used go first.
 */
public class ResourceCacheHelper {

    /**
     * MB is a long, so capacityMB * MB is computed in long. With int math the product would
     * overflow from 2048 MB up.
     */
    private static final long MB = 1024 * 1024;

    private final File directory;
    /**
     * Default capacity, 100 MB, until setCapacity changes it.
     */
    private int capacityMB = 100;

    public ResourceCacheHelper(Context context) {
        directory = new File(context.getCacheDir(), "ops_resource_cache");
        // The result of mkdirs is ignored. If the folder is missing, listFiles gives null and
        // clear and trim do nothing.
        directory.mkdirs();
    }

    File getDirectory() {
        return directory;
    }

    /**
     * The MD5 of the key gives a flat, fixed-length file name whatever the key holds, and the same
     * key always maps to the same file.
     */
    static String fileName(String downloadKey) {
        return new MD5().getMD5ofStr(downloadKey);
    }

    /**
     * The cached file of the key, or null; a hit counts as a use.
     */
    synchronized File get(String downloadKey) {
        File file = new File(directory, fileName(downloadKey));
        if (!file.isFile()) {
            return null;
        }
        // Touching the modification time is what marks the file as recently used for trim.
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    public synchronized void clear() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public synchronized void setCapacity(int capacityMB) {
        this.capacityMB = capacityMB;
        trim();
    }

    synchronized void trim() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        // Sorted newest first, so the running total passes the capacity on the older files.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long total = 0;
        for (File file : files) {
            total += file.length();
            // The total still counts deleted files, so once it passes the capacity every older
            // file goes. With 100 MB and files of 60, 50 and 30 MB, newest first, the totals are
            // 60, 110 and 140, so both the 50 MB and 30 MB files are deleted.
            if (total > capacityMB * MB) {
                file.delete();
            }
        }
    }
}
