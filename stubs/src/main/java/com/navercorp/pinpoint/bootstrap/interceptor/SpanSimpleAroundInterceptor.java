// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.bootstrap.interceptor;

import com.navercorp.pinpoint.bootstrap.context.MethodDescriptor;
import com.navercorp.pinpoint.bootstrap.context.SpanRecorder;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;

/**
 * Records the intercepted method as a span of its own: before creates the trace, after records the
 * result and closes it.
 */
public abstract class SpanSimpleAroundInterceptor {
    protected final TraceContext traceContext;
    protected final MethodDescriptor methodDescriptor;

    /**
     * childClazz is ignored here, whereas Pinpoint's class uses it to name the interceptor's
     * logger.
     */
    protected SpanSimpleAroundInterceptor(TraceContext traceContext, MethodDescriptor methodDescriptor, Class<?> childClazz) {
        this.traceContext = traceContext;
        this.methodDescriptor = methodDescriptor;
    }

    /**
     * Exceptions from createTrace or doInBeforeTrace propagate to the caller here, whereas
     * Pinpoint's class catches and logs them.
     */
    public void before(Object target, Object[] args) {
        Trace trace = createTrace(target, args);
        if (trace != null) {
            doInBeforeTrace(trace.getSpanRecorder(), target, args);
        }
    }

    public void after(Object target, Object[] args, Object result, Throwable throwable) {
        Trace trace = traceContext.currentTraceObject();
        if (trace == null) {
            return;
        }
        try {
            doInAfterTrace(trace.getSpanRecorder(), target, args, result, throwable);
        } finally {
            trace.close();
        }
    }

    protected abstract Trace createTrace(Object target, Object[] args);

    protected abstract void doInBeforeTrace(SpanRecorder recorder, Object target, Object[] args);

    protected abstract void doInAfterTrace(SpanRecorder recorder, Object target, Object[] args, Object result, Throwable throwable);
}
