package com.alibaba.arms.apm.plugin.grpc;

import com.navercorp.pinpoint.bootstrap.config.ProfilerConfig;

/**
 * The plugin's own switch, profiler.grpc.enable; on unless set to false.
 */
public class GRpcConfig {

    /**
     * Read once when the config is built; later changes to the setting are not seen.
     */
    private final boolean enable;

    public GRpcConfig(ProfilerConfig config) {
        this.enable = config.readBoolean("profiler.grpc.enable", true);
    }

    public boolean isEnable() {
        return enable;
    }
}
