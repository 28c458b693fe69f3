/*
 * These Robolectric tests cover the payment wrapper on a device with no store installed, plus the
 * ticket panel's repayment page. A GPCPaymentClientProxy is built for each payment type, and its
 * asynchronous callbacks push their arguments into answers. next() waits for and removes the
 * oldest answer, so the assertions read the values in the order the callbacks added them. A final
 * test checks the JavaScript call string that carries the pay items to the page.
 */
package com.garbelix.wrapper;

import android.app.Activity;
import android.webkit.WebView;

import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.base.JavaScriptHandlerImpl;
import com.garbelix.operations.base.JavascriptCreater;
import com.garbelix.operations.example.StartExample;
import com.garbelix.operations.sdk.R;
import com.garbelix.tsh.ui.TSHybridWebViewController;
import com.garbelix.wrapper.sdk.GPCSDKConstant;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.payment.GPCPayment;
import com.garbelix.wrapper.sdk.payment.flow.client.GPCPaymentClientProxy;
import com.garbelix.wrapper.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.garbelix.wrapper.sdk.payment.flow.client.huawei.HuaweiPaymentClient;
import com.garbelix.wrapper.sdk.payment.flow.client.samsung.SamsungPaymentClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.backend.StandInServer;
import testsupport.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartExample.ExampleApplication.class)
public class PaymentTest {

    private Activity game;
    private final List<Object> answers = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Waits until an answer exists, then removes and returns the oldest one, so consecutive calls
     * read the answers in arrival order.
     */
    private Object next() {
        Wait.until("a store answer", () -> !answers.isEmpty());
        return answers.remove(0);
    }

    /**
     * Only valid for answers that are GPCWrapperException. Any other answer throws
     * ClassCastException.
     */
    private static String code(Object answer) {
        return ((GPCWrapperException) answer).getCode();
    }

    @Test
    public void withNoStoreOnTheDeviceGooglePlayAnswersEveryCallAndNothingIsPaid() {
        GPCPaymentClientProxy store = new GPCPaymentClientProxy(game, GPCSDKConstant.PaymentType.GOOGLE_PLAY);
        store.init(answers::add);
        // Init fails with code 120303, and its subtype is the ordinal of IAB_SETUP.
        GPCWrapperException init = (GPCWrapperException) next();
        assertEquals("120303", init.getCode());
        assertEquals(GPCPayment.GPCPurchaseFailureType.IAB_SETUP.ordinal(), init.getSubType());

        // The callback adds the error first and the details second, so two next() calls read them
        // in that order: code "0" and an empty list.
        store.querySkuDetails(Collections.singletonList("gold"), Collections.singletonList("vip"), (e, details) -> {
            answers.add(e);
            answers.add(details);
        });
        assertEquals("0", code(next()));
        assertEquals(Collections.emptyList(), next());

        // String.valueOf turns a null purchase list into the string "null", which the queue can
        // hold and compare.
        store.purchaseFlow("gold", "inapp", "account", "profile", null, (e, purchases) -> {
            answers.add(e);
            answers.add(String.valueOf(purchases));
        });
        assertTrue(((GPCWrapperException) next()).isOccurred());
        assertEquals("null", next());

        store.destroy();
        // After destroy, a purchase answers with code "-5".
        store.purchaseFlow("gold", "inapp", "account", "profile", null, (e, purchases) -> answers.add(e));
        assertEquals("-5", code(next()));
    }

    @Test
    public void eachStoreKeepsItsOwnClientAndAClientNeverInitedCanBeReleased() {
        new GPCPaymentClientProxy(game, GPCSDKConstant.PaymentType.SAMSUNG);
        GPCPaymentClientProxy google = new GPCPaymentClientProxy(game, GPCSDKConstant.PaymentType.GOOGLE_PLAY);
        assertTrue(google.getPaymentClient() instanceof GoogleBillingPaymentClient);
        // The numeric types 3, 1 and 4 give Huawei, Google Billing and Samsung clients.
        assertTrue(new GPCPaymentClientProxy(game, 3).getPaymentClient() instanceof HuaweiPaymentClient);
        assertTrue(new GPCPaymentClientProxy(game, 1).getPaymentClient() instanceof GoogleBillingPaymentClient);
        GPCPaymentClientProxy samsung = new GPCPaymentClientProxy(game, 4);
        assertTrue(samsung.getPaymentClient() instanceof SamsungPaymentClient);

        // After destroy on a fresh Google Play proxy that was never inited, the Samsung proxy
        // reports no client.
        new GPCPaymentClientProxy(game, GPCSDKConstant.PaymentType.GOOGLE_PLAY).destroy();
        assertNull(samsung.getPaymentClient());
    }

    @Test
    public void theTshPageLoadsNoPayItemsAndItsPurchaseFailsWithoutAStore() throws Exception {
        // This test starts its own server and stops it in finally, even when an assertion fails.
        StandInServer server = StandInServer.start();
        try {
            StartExample.start(server.familyConf());
            OperationsSDK.sharedInstance().ticketService().showPanel(game);
            TSHybridWebViewController panel = Robolectric.buildActivity(TSHybridWebViewController.class,
                    shadowOf(game).getNextStartedActivity()).setup().get();
            WebView web = panel.findViewById(R.id.wv_tsh);
            // The panel URL carries repayment=0. The page bridge is the JavaScript interface
            // registered under "gpc".
            assertTrue(shadowOf(web).getLastLoadedUrl().contains("&repayment=0"));
            JavaScriptHandlerImpl page = (JavaScriptHandlerImpl) shadowOf(web).getJavascriptInterface("gpc");

            // Loading pay items evaluates the page callback with code '100102' and an empty JSON
            // array.
            page.loadPayItems();
            Wait.until("the pay items", () -> shadowOf(web).getLastEvaluatedJavascript() != null);
            assertEquals("javascript:Repayment.payItemsLoadCallback('100102', \"[]\")", shadowOf(web).getLastEvaluatedJavascript());

            // Buying an item ends in the page's payFailedCallback with code '100202'.
            page.buyItem("gold", "1");
            Wait.until("the purchase", () -> shadowOf(web).getLastEvaluatedJavascript().contains("payFailed"));
            assertEquals("javascript:Repayment.payFailedCallback('100202', 'Transaction Purchase Failed')",
                    shadowOf(web).getLastEvaluatedJavascript());
        } finally {
            server.stop();
        }
    }

    @Test
    public void payItemsWithQuotesInTheirTextReachThePageAsOneString() throws Exception {
        // The JSON text [{"title":"Gold's \"big\" pack"}] is escaped again to sit inside double
        // quotes, so each quote becomes \" and each backslash becomes \\. The single quote is left
        // as is.
        JSONArray items = new JSONArray().put(new JSONObject().put("title", "Gold's \"big\" pack"));
        assertEquals("javascript:Repayment.payItemsLoadCallback('100101', \"[{\\\"title\\\":\\\"Gold's \\\\\\\"big\\\\\\\" pack\\\"}]\")",
                JavascriptCreater.Repayment.payItemsLoadCallback(100101, items));
    }
}
