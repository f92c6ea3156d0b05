// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.bootstrap.context;

import java.util.concurrent.ThreadLocalRandom;

public class TraceId {
    private final String transactionId;
    private final long spanId;
    private final long parentSpanId;

    public TraceId(String transactionId, long spanId, long parentSpanId) {
        this.transactionId = transactionId;
        this.spanId = spanId;
        this.parentSpanId = parentSpanId;
    }

    static long newSpanId() {
        return ThreadLocalRandom.current().nextLong(Long.MAX_VALUE);
    }

    public TraceId getNextTraceId() {
        return new TraceId(transactionId, newSpanId(), spanId);
    }

    public String getTransactionId() {
        return transactionId;
    }

    public long getSpanId() {
        return spanId;
    }

    public long getParentSpanId() {
        return parentSpanId;
    }
}
