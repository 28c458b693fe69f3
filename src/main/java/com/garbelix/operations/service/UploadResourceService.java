/*
 * Runs resource uploads for three channels on a network executor. Each uploadFileFor method
 * submits a task that fetches a channel token. The token callback wraps the listener in a done
 * check and calls uploadFile, which converts the file map and sends each file either as one direct
 * upload or as a create, parts and complete multipart chain. Images are compressed first; other
 * files are streamed as they are. One stored future drives cancellation and whether callbacks
 * still pass.
 */
package com.garbelix.operations.service;

import android.content.Context;
import android.net.Uri;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.service.network.NetworkExcutor;
import com.garbelix.operations.service.bean.CreateMutipartUploadResult;
import com.garbelix.operations.service.bean.UploadTokenResult;
import com.garbelix.operations.service.net.AbsoluteFileSystemPathMultipartFormDataFile;
import com.garbelix.operations.service.net.HTTPRequest;
import com.garbelix.operations.service.net.MultipartFormDataFile;
import com.garbelix.operations.service.net.UploadFileInfoMultipartFormDataFile;
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ;
import com.garbelix.operations.utils.IO;
import com.garbelix.operations.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

public class UploadResourceService {

    private final static String TAG = "UploadResourceService";
    // 最大尺寸
    private final static int MAX_SIZE = 5 * 1024;
    // 压缩质量
    private final static int DEFAULT_QUALITY = 90;
    // 压缩系数
    private final static int DEFAULT_INSAMPLESIZE = 2;
    /**
     * Used to open content URIs and passed to image compression.
     */
    private final Context context;
    /**
     * The only task future per instance, guarded by the instance lock. Each uploadFileFor call
     * replaces it without cancelling the earlier one, so cancel() and taskIsDone() act on the
     * latest submission only.
     */
    private Future<?> future;

    public UploadResourceService(Context context) {
        this.context = context;
    }


