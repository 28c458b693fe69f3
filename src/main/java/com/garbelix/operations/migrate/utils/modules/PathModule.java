/*
 * Builds absolute paths for the SDK's on-disk folders under two roots that onPreInit takes from
 * the Android Context. The first root, fileRootDir, is the external files directory, or the
 * internal one when that is unavailable; the second, cacheRootDir, is chosen the same way between
 * the external and internal cache directories. Most getters join fileRootDir, a fixed subfolder
 * name and a trailing separator, so a caller can append a file name directly. onPreInit must run
 * first, or the roots are null and the joined strings start with "null". onAsyncInit then prepares
 * the resource-storage and share-media folders, and getShareMediaFileProvider pairs the share path
 * with an authority built from the package name.
 */
package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.utils.FileHelper;
import com.garbelix.operations.migrate.utils.MD5;
import com.garbelix.operations.utils.LogUtils;

import java.io.File;

public class PathModule implements Module {

    private static final String TAG = "PathModule";

    /**
     * Subfolder names below fileRootDir, each joined between separators by its matching getter;
     * for example, root "/r" gives "/r/TSH_update/".
     */
    private static final String TSH_UPDATE_CACHE_PATH_NAME = "TSH_update";

    private static final String COMMUNITY_UPDATE_CACHE_PATH_NAME = "Community_update";

    private static final String VALVAVIK_UPDATE_CACHE_PATH_NAME = "valvavik_update";

    private static final String LIVECHAT_UPDATE_CACHE_PATH_NAME = "LiveChat_update";

    /** 缓存文件存储的位置 */
    private static final String DATA_CACHE_PATH_NAME = "data_cache";

    private static final String HTTP_RESPONSE_CACHE_PATH_NAME = "http_response_cache";

    /**
     * Relative multi-level paths that are passed to FileHelper.createDirectory as directory paths
     * through the getters below.
     */
    private static final String INTERNAL_SHARE_MEDIA_DIR = "ops/share/.nomedia";
    private static final String RESOURCE_STORAGE_MEDIA_DIR = "ops/resourcestorage/.nomedia";

    /**
     * onPreInit fills these from File.getAbsolutePath, which carries no trailing separator, so the
     * getters add one.
     */
    private String fileRootDir;
    private String cacheRootDir;

    private Context context;

    public String getCacheRootDir() {
        return fileRootDir;
    }

    public String getCommunityUpdateCachePath() {
        return fileRootDir + File.separator + COMMUNITY_UPDATE_CACHE_PATH_NAME + File.separator;
    }

    /**
     * Names the file by the MD5 digest string of key, placed directly inside the data cache
     * folder, so equal keys always resolve to the same file.
     */
    public String getDataCacheFilePath(String key) {
        MD5 md = new MD5();
        return getDataCachePath() + md.getMD5ofStr(key);
    }

    public String getDataCachePath() {
        return fileRootDir + File.separator + DATA_CACHE_PATH_NAME + File.separator;
    }

    public String getHttpResponsCachePath() {
        return fileRootDir + File.separator + HTTP_RESPONSE_CACHE_PATH_NAME + File.separator;
    }

    /**
     * Takes the root from the instance ModulesManager.pathModule() returns rather than from this
     * object's fields, so setters called on another PathModule do not change it.
     */
    public String getInternalShareMediaPath(){
        return ModulesManager.pathModule().getCacheRootDir() +File.separator+ INTERNAL_SHARE_MEDIA_DIR + File.separator;
    }

    public String getLiveChatUpdateCachePath() {
        return fileRootDir + File.separator + LIVECHAT_UPDATE_CACHE_PATH_NAME + File.separator;
    }

    /**
     * Hard-codes "/" and adds no trailing separator, so a caller must add one before appending a
     * file name.
     */
    public String getLogStrogeDir() {
        return getCacheRootDir() + "/sdk-log";
    }

    public String getValvaVikUpdateCachePath() {
        return fileRootDir + File.separator + VALVAVIK_UPDATE_CACHE_PATH_NAME + File.separator;
    }

    public String getResourceStorageMediaPath(){
        return fileRootDir + File.separator+RESOURCE_STORAGE_MEDIA_DIR + File.separator;
    }

    /**
     * Authority is the package name plus ".share", e.g. package a.b gives a.b.share; context must
     * already be set by onPreInit or setContext.
     */
    public FileProviderEntity getShareMediaFileProvider(){
        return new FileProviderEntity(getInternalShareMediaPath(), context.getApplicationInfo().packageName + ".share");
    }

    public String getTSHUpdateCachePath() {
        return fileRootDir + File.separator + TSH_UPDATE_CACHE_PATH_NAME + File.separator;
    }

    /**
     * Returns cacheRootDir, the external or internal cache directory chosen in onPreInit.
     */
    public String getTempDir() {
        return cacheRootDir;
    }

    /**
     * The share folder is emptied before it is recreated, so files shared in an earlier run do not
     * pile up. Any exception is logged and swallowed, so initialisation goes on.
     */
    @Override
    public void onAsyncInit() {

        try{
            FileHelper.createDirectory(getResourceStorageMediaPath());
            //delete cached temp resources
            FileHelper.deleteFilesInDir(getInternalShareMediaPath());
            FileHelper.createDirectory(getInternalShareMediaPath());

        }
        catch (Exception e){
            LogUtils.e(TAG, "", e);
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId){

    }

    @Override
    public void onIGXIdChange(String oldIgx, String newIgx){

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onPreInit(Context context, Configuration config) {
        this.context = context;
        /* 初始化 cacheRootDir 和 fileRootDir 目录 */
        if (context.getExternalCacheDir() != null) {
            // getExternalCacheDir returns null when shared storage is unavailable, so the internal
            // cache directory is the fallback.
            cacheRootDir = context.getExternalCacheDir().getAbsolutePath();
        } else {
            cacheRootDir = context.getCacheDir().getAbsolutePath();
        }
        // Same fallback for the files root; passing null as the type gives the top-level app files
        // folder.
        if (context.getExternalFilesDir(null) != null) {
            fileRootDir = context.getExternalFilesDir(null).getAbsolutePath();
        } else {
            fileRootDir = context.getFilesDir().getAbsolutePath();
        }
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {

    }

    /**
     * Overrides a root chosen by onPreInit; a later onPreInit call replaces it again.
     */
    public void setCacheRootDir(String cacheRootDir) {
        this.cacheRootDir = cacheRootDir;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setFileRootDir(String fileRootDir) {
        this.fileRootDir = fileRootDir;
    }

    /**
     * Puts dir between the data cache folder and the hashed name, e.g. dir "img" gives
     * <root>/data_cache/img/<md5 of key>; dir itself is not hashed, so it must be a usable folder
     * name.
     */
    public String getDataCacheFilePath(String dir, String key) {
        MD5 md = new MD5();
        return getDataCachePath() + dir + File.separator + md.getMD5ofStr(key);
    }

    /**
     * Holder that pairs a directory path with a FileProvider authority string.
     */
    public static class FileProviderEntity{

        private String authority;
        private String path;

        public FileProviderEntity(String path, String authority) {
            this.path = path;
            this.authority = authority;
        }

        public String getAuthority() {
            return authority;
        }

        public String getPath() {
            return path;
        }

        public void setAuthority(String authority) {
            this.authority = authority;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

}
