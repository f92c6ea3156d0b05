// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.bootstrap.interceptor;

import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import net.bytebuddy.asm.Advice;
import net.bytebuddy.implementation.bytecode.assign.Assigner;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Woven inline around each intercepted method: hands the call to its interceptor, in the form that
 * interceptor implements; an interceptor's failure is only logged.
 */
public class InterceptorAdvice {
    private static final PLogger logger = PLoggerFactory.getLogger(InterceptorAdvice.class);
    private static final List<Object> interceptors = new CopyOnWriteArrayList<>();

    // Bound to the index of the method's interceptor when the advice is woven.
    @Retention(RetentionPolicy.RUNTIME)
    public @interface InterceptorId {
    }

    public static synchronized int register(Object interceptor) {
        interceptors.add(interceptor);
        return interceptors.size() - 1;
    }

    @Advice.OnMethodEnter
    static void enter(@InterceptorId int id, @Advice.This(optional = true) Object target, @Advice.AllArguments Object[] args) {
        before(id, target, args);
    }

    @Advice.OnMethodExit(onThrowable = Throwable.class)
    static void exit(@InterceptorId int id, @Advice.This(optional = true) Object target, @Advice.AllArguments Object[] args,
            @Advice.Return(typing = Assigner.Typing.DYNAMIC) Object result, @Advice.Thrown Throwable throwable) {
        after(id, target, args, result, throwable);
    }

    public static void before(int id, Object target, Object[] args) {
        Object interceptor = interceptors.get(id);
        try {
            if (interceptor instanceof AroundInterceptor1) {
                ((AroundInterceptor1) interceptor).before(target, args[0]);
            } else if (interceptor instanceof AroundInterceptor2) {
                ((AroundInterceptor2) interceptor).before(target, args[0], args[1]);
            } else {
                ((SpanSimpleAroundInterceptor) interceptor).before(target, args);
            }
        } catch (Throwable t) {
            logger.warn(interceptor.getClass().getName() + ".before failed: " + t);
        }
    }

    public static void after(int id, Object target, Object[] args, Object result, Throwable throwable) {
        Object interceptor = interceptors.get(id);
        try {
            if (interceptor instanceof AroundInterceptor1) {
                ((AroundInterceptor1) interceptor).after(target, args[0], result, throwable);
            } else if (interceptor instanceof AroundInterceptor2) {
                ((AroundInterceptor2) interceptor).after(target, args[0], args[1], result, throwable);
            } else {
                ((SpanSimpleAroundInterceptor) interceptor).after(target, args, result, throwable);
            }
        } catch (Throwable t) {
            logger.warn(interceptor.getClass().getName() + ".after failed: " + t);
        }
    }
}
