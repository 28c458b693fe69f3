/*
 * Builds HTTP service clients for API gateway calls and older general endpoints. getHTTPService
 * and getSyncHTTPService each build a new client from a URL builder for the APIGATEWAY rule, a
 * fresh HTTP client, a ModulesCompatProxy and the gateway config proxy. Each then attaches a
 * default headers builder that shares the same proxy and config. The config proxy is created in
 * onInitFinish and reads the current configuration on every call, so a gateway service built
 * before onInitFinish gets a null config. ModulesCompatProxy supplies server-synchronised time
 * from ServerTimeModule and the guest device id from the data center module.
 */
package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.ConfigurationManager;
import com.garbelix.operations.migrate.service.helper.prefixengine.RuleType;
import com.garbelix.operations.migrate.service.request.api.APIGatewayConfigProxy;
import com.garbelix.operations.migrate.service.request.api.APIGatewayDefaultHeadersBuilder;
import com.garbelix.operations.migrate.service.request.api.APIGatewayHTTPServiceCallback;
import com.garbelix.operations.migrate.service.request.api.APIGatewayMultiLinkImpl;
import com.garbelix.operations.migrate.service.request.api.APIGatewayMultiLinkSyncImpl;
import com.garbelix.operations.migrate.service.request.api.BaseHTTPService;
import com.garbelix.operations.migrate.service.request.api.HTTPService;
import com.garbelix.operations.migrate.service.request.api.SingleLinkSyncImpl;
import com.garbelix.operations.migrate.service.request.general.ILegacyServiceClient;
import com.garbelix.operations.migrate.service.request.general.LegacyServiceClient;
import com.garbelix.operations.migrate.service.request.prefixe.IServiceCall;
import com.garbelix.operations.migrate.service.request.prefixe.ServiceCallAGImpl;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.common.ServiceURLBuilder;
import com.garbelix.operations.migrate.utils.factory.Factory;

public class ServiceFactoryModule implements Module {

    public static final String APIGATEWAY_CONFIG = "apigateway_config";
    private static final String TAG = "ServiceFactoryModule";
    private Context context;
    
    /**
     * Anonymous proxy created in onInitFinish; it stores no values and queries
     * ConfigurationManager each time.
     */
    private APIGatewayConfigProxy apiGatewayConfig;

    /**
     * A new client with no URL on each call; the keyed overload resolves a URL instead.
     */
    public ILegacyServiceClient getGeneralService(){
        return new LegacyServiceClient();
    }

    /**
     * Nothing is cached: each call makes a new service and HTTP client, and the service and its
     * headers builder share one proxy, so both read the same clock and device id.
     */
    public HTTPService getHTTPService() {
        ServiceURLBuilder urlBuilder = ModulesManager.serviceURLBuilderManager().getServiceURLBuilder(ConfigurationManager.sharedInstance().configuration(), RuleType.APIGATEWAY, "");
        ModulesCompatProxy proxy = new ModulesCompatProxy();
        BaseHTTPService service = new APIGatewayMultiLinkImpl(context, Factory.httpFactory().createHTTPClient(), urlBuilder, proxy, apiGatewayConfig);
        service.setHeadersBuilder(new APIGatewayDefaultHeadersBuilder(apiGatewayConfig, proxy));
        return service;
    }

    @Override
    public void onAsyncInit() {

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
        // Because each getter reads ConfigurationManager at call time, a later configuration
        // change shows up in services already built.
        apiGatewayConfig = new APIGatewayConfigProxy() {
            @Override
            public String getGameId() {
                return ConfigurationManager.sharedInstance().configuration().getGameId();
            }

            @Override
            public String getSecretKey() {
                return ConfigurationManager.sharedInstance().configuration().getSecretKey();
            }

            @Override
            public String getToken() {
                return ConfigurationManager.sharedInstance().configuration().getGameId();
            }
        };
    }

    @Override
    public void onPreInit(Context context, Configuration config) {
        this.context = context;
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {

    }

    /**
     * 已经废弃，用 {@link ServiceFactoryModule#getHTTPService()} 代替
     */
    @Deprecated
    public IServiceCall getServiceCall(){
        // Wraps the asynchronous gateway service from getHTTPService.
        return new ServiceCallAGImpl(getHTTPService());
    }

    /** 
     * 同步HTTP， 不带token
     * */
    public HTTPService getSingleLinkSyncHTTPService(){
    	// Uses an empty base string and attaches no headers builder, unlike getSyncHTTPService.
    	return new SingleLinkSyncImpl("", Factory.httpFactory().createHTTPClient());
    }

    /** 
     * 同步HTTP，带token
     * */
    public HTTPService getSyncHTTPService() {
    	 // Built the same way as getHTTPService, but with the synchronous multi-link
    	 // implementation.
    	 ServiceURLBuilder urlBuilder = ModulesManager.serviceURLBuilderManager().getServiceURLBuilder(ConfigurationManager.sharedInstance().configuration(), RuleType.APIGATEWAY, "");
         ModulesCompatProxy proxy = new ModulesCompatProxy();
         BaseHTTPService service = new APIGatewayMultiLinkSyncImpl(context, Factory.httpFactory().createHTTPClient(), urlBuilder, proxy, apiGatewayConfig);
         service.setHeadersBuilder(new APIGatewayDefaultHeadersBuilder(apiGatewayConfig, proxy));
         return service;
    }

    public ILegacyServiceClient getGeneralService(String key){
        // key picks the base URL from the family URL manager.
        return new LegacyServiceClient(ModulesManager.getFamilyUrlManager().getGeneralUrl(key).URL());
    }
    
    /**
     * Static nested class, so it holds no module state; every value comes from the singletons it
     * calls.
     */
    public static class ModulesCompatProxy implements APIGatewayDefaultHeadersBuilder.CompatProxy, APIGatewayHTTPServiceCallback.Handler{

        @Override
        public long getServerTime() {
            // Falls back to the device wall clock when the offset is not yet synchronised or
            // reading it throws, so a millisecond timestamp is always returned.
            try{
                if(ServerTimeModule.sharedInstance().isSynchronizedServerTime()){
                    long t = ServerTimeModule.sharedInstance().getSeverTimestamp();
                    Log.d(TAG, "severTimestamp:" + t);
                    return t;
                } else {
                    Log.d(TAG, "without Async Server Time");
                }
            }catch(Exception e){
                Log.e(TAG, "", e);
            }

            return System.currentTimeMillis();
        }

        @Override
        public String getGuestDeviceId() {
            return ModulesManager.dataCenterModule().getGuestDeviceId();
        }

        /**
         * Invalid-date callbacks from the gateway service trigger no action here.
         */
        @Override
        public void onInvalidDate() {


        }

	}
}
