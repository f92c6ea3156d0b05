/*
 * Shared constants for the gRPC plugin: the server and client service types it registers and
 * records, and one header key.
 */
package com.alibaba.arms.apm.plugin.grpc;

import com.navercorp.pinpoint.common.trace.ServiceType;
import com.navercorp.pinpoint.common.trace.ServiceTypeFactory;
import com.navercorp.pinpoint.common.trace.ServiceTypeProperty;

public class GRpcConstants {

    public static final ServiceType GRPC_SERVER = ServiceTypeFactory.of(1101, //
            "gRPC-Server", ServiceTypeProperty.RECORD_STATISTICS);

    public static final ServiceType GRPC_CLIENT = ServiceTypeFactory.of(9101, //
            "gRPC-Client", ServiceTypeProperty.RECORD_STATISTICS);

    /**
     * Header name under which the client interceptor writes its application name into the outgoing
     * call Metadata.
     */
    public static final String META_PARENT_APP_NAME = "GRPC_PARENT_APP_NAME";
}
