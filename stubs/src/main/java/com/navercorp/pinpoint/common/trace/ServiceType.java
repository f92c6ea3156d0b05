// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.common.trace;

public class ServiceType {
    private final int code;
    private final String name;

    ServiceType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
