/*
 * Accessor added to ClientCallImpl, exposing its stream field at runtime.
 */
package com.alibaba.arms.apm.plugin.grpc.accessor;

import io.grpc.internal.ClientStream;

public interface ClientStreamGetter {

    ClientStream _$PINPOINT$_getClientStream();
}
