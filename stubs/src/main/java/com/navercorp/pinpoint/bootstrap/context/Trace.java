// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.bootstrap.context;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * One span and the span events opened in it; closing the trace unbinds it from its thread and
 * prints the span on one line and its events beneath.
 */
public class Trace {
    private final TraceContext traceContext;
    private final TraceId traceId;
    private final SpanRecorder spanRecorder = new SpanRecorder();
    private final List<SpanEventRecorder> events = new ArrayList<>();
    private final Deque<SpanEventRecorder> openBlocks = new ArrayDeque<>();

    Trace(TraceContext traceContext, TraceId traceId) {
        this.traceContext = traceContext;
        this.traceId = traceId;
    }

    /**
     * Fixed true here; in Pinpoint it reports the sampling decision and can be false.
     */
    public boolean canSampled() {
        return true;
    }

    public TraceId getTraceId() {
        return traceId;
    }

    public SpanRecorder getSpanRecorder() {
        return spanRecorder;
    }

    public SpanEventRecorder traceBlockBegin() {
        SpanEventRecorder recorder = new SpanEventRecorder();
        events.add(recorder);
        openBlocks.push(recorder);
        return recorder;
    }

    public void traceBlockEnd() {
        openBlocks.poll();
    }

    public SpanEventRecorder currentSpanEventRecorder() {
        return openBlocks.peek();
    }

    /**
     * Pinpoint sends a closed span to its collector; this stub prints it to standard output
     * instead.
     */
    public void close() {
        traceContext.removeTraceObject();
        StringBuilder out = new StringBuilder("span ").append(traceContext.getServiceTypeName(spanRecorder.serviceType))
                .append(" transactionId=").append(traceId.getTransactionId())
                .append(" spanId=").append(traceId.getSpanId())
                .append(" parentSpanId=").append(traceId.getParentSpanId())
                .append(' ').append(spanRecorder.values);
        for (SpanEventRecorder event : events) {
            out.append("\n    event ").append(traceContext.getServiceTypeName(event.serviceType)).append(' ').append(event.values);
        }
        System.out.println(out);
    }
}
