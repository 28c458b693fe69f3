/*
 * Picks one store's payment client from a payment type and forwards every IGPCPaymentClient call
 * to it. The chosen client lives in a static field, so all proxy instances share it. Building a
 * proxy can replace and destroy a client that an earlier proxy installed, and destroy on any proxy
 * clears it for all of them. While no client is set, each forwarding call does nothing or returns
 * false, except purchaseFlow, which reports error "-5" to its listener. A constructor must install
 * a client before init or any other call can reach a store.
 */
package com.garbelix.wrapper.sdk.payment.flow.client;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.wrapper.sdk.GPCSDKConstant;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.garbelix.wrapper.sdk.payment.flow.client.huawei.HuaweiPaymentClient;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientAcknowledgePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientConsumePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientInitializeListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientPurchasedListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQueryPurchasesListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.samsung.SamsungPaymentClient;
import com.garbelix.wrapper.util.LogUtils;

import java.util.List;

public class GPCPaymentClientProxy implements IGPCPaymentClient {
    private static final String TAG = "GPCPaymentClientProxy";
    /**
     * Shared by every proxy instance. It is null until a constructor installs a client, and null
     * again after destroy.
     */
    private static IGPCPaymentClient paymentClient;

    public GPCPaymentClientProxy(Activity activity, GPCSDKConstant.PaymentType paymentType) {
        // Samsung always gets a fresh client, while Huawei and Google reuse an existing client of
        // their own store; a client of another store is released and replaced.
        if (paymentType == GPCSDKConstant.PaymentType.SAMSUNG) {
            use(new SamsungPaymentClient(activity));
        } else if(paymentType == GPCSDKConstant.PaymentType.HUAWEI){
            if(!(paymentClient instanceof HuaweiPaymentClient)){
                use(new HuaweiPaymentClient(activity));
            }
        } else {
            if (!(paymentClient instanceof GoogleBillingPaymentClient)) {
                use(new GoogleBillingPaymentClient(activity));
            }
        }
    }

    /**
     * Maps a numeric store code onto the enum: 1 is BAZAAR, 3 is HUAWEI and 4 is SAMSUNG. Any
     * other value, such as 0 or 2, falls back to GOOGLE_PLAY.
     */
    public GPCPaymentClientProxy(Activity activity, int paymentType){
        LogUtils.i(TAG,"GPCPaymentClientProxy-paymentType:"+paymentType);
        GPCSDKConstant.PaymentType paymentTypeEnum = GPCSDKConstant.PaymentType.GOOGLE_PLAY;
        if (paymentType == 1) {
            paymentTypeEnum = GPCSDKConstant.PaymentType.BAZAAR;
        } else if (paymentType == 3) {
            paymentTypeEnum = GPCSDKConstant.PaymentType.HUAWEI;
        }else if(paymentType == 4){
            paymentTypeEnum = GPCSDKConstant.PaymentType.SAMSUNG;
        }

        // Unlike the enum constructor, this one always builds a new Huawei client and destroys any
        // existing one. BAZAAR, like GOOGLE_PLAY, lands in the Google branch and reuses an
        // existing Google client.
        if (paymentTypeEnum == GPCSDKConstant.PaymentType.SAMSUNG) {
            use(new SamsungPaymentClient(activity));
        } else if(paymentTypeEnum == GPCSDKConstant.PaymentType.HUAWEI){
            use(new HuaweiPaymentClient(activity));
        }else {
            if (!(paymentClient instanceof GoogleBillingPaymentClient)) {
                use(new GoogleBillingPaymentClient(activity));
            }
        }
    }

    /**
     * Makes the client the shared one, releasing the client it replaces.
     */
    private static void use(IGPCPaymentClient client) {
        if (paymentClient != null) {
            paymentClient.destroy();
        }
        paymentClient = client;
    }

    @Override
    public void init(GPCPaymentClientInitializeListener l) {
        if(null == paymentClient){
            return;
        }

        paymentClient.init(l);
    }

    @Override
    public void purchaseFlow(String sku, String skuType, String accountId, String profileId, String payload, GPCPaymentClientPurchasedListener l) {
        if(null == paymentClient){
            // The listener is told "-5" rather than left waiting, so l must be non-null here.
            l.onPurchased(GPCWrapperException.exception("-5"), null);
            return;
        }
        paymentClient.purchaseFlow(sku, skuType, accountId, profileId, payload,l);
    }

    @Override
    public void queryPurchases(GPCPaymentClientQueryPurchasesListener l) {
        if(null == paymentClient){
            return;
        }
        paymentClient.queryPurchases(l);
    }

    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, String accountId, GPCPaymentClientAcknowledgePurchaseListener l) {
        if(null == paymentClient){
            return;
        }
        paymentClient.acknowledgePurchase(purchase, accountId, l);
    }

    @Override
    public void consume(GPCPaymentClientPurchase purchase, String accountId, GPCPaymentClientConsumePurchaseListener l) {
        if(null == paymentClient){
            return;
        }
        paymentClient.consume(purchase, accountId, l);
    }

    @Override
    public void querySkuDetails(List<String> skuIdsOfInApp, List<String> skuIdsOfSubs, GPCPaymentClientQuerySkuDetailsResponseListener l) {
        if(null == paymentClient){
            return;
        }
        paymentClient.querySkuDetails(skuIdsOfInApp, skuIdsOfSubs, l);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if(null == paymentClient){
            // Returning false leaves the activity result to the caller, since no client exists to
            // claim it.
            return false;
        }
        return paymentClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void destroy(){
        if(null == paymentClient){
            return;
        }
        paymentClient.destroy();
        // Clearing the static field makes every proxy, not just this one, treat the client as
        // absent until a new proxy is built.
        paymentClient = null;
    }

    /**
     * Returns the shared client. It may have been installed by a newer proxy, or it may be null.
     */
    public IGPCPaymentClient getPaymentClient(){
        return paymentClient;
    }
}
