// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.common.trace;

public class ServiceTypeFactory {

    public static ServiceType of(int code, String name, ServiceTypeProperty... properties) {
        // Properties are dropped in this stub, unlike the agent's factory, which keeps them.
        return new ServiceType(code, name);
    }
}
