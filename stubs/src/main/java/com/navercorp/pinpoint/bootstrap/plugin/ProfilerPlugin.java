// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.bootstrap.plugin;

public interface ProfilerPlugin {

    void setup(ProfilerPluginSetupContext context);
}
