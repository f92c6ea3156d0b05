// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.bootstrap.context;

import com.navercorp.pinpoint.common.trace.ServiceType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What spans and span events share: a service type and the values recorded, in order.
 */
public abstract class Recorder {
    ServiceType serviceType;
    final Map<String, Object> values = new LinkedHashMap<>();

    void record(String name, Object value) {
        if (value != null) {
            values.put(name, value);
        }
    }

    public void recordServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public void recordApi(MethodDescriptor methodDescriptor) {
        record("api", methodDescriptor.getApiDescriptor());
    }

    public void recordEndPoint(String endPoint) {
        record("endPoint", endPoint);
    }
}
