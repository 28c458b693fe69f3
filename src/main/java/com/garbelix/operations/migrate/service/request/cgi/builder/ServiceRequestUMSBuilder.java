package com.garbelix.operations.migrate.service.request.cgi.builder;

import com.garbelix.operations.migrate.ConfigurationManager;
import com.garbelix.operations.migrate.service.helper.prefixengine.RuleType;
import com.garbelix.operations.migrate.service.request.cgi.ServiceRequest;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;

/**
 * A request to the UMS servers: the path goes with the UMS prefixes of the server setting.
 */
public class ServiceRequestUMSBuilder extends ServiceRequest.Builder {

    public ServiceRequestUMSBuilder(String path) {
        this.path = path;
        // The shared configuration is read here, when the builder is made, not when the request is
        // sent.
        this.serviceURLBuilder = ModulesManager.serviceURLBuilderManager()
                .getServiceURLBuilder(ConfigurationManager.sharedInstance().configuration(), RuleType.UMS, path);
    }
}
