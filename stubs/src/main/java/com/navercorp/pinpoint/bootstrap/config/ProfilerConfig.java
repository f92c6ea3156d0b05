// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.bootstrap.config;

import java.util.Properties;

public class ProfilerConfig {
    private final Properties properties;

    public ProfilerConfig(Properties properties) {
        this.properties = properties;
    }

    public boolean isProfileEnable() {
        return readBoolean("profiler.enable", true);
    }

    public boolean readBoolean(String name, boolean defaultValue) {
        String value = properties.getProperty(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
