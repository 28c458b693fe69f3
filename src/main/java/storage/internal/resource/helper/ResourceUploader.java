/*
 * The constructor creates the table and registers this object in the resource storage module under
 * its upload key; deliver or fail later removes it before answering. Each delivered photo gets a
 * UUID, a row with no file key or url, and an UploadTask. When the task finishes, its result is
 * parsed and the row is either rewritten with the server's key, status, max age and url or
 * deleted, after which the listener hears success or failure for that photo.
 */
package storage.internal.resource.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garbelix.operations.helper.GeneralResponse;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.service.upload.UploadStateTaskListener;
import com.garbelix.operations.service.upload.UploadTask;
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ;
import com.garbelix.operations.utils.Constant;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.resourcestorage.OPSResourceUploader;
import com.garbelix.resourcestorage.bean.OPSResourcePack;
import com.garbelix.resourcestorage.bean.OPSUploadType;
import com.garbelix.resourcestorage.listener.ResourceUploadListener;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Takes what the picking screens picked for its upload key: each photo is uploaded through its
 * module's storage and kept as a row of the OPS_RESOURCE database. Once it has answered (photos,
 * cancel or failure) it leaves the resource storage module. The listener is called on background
 * threads.
 */
public abstract class ResourceUploader implements OPSResourceUploader, ops.core.storage.upload.ResourceUploader {

    private static final String TAG = "ResourceUploader";

    private final Context context;
    private final String moduleName;
    private final String uploadKey;
    private final SQLiteDatabase dataBase;
    /**
     * Volatile because it is set by the caller and read on the upload threads that run the
     * callbacks.
     */
    private volatile ResourceUploadListener listener;

    protected ResourceUploader(Context context, String moduleName, String uploadKey, SQLiteDatabase dataBase) {
        // Keeping the application context means this uploader, held by the module while
        // registered, does not keep the passed Activity.
        this.context = context.getApplicationContext();
        this.moduleName = moduleName;
        this.uploadKey = uploadKey;
        this.dataBase = dataBase;
        ResourceTable.create(dataBase);
        ModulesManager.getResourceStorageModule().addResourceUploader(uploadKey, this);
    }

    @Override
    public void setResourceUploadListener(ResourceUploadListener listener) {
        this.listener = listener;
    }

    @Override
    public void deliver(ArrayList<PhotoModel> photos) {
        ModulesManager.getResourceStorageModule().removeResourceUploader(uploadKey);
        // Null means cancel; an empty list starts no upload and calls the listener not at all.
        if (photos == null) {
            if (listener != null) listener.onCancel();
            return;
        }
        for (PhotoModel photo : photos) {
            upload(photo);
        }
    }

    @Override
    public void fail() {
        ModulesManager.getResourceStorageModule().removeResourceUploader(uploadKey);
        // The failure carries no task, as no upload was started.
        if (listener != null) listener.onFailure(null, Constant.ResourceStorage.RESOURCE_UPLOAD_FAILED_FILE_ILLEGAL);
    }

    /**
     * The photos whose content can be read.
     */
    @Override
    public ArrayList<PhotoModel> filterPhotos(List<PhotoModel> photos) {
        ArrayList<PhotoModel> readable = new ArrayList<>();
        // Null entries are skipped; the list itself must not be null.
        for (PhotoModel photo : photos) {
            if (photo != null && canRead(photo)) {
                readable.add(photo);
            }
        }
        return readable;
    }

    private boolean canRead(PhotoModel photo) {
        // A null stream counts as unreadable; only an exception falls back to the absolute file
        // path, which must be non-empty and readable.
        try (InputStream in = context.getContentResolver().openInputStream(photo.getFinalUri())) {
            return in != null;
        } catch (Exception e) {
            String path = photo.getAbsoluteFileSystemPath();
            return !TextUtils.isEmpty(path) && new File(path).canRead();
        }
    }

    private void upload(PhotoModel photo) {
        final OPSResourcePack pack = new OPSResourcePack();
        pack.setUniqueIdentifier(UUID.randomUUID().toString());
        pack.setLocalPath(photo.getAbsoluteFileSystemPath());
        // Any type other than exactly "video", null included, becomes IMAGE.
        pack.setType("video".equals(photo.getType()) ? OPSUploadType.VIDEO : OPSUploadType.IMAGE);
        // This first row has no file key and a null url, so findUrl cannot return it until finish
        // saves again.
        ResourceTable.save(dataBase, pack, null);

        UploadFileInfoJ file = new UploadFileInfoJ(photo);
        file.setModuleName(moduleName);
        file.setUploadId(pack.getUniqueIdentifier());
        file.setItemId(uploadKey);
        new UploadTask(context, file, new UploadStateTaskListener() {
            @Override
            public void onProgress(UploadTask task, float progress) {
                // Progress updates the pack in memory only; the row is written again only on
                // finish.
                pack.setProgress(progress);
                if (listener != null) listener.onProgress(pack.getOPSResourceTask());
            }

            @Override
            public void onFinished(UploadTask task) {
                finish(pack, task.result());
            }
        }).start();
    }

    private void finish(OPSResourcePack pack, String result) {
        int code;
        try {
            // The code is read before success is checked, so a failed response keeps its own code
            // for the mapping below.
            GeneralResponse response = GeneralResponse.generator(result);
            code = response.getError().getCode();
            if (response.isSuccess()) {
                JSONObject data = new JSONObject(response.getData());
                // The key is required: getString throws if it is missing, which turns even a
                // successful response into code 5001 and a deleted row; status, max_age and url
                // may be absent.
                pack.setFileKey(data.getString("key"));
                pack.setResourceId(data.getString("key"));
                pack.setStatus(data.optString("status", null));
                pack.setMaxAge(data.optString("max_age", null));
                pack.setProgress(100);
                ResourceTable.save(dataBase, pack, data.optString("url", null));
                if (listener != null) listener.onSuccess(pack.getOPSResourceTask(), pack.getOPSResource());
                return;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            code = 5001;
        }
        // Reached on a failed response or any exception; the row is dropped so no half-saved
        // upload stays.
        ResourceTable.delete(dataBase, pack.getUniqueIdentifier());
        if (listener != null) listener.onFailure(pack.getOPSResourceTask(), uploadErrorCode(code));
    }

    /**
     * Maps server codes to listener codes, for example 8001 gives FILE_NOT_EXIST and 5001, set
     * above when parsing fails, gives SERVER_DATA_ILLEGAL; any other code gives the generic
     * RESOURCE_UPLOAD_FAILED.
     */
    private static String uploadErrorCode(int code) {
        switch (code) {
            case 8001:
                return Constant.ResourceStorage.RESOURCE_UPLOAD_FAILED_FILE_NOT_EXIST;
            case 8000:
                return Constant.ResourceStorage.RESOURCE_UPLOAD_FAILED_REMOTE_ERROR;
            case 5001:
                return Constant.ResourceStorage.RESOURCE_UPLOAD_FAILED_SERVER_DATA_ILLEGAL;
            default:
                return Constant.ResourceStorage.RESOURCE_UPLOAD_FAILED;
        }
    }
}
