// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.common.arms.logging;

public class PLogger {
    private final String name;

    PLogger(String name) {
        this.name = name;
    }

    /**
     * This stub prints to standard output instead of a logging backend.
     */
    public void info(String message) {
        System.out.println("[INFO] " + name + " - " + message);
    }

    public void warn(String message) {
        System.out.println("[WARN] " + name + " - " + message);
    }
}
