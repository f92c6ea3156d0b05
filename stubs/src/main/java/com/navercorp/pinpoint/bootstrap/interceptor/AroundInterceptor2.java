// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.bootstrap.interceptor;

public interface AroundInterceptor2 {

    void before(Object target, Object arg0, Object arg1);

    void after(Object target, Object arg0, Object arg1, Object result, Throwable throwable);
}
