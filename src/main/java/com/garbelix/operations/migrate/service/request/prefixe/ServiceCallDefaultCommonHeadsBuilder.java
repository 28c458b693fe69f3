/*
 * Builds the common request headers and signs them. build copies the caller's heads and adds a
 * millisecond nonce, the game id and, when they can be read, the device and user ids. It then
 * moves any query string in the path into params. addSign merges the headers, the bare path under
 * "Resource" and the params, sorts the keys and joins them as key=value pairs with "&". It stores
 * the MD5 of that string plus the secret key as x-gpc-sign. The version header is added after
 * signing, so it is not part of the signed data.
 */
package com.garbelix.operations.migrate.service.request.prefixe;

import android.text.TextUtils;

import com.garbelix.operations.migrate.IdsManager;
import com.garbelix.operations.migrate.utils.MD5;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceCallDefaultCommonHeadsBuilder implements IServiceCallCommonHeadsBuilder{

    private static final String TAG = "DefaultCommonHeads";

    /**
     * Fixed per builder: gameId goes into every header set, secretKey is appended only to the
     * signed string, and apiVersion becomes x-gpc-ver.
     */
    private String gameId;
    private String secretKey;
    private String apiVersion;

    public ServiceCallDefaultCommonHeadsBuilder(String gameId, String secretKey, String apiVersion){
        this.gameId = gameId;
        this.secretKey = secretKey;
        this.apiVersion = apiVersion;
    }

    /**
     * The signature is written into heads, so heads must be writable and non-null whenever
     * signData is non-empty. Later puts overwrite earlier ones, so a param that shares a header's
     * name, or "Resource", replaces that value in the signed string.
     */
    private void addSign(String url, Map<String, String> heads, Map<String, String> param){
        Map<String, String> signData = new HashMap<String, String>();
        if (heads != null && heads.size() > 0){
            signData.putAll(heads);
        }
        if (!TextUtils.isEmpty(url)){
            signData.put("Resource", url);
        }
        if (param != null && param.size() > 0){
            signData.putAll(param);
        }
        if (signData.size() > 0){
            Map<String, String> sortedMap = sort(signData);
            String data = this.buildOrderSignDatas(sortedMap);
            MD5 md5 = new MD5();
            String md5Sign = md5.getMD5ofStr(data + secretKey);
            heads.put("x-gpc-sign", md5Sign);
        }
    }

    /**
     * 用于构建key=value形式的键值对
     */
    private String buildKeyValue(String key, String value) {
        return key + "=" + value;
    }

    /**
     * 构建签名串
     * @param encodedParams 参数Map
     * @return a=b&c=d形式的字符串，按Map的顺序排列
     */
    private String buildOrderSignDatas(Map<String, String> encodedParams) {
        // The caller must pass a non-empty map, since the last key is read outside the loop; for
        // example, {a=1, b=2} becomes "a=1&b=2".
        List<String> keys = new ArrayList<String>(encodedParams.keySet());
        StringBuilder sbUrl = new StringBuilder();
        for(int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            sbUrl.append(buildKeyValue(key, encodedParams.get(key))).append("&");
        }
        String lastKey = keys.get(keys.size() - 1);
        sbUrl.append(buildKeyValue(lastKey, encodedParams.get(lastKey)));
        return sbUrl.toString();
    }

    /**
     * Returns true when a should sort after b, comparing char codes; "ab" against "b" gives false
     * because 'a' < 'b'. A null or empty string is never reported as greater.
     */
    private boolean compareString(String a, String b) {
        if (null == a || null == b || "".equals(a) || "".equals(b)) {
            return false;
        }
        char[] acharArray = a.toCharArray();
        char[] bcharArray = b.toCharArray();
        int length = acharArray.length > bcharArray.length ? bcharArray.length : acharArray.length;
        for (int i = 0; i < length; i++) {
            if (acharArray[i] > bcharArray[i])
                return true;
            else if (acharArray[i] < bcharArray[i])
                return false;
        }
        // One is a prefix of the other: the longer goes after.
        return acharArray.length > bcharArray.length;
    }

    /**
     * 参数按照ASC码从小到大排列
     * @param map 待排序的map
     * @return 排序后的map
     */
    private Map<String, String> sort(Map<String, String> map){
        // Bubble-sorts the keys with compareString; the LinkedHashMap then keeps that order for
        // buildOrderSignDatas.
        Object[] key = map.keySet().toArray();
        for (int i = 0; i < key.length - 1; i++) {
            for (int j = 0; j < key.length - i - 1; j++) {
                if (compareString(((String)key[j]), (String)key[j+1])) {
                    Object t = key[j];
                    key[j] = key[j+1];
                    key[j+1] = t;
                }
            }
        }
        LinkedHashMap<String, String> mapHash = new LinkedHashMap<String, String>();
        for (int i = 0; i < key.length; i++) {
            mapHash.put((String)key[i],map.get((String)key[i]));
        }
        return mapHash;
    }

    @Override
    public Map<String, String> build(String path, Map<String, String> params) {
        // Starts from an empty head map, so this variant gets the same nonce, ids and signature.
        return build(path, params, new HashMap<String, String>());
    }

    @Override
    public Map<String, String> build(String path, Map<String, String> params, Map<String, String> heads) {
        Map<String, String> allHeaders = new HashMap<String, String>();
        if (heads != null) {
            allHeaders.putAll(heads);
        }
        // The nonce is the current time in milliseconds, so each build call signs different data.
        allHeaders.put("x-gpc-nonce", System.currentTimeMillis() + "");
        allHeaders.put("x-gpc-game-id", gameId);

        // A failed id lookup is logged and leaves the id empty, which omits its header rather than
        // failing the build.
        String udid = "";
        try {
            udid = ModulesManager.dataCenterModule().getGuestDeviceId();
        }catch(Exception e){
            LogUtils.e(TAG, "", e);
        }
        String uiid = "";
        try {
            uiid = IdsManager.sharedInstance().getUIID();
        }catch (Exception e){
            LogUtils.e(TAG, "", e);
        }
        if (!TextUtils.isEmpty(udid)) {
            allHeaders.put("x-gpc-udid", udid);
            LogUtils.i(TAG, "x-gpc-udid:" + udid);
        }
        if (!TextUtils.isEmpty(uiid)) {
            allHeaders.put("x-gpc-uiid", uiid);
        }
        try {
            // A query string in path is moved into params; for example, "/a?x=1&y=2" signs
            // Resource "/a" with x=1 and y=2. The caller's params map is changed in place, and a
            // parsing error is logged, skipping the remaining pairs.
            String[] urlAndParams = path.split("\\?");
            if (urlAndParams != null && urlAndParams.length > 1) {
                path = urlAndParams[0];
                String[] paramStrs = urlAndParams[1].split("&");
                for(String param: paramStrs){
                    int i = param.indexOf("=");
                    params.put(param.substring(0, i), param.substring(i + 1));
                }
            }
        }catch (Exception e){
            LogUtils.e(TAG, "", e);
        }

        addSign(path, allHeaders, params);

        LogUtils.i(TAG, "x-gpc-ver:" + apiVersion);
        allHeaders.put("x-gpc-ver", apiVersion);
        return allHeaders;
    }
}
