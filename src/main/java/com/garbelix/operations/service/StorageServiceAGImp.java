/*
 * Uploads files to a storage backend: it fetches per-user upload tokens, sends whole files in one
 * request, and runs multipart uploads that create a task, push fixed-size parts, then complete or
 * abort it. Each network method builds either a JSON body or a multipart/form-data body and posts
 * it through the shared upload service with one request config. Each outcome goes to the caller's
 * callback as a GPCException code. A multipart upload needs its calls in order:
 * createMutipartUpload yields the result holding the upload id, uploadMutipartPart reads the
 * stream part by part and collects the part results, and completeMutipartPart or abortMutipartPart
 * then closes the task by that same id.
 */
package com.garbelix.operations.service;

import android.text.TextUtils;

import com.garbelix.operations.helper.GeneralResponse;
import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestBytesBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestConfig;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestMultipartBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestStreamBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestStringBody;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.service.request.api.HTTPService;
import com.garbelix.operations.migrate.service.request.api.HTTPServiceCallback;
import com.garbelix.operations.migrate.utils.MD5;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.migrate.utils.modules.cache.ICache;
import com.garbelix.operations.service.bean.CreateMutipartUploadResult;
import com.garbelix.operations.service.bean.UploadOnePartResult;
import com.garbelix.operations.service.bean.UploadTokenResult;
import com.garbelix.operations.service.net.MultipartFormDataFile;
import com.garbelix.operations.utils.APIHelperKt;
import com.garbelix.operations.utils.IO;
import com.garbelix.operations.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 存储服务
 */
public class StorageServiceAGImp implements IStorageService {
	private static final String TAG = "StorageServiceAGImp";
	private static final String CHAR_SET = "UTF-8";

	/**
	 * Used only as the divisor when uploadMutipartPart computes how many parts to send; the bytes
	 * per part come from DEFAULT_UPLOAD_SIZE instead.
	 */
	public static final int MAX_SIZE_PART = 5120;//单位Kb

	/**
	 * Size of the buffer readPart fills for each part, 5120 * 1024 = 5242880 bytes; every part
	 * except the last is exactly this long.
	 */
	public static final int DEFAULT_UPLOAD_SIZE = 5120 * 1024;// 字节B:5M
	/**
	 * One cache per token endpoint, each keyed by the MD5 of the user id, so tokens for the
	 * community, ticket and live chat endpoints never overwrite each other for the same user.
	 */
	private ICache cacheCommunity;
	private ICache cacheTSH;
	private ICache cacheLiveChat;
	/**
	 * The upload, create, complete and abort requests go through uploadService; only token fetches
	 * use tokenService.
	 */
	private HTTPService uploadService;
	private HTTPService tokenService;
	/**
	 * Shared by every post in this class, so a change here affects all upload and multipart calls
	 * at once.
	 */
	private HTTPRequestConfig defaultHttpRequestConfig;

	public StorageServiceAGImp() {
		cacheCommunity = ModulesManager.cacheModule().createCommunityUpdateCache();
		cacheTSH = ModulesManager.cacheModule().createTSHUpdateCache();
		cacheLiveChat = ModulesManager.cacheModule().createLiveChatUpdateCache();
		// Token requests and upload requests come from two different factory services, set up once
		// here and reused for the life of the object.
		tokenService = ModulesManager.serviceFactory().getSyncHTTPService();
		uploadService = ModulesManager.serviceFactory().getSingleLinkSyncHTTPService();
		defaultHttpRequestConfig = new HTTPRequestConfig();
		// Retries are off and the read timeout is 60000 ms (one minute), so a failed or stalled
		// part surfaces at once as a callback error rather than being resent.
		defaultHttpRequestConfig.setShouldRetry(false);
		defaultHttpRequestConfig.setReadTimeOut(60000);
	}

