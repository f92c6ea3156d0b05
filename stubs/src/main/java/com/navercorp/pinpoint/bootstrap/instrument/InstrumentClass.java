// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.bootstrap.instrument;

import com.navercorp.pinpoint.bootstrap.context.MethodDescriptor;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.interceptor.InterceptorAdvice;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.asm.Advice;
import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.dynamic.ClassFileLocator;
import net.bytebuddy.dynamic.DynamicType;
import net.bytebuddy.implementation.FieldAccessor;
import net.bytebuddy.matcher.ElementMatchers;
import net.bytebuddy.pool.TypePool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InstrumentClass {
    private final TraceContext traceContext;
    private final ClassLoader classLoader;
    private final TypePool typePool;
    private final TypeDescription type;
    private DynamicType.Builder<?> builder;

    InstrumentClass(TraceContext traceContext, ClassLoader classLoader, String className, byte[] classfileBuffer) {
        this.traceContext = traceContext;
        this.classLoader = classLoader;
        ClassFileLocator locator = new ClassFileLocator.Compound(ClassFileLocator.Simple.of(className, classfileBuffer),
                ClassFileLocator.ForClassLoader.of(classLoader));
        this.typePool = TypePool.Default.of(locator);
        this.type = typePool.describe(className).resolve();
        this.builder = new ByteBuddy().redefine(type, locator);
    }

    /**
     * Makes the class implement the one-method getter interface, returning the named field.
     */
    public void addGetter(String getterTypeName, String fieldName) {
        TypeDescription getterType = typePool.describe(getterTypeName).resolve();
        builder = builder.implement(getterType)
                .method(ElementMatchers.named(getterType.getDeclaredMethods().getOnly().getName()))
                .intercept(FieldAccessor.ofField(fieldName));
    }

    /**
     * The method declared by this class with that name and those parameter types, or null.
     */
    public InstrumentMethod getDeclaredMethod(String name, String[] parameterTypes) {
        for (MethodDescription method : type.getDeclaredMethods().filter(ElementMatchers.named(name))) {
            List<String> types = new ArrayList<>();
            for (TypeDescription parameterType : method.getParameters().asTypeList().asErasures()) {
                types.add(parameterType.getName());
            }
            if (types.equals(Arrays.asList(parameterTypes))) {
                return new InstrumentMethod(this, method, type.getName() + "." + name + "(" + String.join(", ", parameterTypes) + ")");
            }
        }
        return null;
    }

    void addInterceptor(MethodDescription method, String apiDescriptor, String interceptorClassName) throws InstrumentException {
        Object interceptor;
        try {
            interceptor = Class.forName(interceptorClassName, true, classLoader)
                    .getConstructor(TraceContext.class, MethodDescriptor.class)
                    .newInstance(traceContext, new MethodDescriptor(apiDescriptor));
        } catch (ReflectiveOperationException e) {
            throw new InstrumentException(e);
        }
        int id = InterceptorAdvice.register(interceptor);
        builder = builder.visit(Advice.withCustomMapping().bind(InterceptorAdvice.InterceptorId.class, id)
                .to(InterceptorAdvice.class).on(ElementMatchers.is(method)));
    }

    public byte[] toBytecode() {
        return builder.make(typePool).getBytes();
    }
}
