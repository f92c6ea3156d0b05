// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.common.arms.logging;

public class PLoggerFactory {

    public static PLogger getLogger(Class<?> clazz) {
        return new PLogger(clazz.getName());
    }
}
