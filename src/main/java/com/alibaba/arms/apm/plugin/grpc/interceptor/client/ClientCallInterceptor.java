/*
 * Traces an outgoing gRPC call around ClientCallImpl.start. For a sampled trace, before opens a
 * span event and writes trace propagation headers plus the local application name into the call's
 * Metadata. after then records the API, exception, method name and destination, and closes the
 * block. Both halves fetch the current Trace from the context, and after ends the block that
 * before began. With no current trace, or an unsampled one, neither method records anything.
 */
package com.alibaba.arms.apm.plugin.grpc.interceptor.client;

import com.alibaba.arms.apm.plugin.grpc.GRpcConstants;
import com.alibaba.arms.apm.plugin.grpc.accessor.MethodDescriptorGetter;
import com.navercorp.pinpoint.bootstrap.context.MethodDescriptor;
import com.navercorp.pinpoint.bootstrap.context.SpanEventRecorder;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.context.TraceId;
import com.navercorp.pinpoint.bootstrap.interceptor.AroundInterceptor2;
import com.navercorp.pinpoint.bootstrap.plugin.RequestTrace;
import com.navercorp.pinpoint.bootstrap.plugin.arms.RequestTraceProxy;
import com.navercorp.pinpoint.bootstrap.plugin.request.RequestTraceWriter;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.common.trace.AnnotationKey;

import io.grpc.Metadata;

import java.lang.reflect.Field;
import java.util.Enumeration;

public class ClientCallInterceptor implements AroundInterceptor2 {

    private PLogger logger = PLoggerFactory.getLogger(this.getClass());
    
    /**
     * Descriptor of the intercepted start method, recorded as the span event's API in after.
     */
    private MethodDescriptor descriptor;
    
    private TraceContext context;
    private RequestTraceWriter requestTraceWriter;
    
    public ClientCallInterceptor(TraceContext context, MethodDescriptor descriptor) {
        this.context = context;
        this.descriptor = descriptor;
        // The writer is built once per interceptor and reused for every call.
        this.requestTraceWriter = new RequestTraceWriter(this.context);
    }


    @Override
    public void before(Object target, Object arg0, Object arg1) {
        Trace trace = context.currentTraceObject();
        if (trace == null) {
            logger.warn("trace is null");
            return;
        }
        
        // arg1 is start's second parameter, the outgoing Metadata.
        final Metadata metadata = (Metadata)arg1;

        // Unsampled traces open no block and write no headers, so after records nothing for them.
        if (trace.canSampled()) {
            SpanEventRecorder recorder = trace.traceBlockBegin();
            recorder.recordServiceType(GRpcConstants.GRPC_CLIENT);
            
            // The callee's span id is generated here and recorded as the next span id; the same id
            // goes into the headers, which links this event to the callee's span.
            TraceId nextId = trace.getTraceId().getNextTraceId();
            recorder.recordNextSpanId(nextId.getSpanId());
            
            // Adapter that turns each header the writer sets into a Metadata entry with an ASCII
            // key; the read methods return null because only writing is needed.
            RequestTraceProxy requestTrace = new RequestTraceProxy(new RequestTrace() {
                @Override
                public String getHeader(String name) {
                    return null;
                }
                
                @Override
                public void setHeader(String key, String value) {
                    metadata.put(Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER), value);
                }
                
                @Override
                public Enumeration getHeaderNames() {
                    return null;
                }
            });
            
            // The writer emits the trace headers derived from nextId through setHeader above.
            requestTraceWriter.write(requestTrace, trace, nextId);
            // Lets the callee record this application as its parent.
            metadata.put(Metadata.Key.of(GRpcConstants.META_PARENT_APP_NAME, Metadata.ASCII_STRING_MARSHALLER),
                    context.getApplicationName());
        }
    }

    @Override
    public void after(Object target, Object arg0, Object arg1, Object result, Throwable throwable) {
        Trace trace = context.currentTraceObject();
        if (trace == null) {
            logger.warn("trace is null");
            return;
        }
        if (!trace.canSampled()) {
            return;
        }
        
        try {
            // Recorder of the block opened in before; the recorded exception is the one start
            // threw, or null.
            SpanEventRecorder recorder = trace.currentSpanEventRecorder();
            recorder.recordApi(descriptor);
            recorder.recordException(throwable);
            
            io.grpc.MethodDescriptor desc = null;
            // target is the ClientCallImpl that the plugin gave MethodDescriptorGetter; the
            // instanceof check covers a target that lacks it.
            if (target instanceof MethodDescriptorGetter) {
                desc = ((MethodDescriptorGetter)target)._$PINPOINT$_getMethodDescriptor();
            }
            if (desc == null) {
                logger.warn("Failed to get GRPC client method descriptor, use default");
                // Without a descriptor, the destination falls back to the fixed id GRPC and no
                // endpoint is recorded.
                recorder.recordDestinationId("GRPC");
            } else {
                String name = desc.getFullMethodName();
                // The full method name has the form package.Service/Method and is stored as ARGS0,
                // which the client type's args matcher picks up.
                recorder.recordAttribute(AnnotationKey.ARGS0, name);
                
                // clientTransportProvider
                try {
                    // Reflective walk: the call's clientTransportProvider field, then that
                    // object's enclosing instance via the synthetic this$0 field, then that
                    // instance's target string as the endpoint.
                    Field providerField = target.getClass().getDeclaredField("clientTransportProvider");
                    providerField.setAccessible(true);
                    Object clientTransport = providerField.get(target);
                    
                    // this$0
                    Field outerField = clientTransport.getClass().getDeclaredField("this$0");
                    outerField.setAccessible(true);
                    
                    Object managedChannel = outerField.get(clientTransport);
                    Field targetField = managedChannel.getClass().getDeclaredField("target");
                    targetField.setAccessible(true);
                    String targetAddress = (String)targetField.get(managedChannel);
                    
                    // Destination and endpoint are set only if all three reads succeed. A missing
                    // field, a null value or a failed cast lands in the catch, which logs and
                    // leaves both unset while ARGS0 stays recorded.
                    recorder.recordDestinationId(name);
                    recorder.recordEndPoint(targetAddress);
                    
                } catch (Exception e) {
                    logger.warn(e.getMessage());
                }
            }
            
        } finally {
            // finally closes the block opened in before, even if recording throws.
            trace.traceBlockEnd();
        }
    }

}
