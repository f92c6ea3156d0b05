/*
 * Registers the plugin's two gRPC service types with the trace metadata context, so spans recorded
 * under them can be resolved.
 */
package com.alibaba.arms.apm.plugin.grpc;

import com.navercorp.pinpoint.common.trace.AnnotationKeyMatchers;
import com.navercorp.pinpoint.common.trace.TraceMetadataProvider;
import com.navercorp.pinpoint.common.trace.TraceMetadataSetupContext;

public class GRpcMetadata implements TraceMetadataProvider {

    @Override
    public void setup(TraceMetadataSetupContext context) {
        context.addServiceType(GRpcConstants.GRPC_SERVER);
        // The client type gets the args matcher, which pairs with the ARGS0 attribute the client
        // interceptor records.
        context.addServiceType(GRpcConstants.GRPC_CLIENT, AnnotationKeyMatchers.ARGS_MATCHER);
    }
}
