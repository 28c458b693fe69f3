package com.garbelix.operations.base;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds "javascript:" URLs that call page-side functions; arguments are concatenated unescaped,
 * so a quote in a value ends the JS string literal. The store's product list is the exception: it
 * is quoted as a JS string.
 */
public class JavascriptCreater {


    public static class UploadMedia implements UploadJavascript {
        @Override
        public String showLoading(String callingName, String callid, float progress) {
            // progress is sent as a quoted string, e.g. 0.5f becomes '0.5'.
            return "javascript:UploadMedia.showLoading('" + callingName + "', '" + callid + "', '" + progress + "')";
        }

        @Override
        public String showResult(String callingName, String callid, String result) {
            // callingName is inserted without quotes here, so it must already be a valid JS
            // expression such as a function name; callid is not sent.
            return "javascript:UploadMedia.showResult(" + callingName + ", '" + result + "', '0')";
        }

        @Override
        public String prepare(String callingName, String callid) {
            // Only callid reaches the page; callingName is ignored.
            return "javascript:UploadMedia.prepare('" + callid+"')";
        }

        @Override
        public String checkLimitNum(String callingName, int number) {
            // number is passed as a bare JS number, unlike progress in showLoading.
            return "javascript:UploadMedia.checkLimitNum('" + callingName + "', " + number + ")";
        }
    }

    public static class UploadImg implements UploadJavascript {
        @Override
        public String showLoading(String callingName, String callid, float progress) {
            return "javascript:UploadImg.showLoading('" + callingName + "', '" + callid + "', '" + progress + "')";
        }

        @Override
        public String showResult(String callingName, String callid, String result) {
            return "javascript:UploadImg.showResult(" + callingName + ", '" + result + "', '0')";
        }

        @Override
        public String prepare(String callingName, String callid) {
            return "javascript:UploadImg.prepare('" + callid+"')";
        }

        @Override
        public String checkLimitNum(String callingName, int number) {
            return "javascript:UploadImg.checkLimitNum('" + callingName + "', " + number + ")";
        }
    }

    /**
     * One implementation per page-side upload object (UploadMedia, UploadImg); both emit the same
     * call shapes.
     */
    public interface UploadJavascript {
        String showLoading(String callingName, String callid, float progress);

        String checkLimitNum(String callingName, int number);

        String showResult(String callingName, String callid, String result);

        String prepare(String callingName, String callid);
    }
    public static class Repayment {
        //支付项拉取回调

        public static String payItemsLoadCallback(int code, JSONArray array) {
            // array must not be null; its JSON text is quoted and escaped as one JS string, so the
            // page receives a string to parse whatever quotes the product texts hold.
            return "javascript:Repayment.payItemsLoadCallback('" + code + "', " + JSONObject.quote(array.toString()) + ")";
        }

        //支付成功回调

        public static String paySuccessCallback() {
            return "javascript:Repayment.paySuccessCallback()";
        }


        //支付失败回调

        public static String payFailedCallback(int code, String message) {
            return "javascript:Repayment.payFailedCallback('" + code + "', '" + message + "')";
        }
    }

    public static class Keyboard {
        public static String displayHeight(int height) {
            // height is sent as a string, e.g. 300 becomes '300'.
            return "javascript:Keyboard.displayHeight('" + height + "')";
        }
    }

    public static String webViewScrollToTop(){
        return "javascript:WebView.scrollToTop()";
    }

    public static String chatListClear(){
        return "javascript:chatList.clear()";
    }

    public static String localHistoryGoBack(){
        return "javascript:localHistory.goBack()";
    }

    public static String onClose(){
        return "javascript:onClose()";
    }
}
