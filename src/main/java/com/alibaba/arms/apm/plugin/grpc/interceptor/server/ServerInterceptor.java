/*
 * Wraps an intercepted single-argument method in a span event on the trace already active on the
 * current thread. before opens a trace block; after fills the current span event with the API, the
 * gRPC server service type, any thrown exception and fixed endpoint and destination values, then
 * closes the block. Without an active trace both hooks only log a warning and return.
 */
package com.alibaba.arms.apm.plugin.grpc.interceptor.server;

import com.alibaba.arms.apm.plugin.grpc.GRpcConstants;
import com.navercorp.pinpoint.bootstrap.context.MethodDescriptor;
import com.navercorp.pinpoint.bootstrap.context.SpanEventRecorder;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.interceptor.AroundInterceptor1;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

public class ServerInterceptor implements AroundInterceptor1 {
    private PLogger logger = PLoggerFactory.getLogger(this.getClass());
    private TraceContext traceContext;
    private MethodDescriptor methodDescriptor;

    public ServerInterceptor(TraceContext traceContext, MethodDescriptor methodDescriptor) {
        this.traceContext = traceContext;
        this.methodDescriptor = methodDescriptor;
    }

    @Override
    public void before(Object target, Object arg0) {
        logger.warn("Static method forPort intercepted!");
        logger.warn("ARGS: " + arg0);
        Trace trace = traceContext.currentTraceObject();
        if (trace == null) {
            logger.warn("trace is null");
            return;
        }
        // This block must be matched by traceBlockEnd in after; both hooks re-check for a trace,
        // so a missing trace skips the pair together.
        trace.traceBlockBegin();
    }

    @Override
    public void after(Object target, Object arg0, Object result, Throwable throwable) {
        Trace trace = traceContext.currentTraceObject();
        if (trace == null) {
            logger.warn("trace is null");
            return;
        }

        SpanEventRecorder recorder = trace.currentSpanEventRecorder();
        recorder.recordApi(methodDescriptor);
        recorder.recordServiceType(GRpcConstants.GRPC_SERVER);
        recorder.recordException(throwable);
        recorder.recordEndPoint("GRPC");
        recorder.recordDestinationId("GRPC");
        trace.traceBlockEnd();
    }
}
