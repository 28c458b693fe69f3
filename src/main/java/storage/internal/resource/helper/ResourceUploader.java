package storage.internal.resource.helper;

import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.resourcestorage.OPSResourceUploader;

import java.util.ArrayList;
import java.util.List;

public abstract class ResourceUploader implements OPSResourceUploader, ops.core.storage.upload.ResourceUploader {

    @Override
    public void deliver(ArrayList<PhotoModel> photos) {
        throw new UnsupportedOperationException("resource storage is not written yet");
    }

    @Override
    public void fail() {
        throw new UnsupportedOperationException("resource storage is not written yet");
    }

    @Override
    public ArrayList<PhotoModel> filterPhotos(List<PhotoModel> photos) {
        throw new UnsupportedOperationException("resource storage is not written yet");
    }
}
