/*
 * Uploads one file in two steps: start asks the compat proxy for a web SSO token, and its callback
 * calls upload, which picks the storage-service call by the file's module and hands it a listener.
 * Every end, whether a missing token or the service's success, failure or file error, goes through
 * finish, which stores the result string and tells the task listener. cancel sets a flag that
 * upload, the progress callback and finish all check, and stops the service once one exists.
 * UploadFileManager keys tasks by id() and calls start right after creating each.
 */
package com.garbelix.operations.service.upload;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.service.UploadResourceService;
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ;
import com.garbelix.operations.utils.Constant;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The upload of one picked file for its module. Its result is a JSON object: the storage
 * service's reply, or {"error": {"code", "message"}} when the upload failed.
 */
public class UploadTask {

    private final Context context;
    private final UploadFileInfoJ file;
    private final UploadStateTaskListener listener;
    private UploadResourceService service;
    /**
     * Volatile so the flag set by cancel under the lock is seen by finish and the progress
     * callback, which read it without the lock.
     */
    private volatile boolean cancelled = false;
    /**
     * Null until finish runs; then the service's reply, or an error JSON string.
     */
    private String result;

    public UploadTask(Context context, UploadFileInfoJ file, UploadStateTaskListener listener) {
        this.context = context;
        this.file = file;
        this.listener = listener;
    }

    public String result() {
        return result;
    }

    public String itemId() {
        return file.getItemId();
    }

    public String id() {
        return file.getUploadId();
    }

    UploadFileInfoJ getFile() {
        return file;
    }

    /**
     * Gets the web SSO token, then uploads through the storage service of the file's module.
     */
    public void start() {
        // Kept in a final local because the callback also needs it for the user id.
        final OperationsCompatProxy proxy = CompatProxyManager.sharedInstance().getProxy();
        proxy.getSSOTokenForWeb(new OperationsCompatProxy.GetWebSSOTokenListener() {
            @Override
            public void onComplete(String errorMessage, String token) {
                // A null or empty token ends the task with code "115004"; String.valueOf turns a
                // null message into the text "null".
                if (TextUtils.isEmpty(token)) {
                    finish(GPCException.exception("115004", String.valueOf(errorMessage)), null);
                    return;
                }
                upload(proxy.getUserId(), token);
            }
        });
    }

    /**
     * Synchronized with cancel, so a cancel either lands before the check below and no service
     * starts, or after the service field is set and stops it.
     */
    private synchronized void upload(String userId, String ssoToken) {
        if (cancelled) {
            return;
        }
        // A new service per task, kept in the field so cancel can stop it.
        service = new UploadResourceService(context);
        HashMap<String, UploadFileInfoJ> files = new HashMap<>();
        // The service takes a map keyed by upload id; here it holds only this task's file.
        files.put(file.getUploadId(), file);
        String module = file.getModuleName();
        UploadResourceService.OnUploadResourceListener resourceListener = new UploadResourceService.OnUploadResourceListener() {
            @Override
            public void onProgress(float percentage) {
                // Progress arriving after cancel is dropped.
                if (!cancelled && listener != null) {
                    listener.onProgress(UploadTask.this, percentage);
                }
            }

            @Override
            public void onFinished(String bucketKey) {
                finish(null, bucketKey);
            }

            @Override
            public void onFailure(GPCException e) {
                finish(e, null);
            }

            @Override
            public void onFileException(GPCException e) {
                finish(e, null);
            }
        };
        // The user id keys the per-module token cache; the SSO token asks for a new upload token.
        if (Constant.Modules.LIVE_CHAT.equals(module)) {
            service.uploadFileForLiveChat(userId, file.getChannelIdentify(), ssoToken, files, module, resourceListener);
        } else if (Constant.Modules.GAME_COMMUNITY.equals(module)) {
            service.uploadFileForCommunity(userId, file.getChannelIdentify(), ssoToken, files, module, resourceListener);
        } else {
            // Any module other than live chat and game community, a null module included, goes to
            // the TSH upload.
            service.uploadFileForTSH(userId, file.getChannelIdentify(), ssoToken, files, module, resourceListener);
        }
    }

    private void finish(GPCException e, String reply) {
        // After cancel no result is kept and the listener hears nothing, so a cancelled task never
        // reports an end.
        if (cancelled) {
            return;
        }
        if (e == null) {
            result = reply;
        } else {
            // The error object is built from the exception's readable code and situation; if
            // building it throws, the result falls back to "{}".
            try {
                JSONObject error = new JSONObject();
                error.put("code", e.getReadableUniqueCode());
                error.put("message", e.getSituation());
                result = new JSONObject().put("error", error).toString();
            } catch (Exception ignore) {
                result = "{}";
            }
        }
        if (listener != null) {
            listener.onFinished(this);
        }
    }

    synchronized void cancel() {
        // The flag is set before stopping the service, so callbacks the service still delivers are
        // already ignored.
        cancelled = true;
        if (service != null) {
            service.cancel();
        }
    }
}
