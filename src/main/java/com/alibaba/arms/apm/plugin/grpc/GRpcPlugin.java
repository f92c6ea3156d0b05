/*
 * Hooks gRPC classes into the profiler at class-load time, but only when both the global profiler
 * switch and the plugin's own config are on. The agent has to call setTransformTemplate before
 * setup, since every registration goes through the stored template. On the client side,
 * ClientCallImpl gains getters for its method descriptor and stream, and its start method is
 * intercepted. On the server side, ServerBuilder.forPort and the startCall methods of the stub
 * call handlers are intercepted, and ServerCallImpl gains a stream getter. Each callback rewrites
 * only the class bytes it is handed and returns the modified bytecode.
 */
package com.alibaba.arms.apm.plugin.grpc;

import com.alibaba.arms.apm.plugin.grpc.accessor.ClientStreamGetter;
import com.alibaba.arms.apm.plugin.grpc.accessor.MethodDescriptorGetter;
import com.alibaba.arms.apm.plugin.grpc.accessor.ServerStreamGetter;
import com.alibaba.arms.apm.plugin.grpc.interceptor.client.ClientCallInterceptor;
import com.alibaba.arms.apm.plugin.grpc.interceptor.server.ServerCallInterceptor;
import com.alibaba.arms.apm.plugin.grpc.interceptor.server.ServerInterceptor;
import com.navercorp.pinpoint.bootstrap.config.ProfilerConfig;
import com.navercorp.pinpoint.bootstrap.instrument.InstrumentClass;
import com.navercorp.pinpoint.bootstrap.instrument.InstrumentException;
import com.navercorp.pinpoint.bootstrap.instrument.InstrumentMethod;
import com.navercorp.pinpoint.bootstrap.instrument.Instrumentor;
import com.navercorp.pinpoint.bootstrap.instrument.transformer.TransformCallback;
import com.navercorp.pinpoint.bootstrap.instrument.transformer.TransformTemplate;
import com.navercorp.pinpoint.bootstrap.instrument.transformer.TransformTemplateAware;
import com.navercorp.pinpoint.bootstrap.plugin.ProfilerPlugin;
import com.navercorp.pinpoint.bootstrap.plugin.ProfilerPluginSetupContext;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import java.security.ProtectionDomain;

public class GRpcPlugin implements ProfilerPlugin, TransformTemplateAware {

    private PLogger logger = PLoggerFactory.getLogger(this.getClass());
    
    /**
     * Set by the agent through setTransformTemplate; it is null until then, and setup dereferences
     * it whenever the plugin is enabled.
     */
    private TransformTemplate transformTemplate;

    @Override
    public void setup(ProfilerPluginSetupContext context) {
        ProfilerConfig profilerConfig = context.getConfig();
        // With profiling disabled, the plugin config is never parsed and no transform is
        // registered, so no gRPC class is touched.
        if (!profilerConfig.isProfileEnable()) {
            logger.info("profiler.enable:false, GRPC plugin disabled");
            return;
        }
        // The plugin's own switch is read from the same profiler configuration; when it is off,
        // nothing is registered either.
        GRpcConfig config = new GRpcConfig(profilerConfig);
        if (!config.isEnable()) {
            logger.info("GRPC plugin disabled");
            return;
        }

        addClientTransform();
        addServerTransform();
    }


    private void addClientTransform() {
        // Registration is by class name; the callback later receives that class's loader and its
        // original bytes.
        transformTemplate.transform("io.grpc.internal.ClientCallImpl", new TransformCallback() {

            @Override
            public byte[] doInTransform(Instrumentor instrumentor, ClassLoader classLoader, String className,
                    Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classfileBuffer)
                    throws InstrumentException {

                InstrumentClass target = instrumentor.getInstrumentClass(classLoader, className, classfileBuffer);

                // method descriptor
                target.addGetter(MethodDescriptorGetter.class.getName(), "method");
                target.addGetter(ClientStreamGetter.class.getName(), "stream");

                // start is looked up by its exact parameter types. When none matches, the result
                // is null and the class is still returned, just without the interceptor.
                InstrumentMethod method =
                        target.getDeclaredMethod("start",
                        new String[] { "io.grpc.ClientCall$Listener", "io.grpc.Metadata" });
                if (method == null) {
                    logger.warn("instrumented method is null");
                } else {
                    // The interceptor receives start's two arguments: the listener and the
                    // outgoing Metadata that the trace headers are written into.
                    method.addInterceptor(ClientCallInterceptor.class.getName());
                }
                return target.toBytecode();
            }

        });
    }

    private void addServerTransform() {
        transformTemplate.transform("io.grpc.ServerBuilder", new TransformCallback() {
            @Override
            public byte[] doInTransform(Instrumentor instrumentor, ClassLoader classLoader, String className,
                    Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classfileBuffer)
                    throws InstrumentException {
                InstrumentClass target = instrumentor.getInstrumentClass(classLoader, className, classfileBuffer);
                // A missing forPort(int) is tolerated and leaves the builder untransformed.
                InstrumentMethod method = target.getDeclaredMethod("forPort", new String[] { "int" });
                if (method != null) {
                    method.addInterceptor(ServerInterceptor.class.getName());
                }
                return target.toBytecode();
            }
        });

        // One callback is shared by both handler classes below, and each of them must declare
        // startCall(ServerCall, Metadata).
        TransformCallback callback = new TransformCallback() {
            @Override
            public byte[] doInTransform(Instrumentor instrumentor, ClassLoader classLoader, String className,
                    Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classfileBuffer)
                    throws InstrumentException {
                InstrumentClass target = instrumentor.getInstrumentClass(classLoader, className, classfileBuffer);
                InstrumentMethod method =
                        target.getDeclaredMethod("startCall",
                        new String[] { "io.grpc.ServerCall", "io.grpc.Metadata" });
                // There is no null check here, so this relies on every class using this callback
                // declaring that exact startCall.
                method.addInterceptor(ServerCallInterceptor.class.getName());
                return target.toBytecode();
            }
        };

        // The unary and streaming handlers share the callback, so both call shapes go through
        // ServerCallInterceptor.
        transformTemplate.transform("io.grpc.stub.ServerCalls$UnaryServerCallHandler", callback);
        transformTemplate.transform("io.grpc.stub.ServerCalls$StreamingServerCallHandler", callback);

        TransformCallback servercall = new TransformCallback() {

            @Override
            public byte[] doInTransform(Instrumentor instrumentor, ClassLoader classLoader, String className,
                    Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classfileBuffer)
                    throws InstrumentException {
                InstrumentClass target = instrumentor.getInstrumentClass(classLoader, className, classfileBuffer);
                
                // Only a getter is added to ServerCallImpl, exposing its stream field through
                // ServerStreamGetter; no method of this class is intercepted.
                target.addGetter(ServerStreamGetter.class.getName(), "stream");
                
                return target.toBytecode();
            }
        };
        transformTemplate.transform("io.grpc.internal.ServerCallImpl", servercall);
    }

    @Override
    public void setTransformTemplate(TransformTemplate transformTemplate) {
        this.transformTemplate = transformTemplate;
    }

}
