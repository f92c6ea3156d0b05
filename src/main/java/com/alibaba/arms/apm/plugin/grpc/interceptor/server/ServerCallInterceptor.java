/*
 * Opens a server-side span for each intercepted gRPC call and fills it in. createTrace wraps the
 * call's Metadata in a read-only RequestTrace so RequestTraceReader can build the trace from
 * incoming headers. doInBeforeTrace records the service type, the full method name, the socket
 * addresses and the caller's application, and doInAfterTrace adds the API descriptor. Both
 * before-hooks expect args[0] to be the ServerCall and args[1] its Metadata, and a wrong type
 * fails at the cast.
 */
package com.alibaba.arms.apm.plugin.grpc.interceptor.server;

import com.alibaba.arms.apm.plugin.grpc.GRpcConstants;
import com.alibaba.arms.apm.plugin.grpc.accessor.ServerStreamGetter;
import com.navercorp.pinpoint.bootstrap.context.MethodDescriptor;
import com.navercorp.pinpoint.bootstrap.context.SpanRecorder;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.interceptor.SpanSimpleAroundInterceptor;
import com.navercorp.pinpoint.bootstrap.plugin.RequestTrace;
import com.navercorp.pinpoint.bootstrap.plugin.arms.RequestTraceProxy;
import com.navercorp.pinpoint.bootstrap.plugin.request.RequestTraceReader;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.internal.ServerStream;
import io.grpc.netty.shaded.io.netty.channel.Channel;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Enumeration;

public class ServerCallInterceptor extends SpanSimpleAroundInterceptor {
    private PLogger logger = PLoggerFactory.getLogger(this.getClass());
    /**
     * Built once per interceptor from the base class's trace context and reused for every call.
     */
    private RequestTraceReader requestTraceReader;

    public ServerCallInterceptor(TraceContext context, MethodDescriptor descriptor) {
        super(context, descriptor, ServerCallInterceptor.class);
        this.requestTraceReader = new RequestTraceReader(traceContext);
    }

    @Override
    protected Trace createTrace(Object target, Object[] args) {
        final Metadata metadata = (Metadata) args[1];
        // The adapter only reads: header values and names come straight from the Metadata, and
        // setHeader discards writes.
        RequestTraceProxy  requestTrace = new RequestTraceProxy(new RequestTrace() {
            @Override
            public String getHeader(String name) {
                return metadata.get(Metadata.Key.of(name, Metadata.ASCII_STRING_MARSHALLER));
            }

            @Override
            public void setHeader(String key, String value) {

            }

            @Override
            public Enumeration getHeaderNames() {
                return Collections.enumeration(metadata.keys());
            }
        });
        // Which trace comes back is decided by RequestTraceReader from the headers exposed above.
        return requestTraceReader.read(requestTrace);
    }

    @Override
    protected void doInBeforeTrace(SpanRecorder recorder, Object target, Object[] args) {
        recorder.recordServiceType(GRpcConstants.GRPC_SERVER);
        ServerCall call = (ServerCall)args[0];
        Metadata metadata = (Metadata)args[1];
        io.grpc.MethodDescriptor des = call.getMethodDescriptor();
        recorder.recordRpcName(des.getFullMethodName());
        // Stays null unless the call implements ServerStreamGetter; a null stream then throws
        // NullPointerException at getClass below, which the catch turns into a warning, so the
        // span simply lacks addresses.
        ServerStream stream = null;
        if(call instanceof ServerStreamGetter) {
            stream = ((ServerStreamGetter)call)._$PINPOINT$_getServerStream();
        }
        // the netty channel is read reflectively from the stream to get the local and remote addresses
        try {
            Field field = stream.getClass().getDeclaredField("channel");
            field.setAccessible(true);
            Channel ch = (Channel)field.get(stream);
            String laddr = ch.localAddress().toString();
            String raddr = ch.remoteAddress().toString();
            recorder.recordEndPoint(laddr);
            recorder.recordRemoteAddress(raddr);
        } catch (Throwable e) {
            // Any failure here, such as a missing field or a null address, is only logged, and the
            // span keeps the data recorded before and after this block.
            logger.warn(e.getMessage());
        }

        String parentAppName = metadata.get(Metadata.Key.of(GRpcConstants.META_PARENT_APP_NAME, Metadata.ASCII_STRING_MARSHALLER));
        // Parent application and acceptor host (the call's authority) are recorded only together,
        // and only when the caller sent its application name in the metadata.
        if(parentAppName != null) {
            recorder.recordParentApplication(parentAppName);
            recorder.recordAcceptorHost(call.getAuthority());
        }


    }

    @Override
    protected void doInAfterTrace(SpanRecorder recorder, Object target, Object[] args, Object result, Throwable throwable) {

        recorder.recordApi(methodDescriptor);
    }


}
