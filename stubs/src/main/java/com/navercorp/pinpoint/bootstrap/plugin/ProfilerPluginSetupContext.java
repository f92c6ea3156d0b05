// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.bootstrap.plugin;

import com.navercorp.pinpoint.bootstrap.config.ProfilerConfig;

public class ProfilerPluginSetupContext {
    private final ProfilerConfig config;

    public ProfilerPluginSetupContext(ProfilerConfig config) {
        this.config = config;
    }

    public ProfilerConfig getConfig() {
        return config;
    }
}
