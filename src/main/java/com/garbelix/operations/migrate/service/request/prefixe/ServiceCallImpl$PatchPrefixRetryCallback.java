package com.garbelix.operations.migrate.service.request.prefixe;

import com.garbelix.operations.migrate.service.helper.prefixengine.LinkInfo;
import com.garbelix.operations.migrate.service.request.cgi.ServiceRequest;
import com.garbelix.operations.migrate.utils.common.ServiceURLBuilder;

import java.util.HashMap;
import java.util.List;

/**
 * Retries a PATCH using the current first prefix in the shared list through ServiceCallImpl.path,
 * which sends it with the PATCH method.
 */
public class ServiceCallImpl$PatchPrefixRetryCallback extends ServiceCallImpl.PrefixRetryCallback
{
    public final ServiceCallImpl serviceCall;
    public final String path;
    public final HashMap parameters;
    public final HashMap heads;

    public ServiceCallImpl$PatchPrefixRetryCallback(ServiceCallImpl serviceCall, List<LinkInfo> prefixes, ServiceRequest.ServiceRequestFinishListener finishListener, ServiceURLBuilder urlBuilder, String path, HashMap parameters, HashMap heads)
    {
        serviceCall.super(prefixes, finishListener, urlBuilder);
        this.serviceCall = serviceCall;
        this.path = path;
        this.parameters = parameters;
        this.heads = heads;
    }

    @Override
    public void retryWithPrefixes(List<LinkInfo> prefixes)
    {
        // Passes this callback again so the next response runs the same fallback check on the
        // shortened list.
        serviceCall.path(prefixes.get(0).getPrefix(), path, parameters, heads, this);
    }
}
