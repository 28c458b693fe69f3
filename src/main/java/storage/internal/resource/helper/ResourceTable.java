/*
 * Static SQL helpers over one table keyed by unique_identifier: create it if absent, save a whole
 * row, delete a row by that key, and look up a url by file_key.
 */
package storage.internal.resource.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbelix.resourcestorage.bean.OPSResourcePack;

/**
 * The uploaded resources of the OPS_RESOURCE database, one row per upload task.
 */
final class ResourceTable {

    private static final String TABLE = "ops_resource";

    static void create(SQLiteDatabase dataBase) {
        // IF NOT EXISTS lets both helpers' constructors call this each time they are built.
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (unique_identifier TEXT PRIMARY KEY, file_key TEXT,"
                + " resource_id TEXT, local_path TEXT, status TEXT, progress REAL, validity_period TEXT, url TEXT, type TEXT)");
    }

    static void save(SQLiteDatabase dataBase, OPSResourcePack pack, String url) {
        ContentValues values = new ContentValues();
        values.put("unique_identifier", pack.getUniqueIdentifier());
        values.put("file_key", pack.getFileKey());
        values.put("resource_id", pack.getResourceId());
        values.put("local_path", pack.getLocalPath());
        values.put("status", pack.getStatusStr());
        values.put("progress", pack.getProgress());
        values.put("validity_period", pack.getValidityPeriod());
        values.put("url", url);
        values.put("type", pack.getType() == null ? null : pack.getType().name());
        // With REPLACE, saving a pack again under the same unique identifier overwrites its whole
        // row, as the uploader does when an upload finishes.
        dataBase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    static void delete(SQLiteDatabase dataBase, String uniqueIdentifier) {
        dataBase.delete(TABLE, "unique_identifier = ?", new String[]{uniqueIdentifier});
    }

    /**
     * Where the resource with this download key can be fetched, or null.
     */
    static String findUrl(SQLiteDatabase dataBase, String fileKey) {
        try (Cursor cursor = dataBase.query(TABLE, new String[]{"url"}, "file_key = ?", new String[]{fileKey}, null, null, null)) {
            // With no orderBy, if several rows share a file_key, whichever comes first is used.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
