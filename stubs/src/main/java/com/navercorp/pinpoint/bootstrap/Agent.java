// Stand-in for the tracing agent: loads the plug-ins and runs their transform callbacks as classes load.
package com.navercorp.pinpoint.bootstrap;

import com.navercorp.pinpoint.bootstrap.config.ProfilerConfig;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.instrument.Instrumentor;
import com.navercorp.pinpoint.bootstrap.instrument.transformer.TransformCallback;
import com.navercorp.pinpoint.bootstrap.instrument.transformer.TransformTemplate;
import com.navercorp.pinpoint.bootstrap.instrument.transformer.TransformTemplateAware;
import com.navercorp.pinpoint.bootstrap.plugin.ProfilerPlugin;
import com.navercorp.pinpoint.bootstrap.plugin.ProfilerPluginSetupContext;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.common.trace.TraceMetadataProvider;
import com.navercorp.pinpoint.common.trace.TraceMetadataSetupContext;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.ServiceLoader;

public class Agent {
    private static final PLogger logger = PLoggerFactory.getLogger(Agent.class);
    private static TraceContext traceContext;

    public static void premain(String agentArgs, Instrumentation instrumentation) {
        ProfilerConfig config = new ProfilerConfig(System.getProperties());
        TraceMetadataSetupContext metadata = new TraceMetadataSetupContext();
        for (TraceMetadataProvider provider : ServiceLoader.load(TraceMetadataProvider.class)) {
            provider.setup(metadata);
        }
        traceContext = new TraceContext(System.getProperty("profiler.applicationName", "grpc-app"), metadata);

        TransformTemplate transformTemplate = new TransformTemplate();
        for (ProfilerPlugin plugin : ServiceLoader.load(ProfilerPlugin.class)) {
            if (plugin instanceof TransformTemplateAware) {
                ((TransformTemplateAware) plugin).setTransformTemplate(transformTemplate);
            }
            plugin.setup(new ProfilerPluginSetupContext(config));
        }

        Instrumentor instrumentor = new Instrumentor(traceContext);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader classLoader, String internalName, Class<?> classBeingRedefined,
                    ProtectionDomain protectionDomain, byte[] classfileBuffer) {
                String className = String.valueOf(internalName).replace('/', '.');
                TransformCallback callback = transformTemplate.getTransformCallback(className);
                if (callback == null) {
                    return null;
                }
                try {
                    return callback.doInTransform(instrumentor, classLoader, className, classBeingRedefined, protectionDomain, classfileBuffer);
                } catch (Throwable t) {
                    logger.warn("transform of " + className + " failed: " + t);
                    return null;
                }
            }
        });
    }

    public static TraceContext getTraceContext() {
        return traceContext;
    }
}