	/**
	 * 生成MultipartData body
	 */
	private HTTPRequestMultipartBody generateHttpRequestMultipartBody(InputStream stream, String fileName, Map<String, String> formmap, String boundary) {
		// Form fields are appended before the file part, so in the body every text field precedes
		// the file bytes.
		HTTPRequestMultipartBody.Build multipartBodyBuilder = new HTTPRequestMultipartBody.Build();
		if (formmap != null && formmap.size() > 0) {
			Iterator iter = formmap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry element = (Map.Entry) iter.next();
				// The buffer is sized to exactly the value's byte length, so array() returns just
				// those bytes with no padding; the key goes only into the part header.
				ByteBuffer byteBuffer = ByteBuffer.allocate(0 + ((String) element.getValue()).getBytes().length);
				byteBuffer.put(((String) element.getValue()).getBytes());
				byte[] finalKeyValueBytes = byteBuffer.array();

				HTTPRequestBytesBody keyValueBody = new HTTPRequestBytesBody(finalKeyValueBytes);
				List<String> partHeaders = new ArrayList();
				// Each field becomes its own part named by the map key; a map with two entries
				// yields two text parts, in the map's iteration order.
				partHeaders.add("Content-Disposition: form-data; name=\"" + ((String) element.getKey()) + "\"");
				partHeaders.add("Content-Type: text/plain; charset=" + CHAR_SET);
				partHeaders.add("Content-Transfer-Encoding: 8bit");
				multipartBodyBuilder.appendBody(keyValueBody, partHeaders);
			}
		}

		//获取文件分片数据
		if (stream != null) {
			// With a null stream no file part is added and the body carries only the form fields.
			HTTPRequestStreamBody streamBody = new HTTPRequestStreamBody(stream);
			List<String> partHeaders = new ArrayList();
			// An empty or null fileName drops the filename attribute and leaves only name="file".
			String partHeadFileName = TextUtils.isEmpty(fileName) ? "Content-Disposition: form-data; name=\"file\";" : "Content-Disposition: form-data; name=\"file\";filename=\"" + fileName + "\"";
			partHeaders.add(partHeadFileName);
			partHeaders.add("Content-Type: application/octet-stream; charset=" + CHAR_SET);

			multipartBodyBuilder.appendBody(streamBody, partHeaders);
		}

