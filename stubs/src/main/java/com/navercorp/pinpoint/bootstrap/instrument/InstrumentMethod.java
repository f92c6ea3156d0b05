// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.bootstrap.instrument;

import net.bytebuddy.description.method.MethodDescription;

public class InstrumentMethod {
    private final InstrumentClass instrumentClass;
    private final MethodDescription method;
    private final String apiDescriptor;

    InstrumentMethod(InstrumentClass instrumentClass, MethodDescription method, String apiDescriptor) {
        this.instrumentClass = instrumentClass;
        this.method = method;
        this.apiDescriptor = apiDescriptor;
    }

    public void addInterceptor(String interceptorClassName) throws InstrumentException {
        instrumentClass.addInterceptor(method, apiDescriptor, interceptorClassName);
    }
}
