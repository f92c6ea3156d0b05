// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.bootstrap.context;

public class MethodDescriptor {
    private final String apiDescriptor;

    public MethodDescriptor(String apiDescriptor) {
        this.apiDescriptor = apiDescriptor;
    }

    public String getApiDescriptor() {
        return apiDescriptor;
    }
}
