package storage.internal.resource.helper;

import android.database.sqlite.SQLiteDatabase;

import com.garbelix.resourcestorage.OPSResourceDownloader;
import com.garbelix.resourcestorage.listener.ResourceDownloadListener;

public class ResourceDownloadHelper implements OPSResourceDownloader {

    public ResourceDownloadHelper(SQLiteDatabase dataBase) {
    }

    @Override
    public void setResourceDownloadListener(ResourceDownloadListener resourceDownloadListener) {
        throw new UnsupportedOperationException("resource storage is not written yet");
    }

    @Override
    public void start(String downloadKey, String filePath) {
        throw new UnsupportedOperationException("resource storage is not written yet");
    }
}