    /**
     * Fires an abort for a multipart upload and ignores its result. An exception thrown by the
     * call is logged and swallowed, so the caller still goes on to report its own failure.
     */
    final void abortMutipartPart(String token, CreateMutipartUploadResult createMutipartUpload) {
        LogUtils.i(TAG, "abortMutipartPart");
        try {
            service.abortMutipartPart(token, createMutipartUpload, new IStorageService.OnAbortMutipartUploadCallback() {
                @Override
                public void onResult(GPCException e) {

                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);

        }
    }

    /**
     * Tries the file's URI through the content resolver first, then falls back to a
     * FileInputStream on its absolute path. It returns null only when both attempts fail, and the
     * caller owns the returned stream.
     */
    private InputStream getFileInputStream(MultipartFormDataFile file) {
        InputStream stream = null;
        try {
            LogUtils.d(TAG, "getFileInputStream uri :" + file.getUri());
            stream = context.getContentResolver().openInputStream(Uri.parse(file.getUri()));
            // openInputStream may return null, which also falls through to the path attempt.
            if (stream != null) return stream;
        } catch (Exception e) {
            LogUtils.i(TAG, "", e);
        }

        try {
            LogUtils.d(TAG, "getFileInputStream path :" + file.getAbsolutePath());
            File localFile = new File(file.getAbsolutePath());
            stream = new FileInputStream(localFile);
        } catch (Exception e) {
            LogUtils.i(TAG, "", e);
        }
        return stream;
    }

    /**
     * Package-private so the tasks and multipart callbacks can call the storage service through
     * their owner.
     */
    IStorageService service = new StorageServiceAGImp();

    /**
     * Keeps the keys. Internal files are wrapped by absolute path and type, others by the info
     * itself. A null map gives an empty map, and null entries are skipped, so such input starts no
     * upload and sends no callback.
     */
    private Map<String, MultipartFormDataFile> transform(Map<String, UploadFileInfoJ> uploadFileInfoMap) {
        final Map<String, MultipartFormDataFile> fileMap = new HashMap<>();
        if (uploadFileInfoMap != null) {
            for (String key : uploadFileInfoMap.keySet()) {
                UploadFileInfoJ uploadFileInfo = uploadFileInfoMap.get(key);
                if (uploadFileInfo == null) {
                    continue;
                }
                fileMap.put(key, uploadFileInfo.isInternalFile() ?
                        new AbsoluteFileSystemPathMultipartFormDataFile(
                                uploadFileInfo.getAbsoluteFileSystemPath(),
                                uploadFileInfo.getType()
                        ) :
                        new UploadFileInfoMultipartFormDataFile(uploadFileInfo));
            }
        }
        return fileMap;
    }

    /**
     * Starts one upload per file, all reporting to the same listener, so with several files the
     * progress values interleave and onFinished can fire once per file. The type test is a
     * substring match, so "image/png" takes the image path.
     */
    final void uploadFile(UploadTokenResult token, HashMap<String, UploadFileInfoJ> uploadFileInfoMap, String folder, OnUploadResourceListener listener) {
        Map<String, MultipartFormDataFile> fileMap = transform(uploadFileInfoMap);
        for (MultipartFormDataFile file : fileMap.values()) {
            if (file.getType().contains("image")) {
                uploadImage(token, file, folder, listener);
            } else {
                uploadOtherFormatsFile(token, file, folder, listener);
            }
        }
    }


    /**
     * Compresses the image against MAX_SIZE, then picks direct or multipart upload by comparing
     * the compressed size, in the helper's unit, with MAX_SIZE. The compression result is
     * destroyed as soon as the chosen upload call returns.
     */
    private void uploadImage(UploadTokenResult token, MultipartFormDataFile file, String folder, OnUploadResourceListener listener) {
        LogUtils.i(TAG, "uploadImage");
        HTTPRequest.Companion.CompressImageResult compressImageResult = HTTPRequest.Companion.compressImage(
                context,
                file.getAbsolutePath(),
                file.getUri(),
                MAX_SIZE);
        float p = 40;
        listener.onProgress(p);
        if (compressImageResult.getFileSize() < MAX_SIZE) {
            LogUtils.i(TAG, "directUpload");
            LogUtils.d(TAG, "upload size:" + compressImageResult.getFileSize());
            service.directUpload(
                    token,
                    file,
                    folder,
                    compressImageResult.getStream(),
                    new IStorageService.OnUploadCallback() {
                        @Override
                        public void onResult(GPCException e, String value) {
                            if (e.isOccurred()) {
                                listener.onFailure(e);
                                return;
                            }
                            listener.onFinished(value);
                        }

                        @Override
                        public void onProgress(float p) {
                            // Maps direct progress into 40 to 100; for example, 50 becomes 70.
                            listener.onProgress(p * 0.6f + 40);
                        }
                    });
        } else {
            LogUtils.i(TAG, "MutipartUpload");
            uploadMutipart(token, file, compressImageResult.getFileSize(), compressImageResult.getStream(), folder, listener);
        }
        LogUtils.i(TAG, "destroy compress image result");
        compressImageResult.destroy();

    }

    /**
     * Creates the multipart upload from the token string and file name. MultipartCreateCallback
     * then chains part upload and completion, ending in onFinished or onFailure on this listener.
     */
    private void uploadMutipart(UploadTokenResult token, MultipartFormDataFile file, long fileSize, InputStream stream, String folder, OnUploadResourceListener listener) {
        String uploadToken = token.getToken();
        service.createMutipartUpload(
                uploadToken,
                file.getName(),
                folder,
                new MultipartCreateCallback(
                        this,
                        listener,
                        uploadToken,
                        fileSize,
                        file,
                        stream
                ));
    }


    /**
     * Uploads directly when getSize() divided by 1024 with integer division is below MAX_SIZE,
     * which is 5120; otherwise it uses multipart. For example, a size of 6,000,000 gives 5859 and
     * goes multipart with 5860 passed on. The stream is closed right after the upload call
     * returns.
     */
    private void uploadOtherFormatsFile(UploadTokenResult token, MultipartFormDataFile file, String folder, OnUploadResourceListener listener) {
        LogUtils.i(TAG, "uploadOtherFormatsFile");
        InputStream stream = getFileInputStream(file);
        if (stream == null) {
            // Reached when neither the URI nor the path opens; it fails before any progress is
            // sent.
            listener.onFailure(GPCException.exception("8001"));
            return;
        }
        float progress = 40;
        listener.onProgress(progress);
        if (file.getSize() / 1024 < MAX_SIZE) {
            service.directUpload(
                    token,
                    file,
                    folder,
                    stream,
                    new IStorageService.OnUploadCallback() {
                        @Override
                        public void onResult(GPCException e, String value) {
                            if (e.isOccurred()) {
                                listener.onFailure(e);
                                return;
                            }
                            listener.onFinished(value);

                        }

                        @Override
                        public void onProgress(float p) {
                            listener.onProgress(p * 0.6f + 40);
                        }
                    });
        } else {
            // The size is passed in kilobytes, rounded up so that a tail under 1 KB still gets
            // its part; the image path passes the compressed size in the unit returned by
            // compression.
            uploadMutipart(token, file, (file.getSize() + 1023) / 1024, stream, folder, listener);
        }
        LogUtils.i(TAG, "close input stream");
        IO.close(stream);

    }


    /**
     * Acts only on a pending task; cancel(true) may interrupt the running thread, and afterwards
     * taskIsDone() returns true.
     */
    public synchronized void cancel() {
        if (future != null && !future.isCancelled() && !future.isDone()) {
            LogUtils.d(TAG, "cancel upload task");
            future.cancel(true);
        }
    }

    /**
     * False until something is submitted; true once the latest future completes or is cancelled.
     */
    public synchronized boolean taskIsDone() {
        return future != null && future.isDone();
    }


    /**
     * channelIdentify is not forwarded to the task.
     */
    public synchronized void uploadFileForCommunity(
            String userId,
            String channelIdentify,
            String ssoToken,
            HashMap<String, UploadFileInfoJ> uploadFileInfoMap,
            String folder,
            OnUploadResourceListener listener) {
        LogUtils.i(TAG, "uploadFileForCommunity");
        future = NetworkExcutor.instance().submit(new CommunityUploadTask(
                this,
                userId,
                ssoToken,
                listener,
                uploadFileInfoMap,
                folder));
    }


    /**
     * channelIdentify is accepted but not passed to the task.
     */
    public synchronized void uploadFileForLiveChat(
            String userId,
            String channelIdentify,
            String ssoToken,
            HashMap<String, UploadFileInfoJ> uploadFileInfoMap,
            String folder,
            OnUploadResourceListener listener) {
        LogUtils.i(TAG, "uploadFileForLiveChat");
        future = NetworkExcutor.instance().submit(new LiveChatUploadTask(this,
                userId,
                ssoToken,
                listener,
                uploadFileInfoMap,
                folder));

    }

    /**
     * As with the other channels, channelIdentify is not used.
     */
    public synchronized void uploadFileForTSH(
            String userId,
            String channelIdentify,
            String ssoToken,
            HashMap<String, UploadFileInfoJ> uploadFileInfoMap,
            String folder,
            OnUploadResourceListener listener
    ) {
        LogUtils.i(TAG, "uploadFileForTSH");
        future = NetworkExcutor.instance().submit(new TshUploadTask(
                this,
                userId,
                ssoToken,
                listener,
                uploadFileInfoMap,
                folder));

    }


    /**
     * This service sends 10 after the token, 40 before uploading, 50 after multipart creation and
     * 100 on completion, with direct and part progress scaled between these steps.
     */
    public interface OnUploadResourceListener {
        void onProgress(float percentage);

        /**
         * Receives the value the storage service returned for the finished upload.
         */
        void onFinished(String bucketKey);

        void onFailure(GPCException e);

        void onFileException(GPCException e);
    }

}