		// The same boundary string must go both into the builder and into the Content-Type header
		// below, or the server cannot split the parts.
		HTTPRequestMultipartBody multipartBody = multipartBodyBuilder.boundary(boundary.getBytes()).build();
		multipartBody.setContentType("multipart/form-data;boundary=" + boundary);
		return multipartBody;
	}
	/**
	 * 建立分布式上传任务
	 */
	@Override
	public void createMutipartUpload(final String token,final String filename,final String payload,
			final OnCreateMutipartUploadCallback callback) {
		LogUtils.d(TAG,"createMutipartUpload");
		// The body is JSON with token, filename and payload; the CreateMutipartUploadResult
		// returned on success carries the upload id that later part, complete and abort calls
		// need.
		String path=APIHelperKt.multipartUploadCreateResource();
		try{
			JSONObject data=new JSONObject();
			data.put("token", token);
			data.put("filename", filename);
			data.put("payload", payload);
			HashMap<String,String> head=new HashMap<>();
			HTTPRequestBody body=new HTTPRequestStringBody(data.toString());
			body.setContentType("application/json");
			// Every outcome reaches the callback once with a code: "4000" for a connection failure
			// wrapping the error code, "6000" for a non-success HTTP status wrapping that status,
			// "8000" when the response body reports failure, "5001" when the body cannot be read
			// or parsed.
			uploadService.post(path, head, body, null, defaultHttpRequestConfig, new HTTPServiceCallback() {
				@Override
				public void onConnectionError(HTTPRequest request, HTTPException exception) {
					if (null != callback) {
						GPCException exp = GPCException.exception("4000").underlyingException(GPCException.exception("" + exception.getError().getCode()));
						callback.onResult(exp, null);
					}
				}

				@Override
				public void onResponse(HTTPRequest request, HTTPResponse response) {
					if(!response.isSuccess()){
						if (null != callback) {
							GPCException exp = GPCException.exception("6000").underlyingException(GPCException.exception(""+response.getCode()));
							callback.onResult(exp, null);
						}
					}else {
						try{
							String ret=response.getBody().getString();
							LogUtils.d(TAG, "response:"+ret);
							// A successful HTTP status still needs GeneralResponse to report
							// success before the data is parsed into a result.
							GeneralResponse genResponse = GeneralResponse.generator(ret);
							if (genResponse.isSuccess()) {
								CreateMutipartUploadResult result = CreateMutipartUploadResult.create(genResponse.getData());
								if (result == null) {//解析错误
									callback.onResult(GPCException.exception("5001"), null);
								} else {
									if (null != callback) {
										callback.onResult(GPCException.noneException(), result);
									}
								}

							} else {
								if (null != callback) {
									GPCException exp = GPCException.exception("8000").underlyingException(genResponse.createException());
									callback.onResult(exp, null);
								}
							}
						}catch (Exception e){
							if (null != callback) {
								callback.onResult(GPCException.exception("5001"), null);
							}
						}

					}
				}
			});

		}catch (Exception e){
			// "-1" is reported only when building the JSON body or starting the post throws.
			LogUtils.e(TAG,"",e);
			if (null != callback) {
				callback.onResult(GPCException.exception("-1"), null);
			}
		}

	}
	/**
	 * 上传文件分片
	 */
	private void uploadOnePart(final String token, final CreateMutipartUploadResult result,final int partNumber, final String filename, ByteArrayInputStream partStream, final UploadPartCallback callback) {
		LogUtils.d(TAG,"uploadOnePart");
		HashMap<String,String> head=new HashMap<>();
		Map<String, String> formData=new HashMap<>();
		formData.put("token",token);
		// The upload id from createMutipartUpload ties this part to its multipart task; the part
		// number is sent as a decimal string.
		formData.put("upload_id", result.getUploadId());
		formData.put("part_number", partNumber+"");
		// A fresh random boundary is made per request, so a boundary never repeats across parts.
		String mutipartBoundary = "----------------------"+ UUID.randomUUID().toString();
		final HTTPRequestMultipartBody multipartBody = generateHttpRequestMultipartBody(partStream, filename, formData, mutipartBoundary);
		String url=APIHelperKt.multipartUploadUploadResource();
		// The callback gets the parsed UploadOnePartResult on success or one of the same "4000",
		// "6000", "8000" or "5001" codes used elsewhere in this class.
		uploadService.post(url, head, multipartBody, null, defaultHttpRequestConfig, new HTTPServiceCallback() {

			@Override
			public void onConnectionError(HTTPRequest request, HTTPException exception) {
				if (null != callback) {
					GPCException exp = GPCException.exception("4000").underlyingException(GPCException.exception("" + exception.getError().getCode()));
					callback.onUploadPartResult(exp, null);
				}
			}

			@Override
			public void onResponse(HTTPRequest request, HTTPResponse response) {
				if(!response.isSuccess()){
					if (null != callback) {
						GPCException exp = GPCException.exception("6000").underlyingException(GPCException.exception(""+response.getCode()));
						callback.onUploadPartResult(exp, null);
					}
				}else {
					try{
						String ret=response.getBody().getString();
						LogUtils.d(TAG, "response:"+ret);
						GeneralResponse responseResult = GeneralResponse.generator(ret);
						if (responseResult.isSuccess()) {
							UploadOnePartResult upResult = UploadOnePartResult.create(responseResult.getData());
							callback.onUploadPartResult(GPCException.noneException(), upResult);
						}else {
							if (null != callback) {
								GPCException exp = GPCException.exception("8000").underlyingException(responseResult.createException());
								callback.onUploadPartResult(exp, null);
							}
						}
					}catch (Exception e){
						if (null != callback) {
							callback.onUploadPartResult(GPCException.exception("5001"), null);
						}
					}

				}
			}
		});
	}
	/**
	 * 合并分片任务
	 */
	@Override
	public void completeMutipartPart(final String token,CreateMutipartUploadResult result,
			List<UploadOnePartResult> parts, final OnUploadCallback callback) {
		LogUtils.d(TAG,"completeMutipartPart");
		String url=APIHelperKt.multipartUploadCompleteResource();
		try{
			JSONObject data=new JSONObject();
			data.put("token",token);
			data.put("upload_id", result.getUploadId());
			JSONArray array = new JSONArray();
			// Parts are listed in the order of the given list, each with its etag and part number;
			// uploadMutipartPart builds that list in the order its part callbacks succeed.
			for (int i = 0; i < parts.size(); i++) {
				UploadOnePartResult uploadOnePartResult = parts.get(i);
				JSONObject obj = new JSONObject();
				obj.put("etag", uploadOnePartResult.getEtag());
				obj.put("part_number", uploadOnePartResult.getPartNumber());
				array.put(obj);
			}
			data.put("parts", array);
			HashMap<String,String> head=new HashMap<>();
			HTTPRequestBody body=new HTTPRequestStringBody(data.toString());
			body.setContentType("application/json");
			uploadService.post(url, head, body, null, defaultHttpRequestConfig, new HTTPServiceCallback() {
				@Override
				public void onConnectionError(HTTPRequest request, HTTPException exception) {
					if (null != callback) {
						GPCException exp = GPCException.exception("4000").underlyingException(GPCException.exception("" + exception.getError().getCode()));
						callback.onResult(exp, null);
					}
				}

				@Override
				public void onResponse(HTTPRequest request, HTTPResponse response) {
					if(!response.isSuccess()){
						if (null != callback) {
							GPCException exp = GPCException.exception("6000").underlyingException(GPCException.exception(""+response.getCode()));
							callback.onResult(exp, null);
						}
					}else {
						try{
							String ret=response.getBody().getString();
							LogUtils.d(TAG, "response:"+ret);
							GeneralResponse genRet = GeneralResponse.generator(ret);
							if (genRet.isSuccess()) {
								if (null != callback) {
									// On success the callback gets the raw response body string,
									// not a parsed object.
									callback.onResult(GPCException.noneException(), ret);
								}
							}else {
								if (null != callback) {
									GPCException exp = GPCException.exception("8000").underlyingException(genRet.createException());
									callback.onResult(exp, null);
								}
							}

						}catch(Exception e){
							if (null != callback) {
								callback.onResult(GPCException.exception("5001"), null);
							}
						}

					}
				}
			});
		}catch (Exception e){
			LogUtils.e(TAG,"",e);
			if (null != callback) {
				callback.onResult(GPCException.exception("-1"), null);
			}
		}

	}
	/**
	 * 删除分布式上传任务
	 */
	@Override
	public void abortMutipartPart(final String token, CreateMutipartUploadResult result,
			final OnAbortMutipartUploadCallback callback) {
		LogUtils.d(TAG,"abortMutipartPart");
		String url=APIHelperKt.multipartUploadAbortResource();
		try{
			JSONObject data=new JSONObject();
			data.put("token",token);
			// Only the token and the upload id are sent; the abort callback carries just an
			// exception and no data.
			data.put("upload_id", result.getUploadId());
			HashMap<String,String> head=new HashMap<>();
			HTTPRequestBody body=new HTTPRequestStringBody(data.toString());
			body.setContentType("application/json");
			uploadService.post(url, head, body, null, defaultHttpRequestConfig, new HTTPServiceCallback() {

				@Override
				public void onConnectionError(HTTPRequest request, HTTPException exception) {
					if (null != callback) {
						GPCException exp = GPCException.exception("4000").underlyingException(GPCException.exception("" + exception.getError().getCode()));
						callback.onResult(exp);
					}
				}

				@Override
				public void onResponse(HTTPRequest request, HTTPResponse response) {
					if(!response.isSuccess()){
						if (null != callback) {
							GPCException exp = GPCException.exception("6000").underlyingException(GPCException.exception(""+response.getCode()));
							callback.onResult(exp);
						}
					}else{
						try{
							String ret=response.getBody().getString();
							LogUtils.d(TAG, "response:"+ret);
							GeneralResponse result = GeneralResponse.generator(ret);
							if (result.isSuccess()) {
								if (null != callback) {
									callback.onResult(GPCException.noneException());
								}
							}else{
								if (null != callback) {
									GPCException exp = GPCException.exception("8000").underlyingException(result.createException());
									callback.onResult(exp);
								}
							}
						}catch (Exception e){
							if (null != callback) {
								callback.onResult(GPCException.exception("5001"));
							}
						}

					}
				}
			});

		}catch (Exception e){
			LogUtils.e(TAG,"",e);
			if (null != callback) {
				callback.onResult(GPCException.exception("-1"));
			}
		}

	}
	/**
	 * 上传文件
	 */
	@Override
	public void directUpload(UploadTokenResult uploadTokenResult, MultipartFormDataFile file, String payload, InputStream stream, final OnUploadCallback callback) {
		LogUtils.d(TAG,"upload");
		if (null != callback) {
			// Progress is coarse: 0 before the body is built, 50 just before posting, 100 when any
			// response arrives, so 50 does not track bytes sent.
			callback.onProgress(0f);
		}
		HashMap<String,String> head=new HashMap<>();
		Map<String, String> formData=new HashMap<>();
		// The file name is sent twice, as a form field here and as the filename attribute of the
		// file part.
		formData.put("token",uploadTokenResult.getToken());
		formData.put("filename", file.getName());
		formData.put("payload", payload);

		String mutipartBoundary = "----------------------"+ UUID.randomUUID().toString();
		final HTTPRequestMultipartBody multipartBody = generateHttpRequestMultipartBody(stream, file.getName(), formData, mutipartBoundary);
		String url=APIHelperKt.uploadResource();
		if (null != callback) {
			callback.onProgress(50f);
		}
		uploadService.post(url, head, multipartBody, null, defaultHttpRequestConfig, new HTTPServiceCallback() {

			@Override
			public void onConnectionError(HTTPRequest request, HTTPException exception) {
				if (null != callback) {
					GPCException exp = GPCException.exception("4000").underlyingException(GPCException.exception("" + exception.getError().getCode()));
					callback.onResult(exp, null);
				}
			}

			@Override
			public void onResponse(HTTPRequest request, HTTPResponse response) {
				if (null != callback) {
					callback.onProgress(100f);
				}
				if(!response.isSuccess()){
					if (null != callback) {
						GPCException exp = GPCException.exception("6000").underlyingException(GPCException.exception(""+response.getCode()));
						callback.onResult(exp, null);
					}
				}else{
					try{
						String ret=response.getBody().getString();
						LogUtils.d(TAG, "response:"+ret);
						// The raw response body is handed back as is; unlike the multipart calls,
						// this path does not parse it with GeneralResponse.
						callback.onResult(GPCException.noneException(), ret);
					}catch (Exception e){
						if (null != callback) {
							callback.onResult(GPCException.exception("5001"), null);
						}
					}

				}
			}
		});
	}

	/**
	 * 获取token
	 */
	private void getUploadToken(final String path,final ICache cache,final String userId,final String ssoToken,
			final OnGetUploadTokenResultCallback callback) {
		// The cache key is the MD5 of the user id, so the same user always maps to the same entry
		// within a given cache.
		String md5OfUserId = new MD5().getMD5ofStr(userId);
		String cacheData=cache.read(md5OfUserId);
		// The cache holds the whole raw response body, so it is parsed the same way as a fresh
		// response before its token is used.
		if (!TextUtils.isEmpty(cacheData)) {
			try{
				UploadTokenResult uploadTokenResult=UploadTokenResult.create(GeneralResponse.generator(cacheData).getData());
				// A cached token is used only when it parses and isValid() passes; otherwise a new
				// token is requested. The early return sits inside the callback null check, so a
				// null callback also falls through to the request.
				if (!(null==uploadTokenResult || !uploadTokenResult.isValid())) {
					LogUtils.d(TAG, "user cache data");
					if (null != callback) {
						callback.onResult(GPCException.noneException(), uploadTokenResult);
						return;//有缓存数据,直接读缓存数据
					}
				}
			}catch (Exception e){
				LogUtils.e(TAG,"read from cache error", e);
			}

		}//检测缓存失败不影响主流程的执行

		HashMap<String,String> header=new HashMap<>();
		Map<String,String> params=new HashMap<>();
		params.put("sso_token", ssoToken);
		LogUtils.d(TAG,"request data");
		// The token request is a GET with sso_token as its only query parameter and no extra
		// headers.
		tokenService.get(path, params, header, new HTTPServiceCallback() {
			@Override
			public void onConnectionError(HTTPRequest request, HTTPException exception) {
				if (null != callback) {
					GPCException exp = GPCException.exception("4000").underlyingException(GPCException.exception("" + exception.getError().getCode()));
					callback.onResult(exp, null);
				}
			}
			@Override
			public void onResponse(HTTPRequest request, HTTPResponse response) {
				LogUtils.d(TAG, "onResponse");
				if(!response.isSuccess()){
					if (null != callback) {
						GPCException exp = GPCException.exception("6000").underlyingException(GPCException.exception(""+response.getCode()));
						callback.onResult(exp, null);
					}
				}else{
					try{
						String stringBody=response.getBody().getString();
						LogUtils.d(TAG, "response:"+stringBody);
						GeneralResponse generalResponse = GeneralResponse.generator(stringBody);
						if (generalResponse.isSuccess()) {
							// The body is cached as soon as GeneralResponse reports success,
							// before UploadTokenResult is parsed, so a body whose data fails to
							// parse is still stored.
							cache.write(md5OfUserId, stringBody);//将接口获得的token写入到缓存中

							UploadTokenResult uploadTokenResult=UploadTokenResult.create(generalResponse.getData());
							if (null == uploadTokenResult) {
								callback.onResult(GPCException.exception("5001"), null);
								return;
							}
							if (null != callback) {
								callback.onResult(GPCException.noneException(), uploadTokenResult);
							}
						}else {
							if (null != callback) {
								GPCException exp = GPCException.exception("8000").underlyingException(generalResponse.createException());
								callback.onResult(exp, null);
							}
						}

					}catch (Exception e){
						LogUtils.e(TAG, "", e);
						if (null != callback) {
							callback.onResult(GPCException.exception("5001"), null);
						}
					}

				}
			}
		});

	}

	@Override
	public void getLiveChatUploadToken(final String userId, String ssoToken, OnGetUploadTokenResultCallback callback) {
		// Each token getter differs only in endpoint path and cache; getTSHUploadToken and
		// getCommunityUploadToken below follow the same pattern.
		getUploadToken("/cs/livechat/upload_token",cacheLiveChat,userId, ssoToken, callback);
	}

	@Override
	public void uploadMutipartPart(final String token, final CreateMutipartUploadResult result, long fileSize,
			final MultipartFormDataFile file, final InputStream stream,
			final OnUploadMutipartPartCallback callback) {
		LogUtils.i(TAG, "uploadMutipartPart : filesize:" + fileSize);
		// Part count is the ceiling of fileSize over MAX_SIZE_PART: for fileSize 10241, tempSize
		// is 2 and the remainder 1 makes partSize 3; for 10240 it stays 2.
		long tempSize = fileSize / MAX_SIZE_PART;
		long partSize = (fileSize % MAX_SIZE_PART) == 0 ? tempSize : tempSize + 1;
		LogUtils.d(TAG, "partSize:" + partSize);
		final List<UploadOnePartResult> uploadParts = new ArrayList<UploadOnePartResult>();
		// A one-element array lets the part callback, an inner class, mark a failure the loop can
		// see afterwards.
		final boolean[] errorOccur = new boolean[] {false};
		for (int index = 0; index < partSize; index++) {
			final int partNumber = index + 1;
			LogUtils.d(TAG, "partNumber:" + partNumber);
			final float partSizeFloat=1.0f*partSize;
			// Progress is reported before each part is read, as partNumber / partSize * 100; with
			// 4 parts it reports 25, 50, 75 and 100, so 100 is reached before the last part is
			// sent.
			final float progress=1.0f*partNumber/partSizeFloat*100;
			callback.onProgress(progress);
			byte[] bytes = null;
			try {
				// Each call reads the next part from the current stream position; index is not used
				// to seek. The parts line up with the file only because they are read in order.
				bytes = readPart(stream, index);
			} catch (IOException e) {
				LogUtils.e(TAG, "", e);
			}
			// If the stream ends before partSize parts have been read, readPart returns null and
			// the whole upload ends with code "8001", leaving any parts already sent on the
			// server.
			if (null == bytes) {
				LogUtils.e(TAG, "null == bytes");
				callback.onResult(GPCException.exception("8001"), null);
				return;
			}
			ByteArrayInputStream partStream = new ByteArrayInputStream(bytes);
			final String filename = file.getName();

			// Each part gets its own callback capturing its part number and stream, so results are
			// matched to the right part.
			UploadPartCallback uploadPartCallback = new UploadPartCallback() {
				@Override
				public void onUploadPartResult(GPCException e, UploadOnePartResult partResult) {
					// The part stream is closed first, on both success and failure.
					IO.close(partStream);

					// On failure the caller is told once and the flag set; the loop stops only if
					// this runs before uploadOnePart returns.
					if (e.isOccurred()) {
						LogUtils.d(TAG, "uploadMutipartPart failed");
						LogUtils.e(TAG, "upload error:" + e.getReadableUniqueCode());
						callback.onResult(e, null);
						errorOccur[0] = true;
						return;
					}
					//add part
					partResult.setPartNumber(partNumber);
					// The part number is stamped locally before the result is added, so
					// completeMutipartPart sends the number this loop chose.
					uploadParts.add(partResult);
				}
			};
			// The part number passed here equals partNumber above, so the form field and the
			// stamped result agree.
			uploadOnePart(token, result, index + 1, filename, partStream, uploadPartCallback);
			// This check sees a failure only if the part's callback has already run by the time
			// uploadOnePart returns; otherwise the loop goes on to the next part.
			if (errorOccur[0]) {
				return;
			}
		}
		LogUtils.d(TAG, "uploadMutipartPart success");
		// Success is reported with the collected part results, which are then meant for
		// completeMutipartPart.
		callback.onResult(GPCException.noneException(), uploadParts);
	}

	/**
	 * Returns up to DEFAULT_UPLOAD_SIZE bytes, reading until the part is full or the stream ends,
	 * as a stream may hand out fewer bytes a call. A full part returns the buffer itself. The
	 * shorter last part returns a trimmed copy, for example 1000 bytes left give a 1000-byte array.
	 * Nothing left returns null.
	 */
	private byte[] readPart(InputStream stream, int index) throws IOException {
		byte[] content=new byte[DEFAULT_UPLOAD_SIZE];
		int readed=0;
		int count;
		// The loop stops when the buffer is full or read returns 0 or -1; each pass asks only for
		// the room left, so it never overruns the buffer.
		while(readed<DEFAULT_UPLOAD_SIZE && (count=stream.read(content,readed,DEFAULT_UPLOAD_SIZE-readed))>0){
			readed+=count;
		}
		// A read that yields no bytes at all gives null, which uploadMutipartPart treats as error
		// "8001".
		if(readed>0){
			if(DEFAULT_UPLOAD_SIZE==readed){
				return content;
			}else{
				byte[] realContent=new byte[readed];
				System.arraycopy(content,0,realContent,0,readed);
				return realContent;
			}
		}
		return null;
	}

	@Override
	public void getTSHUploadToken(String userId, String ssoToken, OnGetUploadTokenResultCallback callback) {
		getUploadToken("/cs/ticket/upload-token",cacheTSH,userId, ssoToken, callback);
	}

	@Override
	public void getCommunityUploadToken(String userId, String ssoToken, OnGetUploadTokenResultCallback callback) {
		getUploadToken("/social/community/upload_token",cacheCommunity,userId, ssoToken, callback);
	}

	/**
	 * Internal callback for one part upload; it receives either a failed exception with a null
	 * result or a none-exception with the parsed part result.
	 */
	public interface UploadPartCallback {
		void onUploadPartResult(GPCException e, UploadOnePartResult result);
	}

}
