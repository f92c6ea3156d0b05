// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.bootstrap.instrument;

import com.navercorp.pinpoint.bootstrap.context.TraceContext;

public class Instrumentor {
    private final TraceContext traceContext;

    public Instrumentor(TraceContext traceContext) {
        this.traceContext = traceContext;
    }

    public InstrumentClass getInstrumentClass(ClassLoader classLoader, String className, byte[] classfileBuffer) {
        return new InstrumentClass(traceContext, classLoader, className, classfileBuffer);
    }
}
