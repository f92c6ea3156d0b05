// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.bootstrap.context;

import com.navercorp.pinpoint.common.trace.AnnotationKey;

public class SpanEventRecorder extends Recorder {

    public void recordNextSpanId(long nextSpanId) {
        record("nextSpanId", nextSpanId);
    }

    public void recordException(Throwable throwable) {
        record("exception", throwable);
    }

    public void recordAttribute(AnnotationKey key, String value) {
        record(key.getName(), value);
    }

    public void recordDestinationId(String destinationId) {
        record("destinationId", destinationId);
    }
}
