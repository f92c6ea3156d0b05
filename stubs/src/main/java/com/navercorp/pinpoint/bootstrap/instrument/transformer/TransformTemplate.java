// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.bootstrap.instrument.transformer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TransformTemplate {
    private final Map<String, TransformCallback> callbacks = new ConcurrentHashMap<>();

    public void transform(String className, TransformCallback transformCallback) {
        callbacks.put(className, transformCallback);
    }

    public TransformCallback getTransformCallback(String className) {
        return callbacks.get(className);
    }
}
