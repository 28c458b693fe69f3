package storage.internal.resource.helper;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.garbelix.resourcestorage.bean.OPSUploadScene;

/**
 * The uploader of one scene: it uploads through the storage of the scene's module, and the
 * picking screens find it by its upload key.
 */
public class SceneResourceUploader extends ResourceUploader {

    public SceneResourceUploader(Activity activity, OPSUploadScene scene, String uploadKey, SQLiteDatabase dataBase) {
        // Uploads run under the scene's module name. The activity serves only for its application
        // context.
        super(activity, scene.getModuleName(), uploadKey, dataBase);
    }
}
