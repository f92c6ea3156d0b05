/*
 * Accessor added to ServerCallImpl, exposing its stream field at runtime.
 */
package com.alibaba.arms.apm.plugin.grpc.accessor;

import io.grpc.internal.ServerStream;

public interface ServerStreamGetter {

    ServerStream _$PINPOINT$_getServerStream();
}
