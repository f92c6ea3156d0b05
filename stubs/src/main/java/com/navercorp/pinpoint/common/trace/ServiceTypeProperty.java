// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.common.trace;

public enum ServiceTypeProperty {
    RECORD_STATISTICS
}
