package storage.internal.resource.helper;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.garbelix.resourcestorage.bean.OPSUploadScene;

public class SceneResourceUploader extends ResourceUploader {

    public SceneResourceUploader(Activity activity, OPSUploadScene scene, String uploadKey, SQLiteDatabase dataBase) {
    }
}
