package com.garbelix.operations.migrate.service.request.prefixe;

import com.garbelix.operations.migrate.service.helper.prefixengine.LinkInfo;
import com.garbelix.operations.migrate.service.request.cgi.ServiceRequest;
import com.garbelix.operations.migrate.utils.common.ServiceURLBuilder;

import java.util.HashMap;
import java.util.List;

/**
 * Resends a GET using the current first prefix in the shared list and reuses this callback, so
 * prefix fallback continues until a response is final or no prefixes remain.
 */
public class ServiceCallImpl$GetPrefixRetryCallback extends ServiceCallImpl.PrefixRetryCallback
{

    public final ServiceCallImpl serviceCall;
    public final String path;
    public final HashMap parameters;
    public final HashMap heads;
    /**
     * Kept so each retry passes the same do-output flag as the first attempt.
     */
    public final boolean enableDoOutput;

    public ServiceCallImpl$GetPrefixRetryCallback(ServiceCallImpl serviceCall, List<LinkInfo> prefixes, ServiceRequest.ServiceRequestFinishListener finishListener, ServiceURLBuilder urlBuilder, String path, HashMap parameters, HashMap heads, boolean enableDoOutput)
    {
        serviceCall.super(prefixes, finishListener, urlBuilder);
        this.serviceCall = serviceCall;
        this.path = path;
        this.parameters = parameters;
        this.heads = heads;
        this.enableDoOutput = enableDoOutput;
    }

    @Override
    public void retryWithPrefixes(List<LinkInfo> prefixes)
    {
        serviceCall.get(prefixes.get(0).getPrefix(), path, parameters, heads, enableDoOutput, this);
    }
}
