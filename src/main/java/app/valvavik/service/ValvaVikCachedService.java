/*
 * Fetches a user's prime membership profiles from the server and keeps successful results in an
 * async cache keyed by the MD5 of recordMeta. Each cache entry is JSON holding an expiry time and
 * the raw data. update always goes to the network and, on a successful response, starts the cache
 * write before reporting. updateWithCache first reads that cache, then either answers from it or
 * calls update, falling back to the cached copy when the network gives nothing. Results reach the
 * caller through its callback, and a null callback is skipped.
 */
package app.valvavik.service;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.operations.helper.GeneralResponse;
import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.service.request.api.HTTPService;
import com.garbelix.operations.migrate.service.request.api.HTTPServiceCallback;
import com.garbelix.operations.migrate.utils.MD5;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.migrate.utils.modules.cache.ICacheAsync;
import com.garbelix.operations.service.IMessageStateManager;
import com.garbelix.operations.service.IMessageStateWithCacheManager;
import com.garbelix.operations.service.OnUpdateResultCallback;
import com.garbelix.operations.service.OnUpdateResultWithCacheCallback;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.primemembership.helper.PrimeMembershipUserProfiles;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ValvaVikCachedService implements IMessageStateManager<PrimeMembershipUserProfiles>, IMessageStateWithCacheManager<PrimeMembershipUserProfiles> {

    private static final String TAG = "ValvaVikServiceAGImpl";
    private HTTPService httpService;
    /**
     * update writes this cache and updateWithCache reads it, so both must derive keys the same
     * way, via MD5 of recordMeta, or cached entries are never found.
     */
    private ICacheAsync cache;

    public ValvaVikCachedService(Context context) {
        httpService = ModulesManager.serviceFactory().getHTTPService();
        cache = ModulesManager.cacheModule().createValvaVikUpdateCache();
    }

    @Override
    public void update(String appID, String recordMeta, String ssoToken, final OnUpdateResultCallback<PrimeMembershipUserProfiles> callback) {
        Map<String, String> params = new HashMap<>();
        // The token is sent as a request parameter here, unlike ValvaVikService, which sends it as
        // a header.
        params.put("sso_token", ssoToken);
        httpService.get("/ums/prime/client/user/index", params, null, new HTTPServiceCallback() {

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException httpException) {
                // A connection failure reports null, so updateWithCache falls back to its cached
                // copy if it has one.
                if (callback != null) callback.onResult(null);
            }

            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                LogUtils.d(TAG, "onResponse:" + response.getCode());
                if (response.isSuccess()) {
                    try {
                        String responseString = response.getBody().getString();
                        LogUtils.d(TAG, "response:" + responseString);
                        GeneralResponse gr = GeneralResponse.generator(responseString);
                        // This parse happens before gr.isSuccess() is checked; only the profiles
                        // of a successful response are cached, and otherwise the callback gets null.
                        final PrimeMembershipUserProfiles profiles = PrimeMembershipUserProfiles.create(gr.getData());

                        if (profiles != null) {
                            if (gr.isSuccess()) {
                                try {
                                    // The cache ttl is scaled by 1000 and added to the current
                                    // epoch millis, so a ttl of 300 at now=1,000,000 gives
                                    // expires=1,300,000, which updateWithCache later compares
                                    // against the clock.
                                    long expires = profiles.getCacheTtl() * 1000L + System.currentTimeMillis();
                                    LogUtils.d(TAG, "cache data expires: " + expires);
                                    JSONObject cacheJson = new JSONObject();
                                    cacheJson.put("expires", expires);
                                    // The raw data string is cached rather than the parsed object,
                                    // so every read runs PrimeMembershipUserProfiles.create on it
                                    // again.
                                    cacheJson.put("data", gr.getData());
                                    String md5RecordMeta = new MD5().getMD5ofStr(recordMeta);
                                    // The write runs asynchronously and its result is ignored; the
                                    // callback below does not wait for it, and a failed write only
                                    // means the next read misses.
                                    cache.write(md5RecordMeta, cacheJson.toString(), new ICacheAsync.WriteCacheListener() {
                                        @Override
                                        public void onComplete(GPCException e, boolean result) {
                                        }
                                    });
                                } catch (Exception e) {
                                    // A cache failure is logged and swallowed so the fresh
                                    // profiles still reach the caller.
                                    LogUtils.e(TAG, "write cache error", e);
                                }
                            }

                            if (gr.isSuccess()) {
                                LogUtils.d(TAG, "userProfiles parse success");
                                if (callback != null) callback.onResult(profiles);
                            } else {
                                // On a server-reported failure the profiles were parsed but not
                                // cached, and the caller gets null.
                                LogUtils.e(TAG, "response data error: " + gr.getError().getCode() + ", " + gr.getError().getMessage());
                                if (callback != null) callback.onResult(null);
                            }
                        } else {
                            LogUtils.e(TAG, "userProfiles parse error");
                            if (callback != null) callback.onResult(null);
                        }
                    } catch (Exception e) {
                        // Any exception from reading the body, parsing it, or building the error
                        // log ends here and reports null.
                        LogUtils.e(TAG, "", e);
                        if (callback != null) callback.onResult(null);
                    }
                } else {
                    if (callback != null) callback.onResult(null);
                }
            }
        });
    }

    @Override
    public void updateWithCache(final String appID, final String recordMeta, final String ssoToken, final OnUpdateResultWithCacheCallback<PrimeMembershipUserProfiles> callback) {
        String md5RecordMeta = new MD5().getMD5ofStr(recordMeta);
        // The read is async, so all logic below runs in the listener; the read error e is not
        // inspected, and only responseBody decides the outcome.
        cache.read(md5RecordMeta, new ICacheAsync.ReadCacheListener() {
            @Override
            public void onComplete(GPCException e, String responseBody) {
                PrimeMembershipUserProfiles cachedProfiles = null;

                // A missing or empty entry leaves cachedProfiles null, which forces the network
                // path.
                if (!TextUtils.isEmpty(responseBody)) {
                    try {
                        JSONObject cacheJson = new JSONObject(responseBody);
                        long expires = cacheJson.getLong("expires");
                        // An entry is stale once expires is at or before now: with
                        // expires=1,300,000, a read at exactly 1,300,000 already counts as expired
                        // and goes to the network.
                        if (expires <= System.currentTimeMillis()) {
                            LogUtils.d(TAG, "cache is expired" + ", expires:" + expires + ", current:" + System.currentTimeMillis());
                        } else {
                            cachedProfiles = PrimeMembershipUserProfiles.create(cacheJson.getString("data"));
                            if (cachedProfiles == null) {
                                LogUtils.e(TAG, "cache parse PrimeMembershipUserProfiles error");
                            } else {
                                // A cached notice is set to show 0 before use, while network
                                // results keep whatever the server sent.
                                if (cachedProfiles.getNotice() != null)
                                    cachedProfiles.getNotice().setShow(0);
                            }
                        }
                    } catch (JSONException je) {
                        // Corrupt cache JSON or a missing key is logged and treated the same as no
                        // cache.
                        LogUtils.e(TAG, "", je);
                    }
                }
                if (cachedProfiles != null) {
                    LogUtils.d(TAG, "useing cache getShowEntry:" + cachedProfiles.getShowEntry());
                    // Only a fresh cached entry with isPrime other than 1 is returned without
                    // contacting the network; a cached prime entry is still refreshed.
                    if (cachedProfiles.getIsPrime() != 1) {
                        LogUtils.i(TAG, "useing cache for not Prime");
                        if (callback != null) callback.onResult(cachedProfiles, true);
                        return;
                    }
                }

                // Copied into a final local so the anonymous callback below can read it.
                final PrimeMembershipUserProfiles finalCachedProfiles = cachedProfiles;
                update(appID, recordMeta, ssoToken, new OnUpdateResultCallback<PrimeMembershipUserProfiles>() {
                    @Override
                    public void onResult(PrimeMembershipUserProfiles primeMembershipUserProfiles) {
                        // Network data wins and is flagged false; on failure a fresh cached copy
                        // is reported with true; with neither, null and false.
                        if (primeMembershipUserProfiles != null) {
                            LogUtils.d(TAG, "data from network");
                            if (callback != null) callback.onResult(primeMembershipUserProfiles, false);
                        } else if (finalCachedProfiles != null) {
                            LogUtils.d(TAG, "data from cache");
                            if (callback != null) callback.onResult(finalCachedProfiles, true);
                        } else {
                            LogUtils.d(TAG, "data not found");
                            if (callback != null) callback.onResult(null, false);
                        }
                    }
                });
            }
        });
    }
}
