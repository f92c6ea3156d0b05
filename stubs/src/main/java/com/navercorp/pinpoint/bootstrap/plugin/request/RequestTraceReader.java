// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.bootstrap.plugin.request;

import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.context.TraceId;
import com.navercorp.pinpoint.bootstrap.plugin.RequestTrace;

public class RequestTraceReader {
    private final TraceContext traceContext;

    public RequestTraceReader(TraceContext traceContext) {
        this.traceContext = traceContext;
    }

    public Trace read(RequestTrace requestTrace) {
        String transactionId = requestTrace.getHeader(RequestTraceWriter.TRANSACTION_ID);
        if (transactionId == null) {
            return traceContext.newTraceObject();
        }
        // Sampling headers are ignored here, unlike the agent's reader.
        long spanId = Long.parseLong(requestTrace.getHeader(RequestTraceWriter.SPAN_ID));
        long parentSpanId = Long.parseLong(requestTrace.getHeader(RequestTraceWriter.PARENT_SPAN_ID));
        return traceContext.continueTraceObject(new TraceId(transactionId, spanId, parentSpanId));
    }
}
