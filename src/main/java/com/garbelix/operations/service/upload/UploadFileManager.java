package com.garbelix.operations.service.upload;

import android.app.Activity;

import com.garbelix.operations.service.upload.bean.UploadFileInfoJ;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The uploads of the open panel, one task per picked file, kept by task id (the file's upload id)
 * until cancelled or cleared.
 */
public class UploadFileManager {

    /**
     * Created on first use; the lock keeps two threads from each making an instance.
     */
    private static UploadFileManager sInstance;

    private final Map<String, UploadTask> tasks = new HashMap<>();

    public static synchronized UploadFileManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new UploadFileManager();
        }
        return sInstance;
    }

    /**
     * The listener at index i follows the file at index i.
     */
    public void uploadFile(Activity activity, ArrayList<UploadFileInfoJ> files, ArrayList<UploadStateTaskListener> listeners) {
        for (int i = 0; i < files.size(); i++) {
            // Gets the application context so the task keeps no reference to the activity. When
            // there are fewer listeners than files, the extra files still upload with no listener.
            UploadTask task = new UploadTask(activity.getApplicationContext(), files.get(i), i < listeners.size() ? listeners.get(i) : null);
            // The task is stored before start() so that callbacks arriving at once can find it and
            // cancel() can reach it.
            synchronized (this) {
                tasks.put(task.id(), task);
            }
            task.start();
        }
    }

    /**
     * The path of the task's file, or "" when there is no such task.
     */
    public synchronized String getUploadingFile(String taskId) {
        UploadTask task = tasks.get(taskId);
        // Returns "" both for an unknown task and for a file with no path.
        return task == null || task.getFile().getAbsoluteFileSystemPath() == null ? "" : task.getFile().getAbsoluteFileSystemPath();
    }

    public synchronized long getUploadingFileId(String taskId) {
        UploadTask task = tasks.get(taskId);
        // Returns -1 when there is no task with this id.
        return task == null ? -1 : task.getFile().getId();
    }

    public synchronized void cancel(String taskId) {
        // The task is removed first, so after cancel() every lookup by this id comes back empty.
        UploadTask task = tasks.remove(taskId);
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Cancels every task and then drops them all. Cancelled tasks report nothing more.
     */
    public synchronized void clear() {
        for (UploadTask task : tasks.values()) {
            task.cancel();
        }
        tasks.clear();
    }
}
