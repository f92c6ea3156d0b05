// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.common.trace;

public interface TraceMetadataProvider {

    void setup(TraceMetadataSetupContext context);
}
