// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.bootstrap.context;

import com.navercorp.pinpoint.common.trace.ServiceType;
import com.navercorp.pinpoint.common.trace.TraceMetadataSetupContext;

import java.util.UUID;

public class TraceContext {
    private final ThreadLocal<Trace> currentTrace = new ThreadLocal<>();
    private final String applicationName;
    private final TraceMetadataSetupContext metadata;

    public TraceContext(String applicationName, TraceMetadataSetupContext metadata) {
        this.applicationName = applicationName;
        this.metadata = metadata;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public Trace currentTraceObject() {
        return currentTrace.get();
    }

    /**
     * Pinpoint asks its sampler here and may return an unsampled trace; this stub always starts a
     * sampled one.
     */
    public Trace newTraceObject() {
        return continueTraceObject(new TraceId(UUID.randomUUID().toString(), TraceId.newSpanId(), -1));
    }

    public Trace continueTraceObject(TraceId traceId) {
        Trace trace = new Trace(this, traceId);
        currentTrace.set(trace);
        return trace;
    }

    public void removeTraceObject() {
        currentTrace.remove();
    }

    String getServiceTypeName(ServiceType serviceType) {
        ServiceType registered = serviceType == null ? null : metadata.getServiceType(serviceType.getCode());
        return registered == null ? "UNKNOWN" : registered.getName();
    }
}
