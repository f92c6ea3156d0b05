// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.common.trace;

public class AnnotationKey {
    public static final AnnotationKey ARGS0 = new AnnotationKey("args[0]");

    private final String name;

    AnnotationKey(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
