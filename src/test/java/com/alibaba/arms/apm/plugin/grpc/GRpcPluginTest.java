/*
 * Sets the plugin up outside the agent, found through the same service-loader entries, and checks
 * what it registers: how many of five gRPC classes get a transform callback under each switch
 * setting, and which service types and annotation matcher the metadata provider adds.
 */
package com.alibaba.arms.apm.plugin.grpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.navercorp.pinpoint.bootstrap.config.ProfilerConfig;
import com.navercorp.pinpoint.bootstrap.instrument.transformer.TransformTemplate;
import com.navercorp.pinpoint.bootstrap.instrument.transformer.TransformTemplateAware;
import com.navercorp.pinpoint.bootstrap.plugin.ProfilerPlugin;
import com.navercorp.pinpoint.bootstrap.plugin.ProfilerPluginSetupContext;
import com.navercorp.pinpoint.common.trace.AnnotationKeyMatchers;
import com.navercorp.pinpoint.common.trace.TraceMetadataProvider;
import com.navercorp.pinpoint.common.trace.TraceMetadataSetupContext;

import org.junit.Test;

import java.util.Properties;
import java.util.ServiceLoader;

public class GRpcPluginTest {

    // Sets the plugin up as the agent finds it; counts the gRPC classes it transforms.
    private static int transformedClasses(Properties settings) {
        // New for each call, so no callback from an earlier setup is counted.
        TransformTemplate transformTemplate = new TransformTemplate();
        // Takes the first plugin on the classpath; the cast below assumes it accepts a template.
        ProfilerPlugin plugin = ServiceLoader.load(ProfilerPlugin.class).iterator().next();
        ((TransformTemplateAware) plugin).setTransformTemplate(transformTemplate);
        plugin.setup(new ProfilerPluginSetupContext(new ProfilerConfig(settings)));
        int transformed = 0;
        for (String className : new String[] {"io.grpc.internal.ClientCallImpl", "io.grpc.ServerBuilder",
            "io.grpc.stub.ServerCalls$UnaryServerCallHandler", "io.grpc.stub.ServerCalls$StreamingServerCallHandler",
            "io.grpc.internal.ServerCallImpl"}) {
            // A name with a callback counts one, so the result runs from 0 to 5.
            transformed += transformTemplate.getTransformCallback(className) == null ? 0 : 1;
        }
        return transformed;
    }

    @Test
    public void setupTransformsTheGrpcClassesOnlyWhenBothSwitchesAreOn() {
        // No properties leave both switches at their default, true.
        assertEquals(5, transformedClasses(new Properties()));
        for (String switchName : new String[] {"profiler.enable", "profiler.grpc.enable"}) {
            Properties settings = new Properties();
            settings.setProperty(switchName, "false");
            // Either switch off alone must register nothing; the switch name is the failure
            // message.
            assertEquals(switchName, 0, transformedClasses(settings));
        }
    }

    @Test
    public void metadataRegistersTheServerAndClientServiceTypes() {
        TraceMetadataSetupContext context = new TraceMetadataSetupContext();
        ServiceLoader.load(TraceMetadataProvider.class).iterator().next().setup(context);
        assertEquals("gRPC-Server", context.getServiceType(1101).getName());
        assertEquals("gRPC-Client", context.getServiceType(9101).getName());
        // Identity check: the client type must use that very matcher instance.
        assertSame(AnnotationKeyMatchers.ARGS_MATCHER, context.getAnnotationKeyMatcher(9101));
    }
}
