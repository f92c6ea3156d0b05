// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.common.trace;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public class TraceMetadataSetupContext {
    private final Map<Integer, ServiceType> serviceTypes = new HashMap<>();
    private final Map<Integer, Predicate<AnnotationKey>> annotationKeyMatchers = new HashMap<>();

    public void addServiceType(ServiceType serviceType) {
        serviceTypes.put(serviceType.getCode(), serviceType);
    }

    public void addServiceType(ServiceType serviceType, Predicate<AnnotationKey> annotationKeyMatcher) {
        addServiceType(serviceType);
        annotationKeyMatchers.put(serviceType.getCode(), annotationKeyMatcher);
    }

    public ServiceType getServiceType(int code) {
        return serviceTypes.get(code);
    }

    public Predicate<AnnotationKey> getAnnotationKeyMatcher(int code) {
        return annotationKeyMatchers.get(code);
    }
}
