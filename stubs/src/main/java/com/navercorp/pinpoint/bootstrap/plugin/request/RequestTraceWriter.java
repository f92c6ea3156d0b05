// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.bootstrap.plugin.request;

import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.context.TraceId;
import com.navercorp.pinpoint.bootstrap.plugin.RequestTrace;

public class RequestTraceWriter {
    /**
     * These header names differ from the agent's Pinpoint-prefixed headers.
     */
    static final String TRANSACTION_ID = "trace-transaction-id";
    static final String SPAN_ID = "trace-span-id";
    static final String PARENT_SPAN_ID = "trace-parent-span-id";

    public RequestTraceWriter(TraceContext traceContext) {
    }

    public void write(RequestTrace requestTrace, Trace trace, TraceId nextId) {
        requestTrace.setHeader(TRANSACTION_ID, nextId.getTransactionId());
        requestTrace.setHeader(SPAN_ID, String.valueOf(nextId.getSpanId()));
        requestTrace.setHeader(PARENT_SPAN_ID, String.valueOf(nextId.getParentSpanId()));
    }
}
