// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.bootstrap.plugin.arms;

import com.navercorp.pinpoint.bootstrap.plugin.RequestTrace;

import java.util.Enumeration;

public class RequestTraceProxy implements RequestTrace {
    private final RequestTrace requestTrace;

    public RequestTraceProxy(RequestTrace requestTrace) {
        this.requestTrace = requestTrace;
    }

    @Override
    public String getHeader(String name) {
        return requestTrace.getHeader(name);
    }

    @Override
    public void setHeader(String name, String value) {
        requestTrace.setHeader(name, value);
    }

    @Override
    public Enumeration getHeaderNames() {
        return requestTrace.getHeaderNames();
    }
}
