// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.common.trace;

import java.util.function.Predicate;

public class AnnotationKeyMatchers {
    public static final Predicate<AnnotationKey> ARGS_MATCHER = key -> key.getName().startsWith("args[");
}
