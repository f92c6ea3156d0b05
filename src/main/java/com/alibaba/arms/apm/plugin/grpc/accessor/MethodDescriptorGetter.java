/*
 * Accessor added to ClientCallImpl, exposing its method field as a descriptor.
 */
package com.alibaba.arms.apm.plugin.grpc.accessor;

import io.grpc.MethodDescriptor;

public interface MethodDescriptorGetter {

    MethodDescriptor _$PINPOINT$_getMethodDescriptor();
}
