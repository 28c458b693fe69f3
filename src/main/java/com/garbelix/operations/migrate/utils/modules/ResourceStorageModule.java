/*
 * Keeps a registry of resource uploaders keyed by an upload key and hands out helpers for resource
 * download, upload and caching. The download helper and the uploaders are built on the database
 * that the database module returns for "OPS_RESOURCE". The cache helper is built once in
 * onInitFinish from the context that onPreInit stores, so getResourceCacheHelper returns null
 * until initialisation finishes. onDestroy empties the registry.
 */
package com.garbelix.operations.migrate.utils.modules;

import storage.internal.resource.helper.SceneResourceUploader;
import storage.internal.resource.helper.ResourceUploader;
import storage.internal.resource.helper.ResourceDownloadHelper;
import storage.internal.resource.helper.ResourceCacheHelper;

import android.app.Activity;
import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.resourcestorage.bean.OPSUploadScene;

import java.util.HashMap;
import java.util.Map;

public class ResourceStorageModule implements Module {
	
	private static final String TAG = "ResourceStorageModule";

	/**
	 * Filled only by addResourceUploader; createUploader does not register what it builds.
	 */
	private Map<String, ResourceUploader> resourceUploaderMap = new HashMap<>();

	private ResourceCacheHelper resourceCacheHelper;

	private Context context;

	@Override
	public void onAsyncInit() {
		
	}

	@Override
	public void onDestroy() {
		resourceUploaderMap.clear();
	}

	@Override
	public void onGameIdChange(String oldGameId, String newGameId) {
		
	}

	@Override
	public void onIGXIdChange(String oldIgx, String newIgx) {
		
	}

	@Override
	public void onInitFinish() {
		resourceCacheHelper = new ResourceCacheHelper(context);
	}

	@Override
	public void onPreInit(Context context, Configuration config) {
		this.context = context;
	}

	@Override
	public void onSessionIdChange(String oldSessionId, String newSessionId) {
		
	}

	/**
	 * The first registration wins: an uploader for a key already present is ignored, so remove the
	 * old one first to swap it.
	 */
	public void addResourceUploader(String uploadKey, ResourceUploader uploader){
		if(resourceUploaderMap.containsKey(uploadKey)){
			return;
		}
		resourceUploaderMap.put(uploadKey, uploader);
	}

	/**
	 * Builds a new helper on each call over the OPS_RESOURCE database.
	 */
	public ResourceDownloadHelper createResourceDownloadHelper() {
		return new ResourceDownloadHelper(ModulesManager.getDataBaseModule().getDataBase("OPS_RESOURCE"));
	}

	/**
	 * Each call builds a new SceneResourceUploader; pass it to addResourceUploader to look it up
	 * by key later.
	 */
	public ResourceUploader createUploader(Activity activity, OPSUploadScene scene, String uploadKey){
		return new SceneResourceUploader(activity, scene, uploadKey, ModulesManager.getDataBaseModule().getDataBase("OPS_RESOURCE"));
	}

	public ResourceCacheHelper getResourceCacheHelper() {
		return resourceCacheHelper;
	}

	/**
	 * Returns null for an unknown key.
	 */
	public ResourceUploader getResourceUploader(String uploadKey){
		if(!resourceUploaderMap.containsKey(uploadKey)){
			return null;
		}
		return resourceUploaderMap.get(uploadKey);
	}

	/**
	 * An unknown key is ignored without logging.
	 */
	public void removeResourceUploader(String uploadKey){
		if(!resourceUploaderMap.containsKey(uploadKey)){
			return;
		}
		LogUtils.d(TAG, "removeResourceUploader uploadKey: "+uploadKey);
		resourceUploaderMap.remove(uploadKey);
	}

}
