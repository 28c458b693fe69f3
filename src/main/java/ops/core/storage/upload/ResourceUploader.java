package ops.core.storage.upload;

import com.garbelix.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * What the picking screens hand their outcome to.
 */
public interface ResourceUploader {
    /**
     * The photos to upload; null when the user cancelled.
     */
    void deliver(ArrayList<PhotoModel> photos);

    /**
     * The picking ended without photos to deliver.
     */
    void fail();

    /**
     * Narrows the picked photos to those fit to deliver.
     */
    ArrayList<PhotoModel> filterPhotos(List<PhotoModel> photos);
}
