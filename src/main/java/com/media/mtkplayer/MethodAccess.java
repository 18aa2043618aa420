package com.media.mtkplayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls a method of a vendor player class that is only known at run time.
 */
public class MethodAccess {

    /**
     * Invokes target.method(args) with the given parameter types (null for none); a static method
     * when target is a Class. An unchecked exception of the method itself is rethrown as it is; a
     * missing method or any other failure comes as an IllegalStateException.
     */
    public static Object invoke(Object target, String method, Class<?>[] types, Object... args) {
        Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
        try {
            Method m = findMethod(cls, method, types == null ? new Class<?>[0] : types);
            m.setAccessible(true);
            return m.invoke(target instanceof Class ? null : target, args == null ? new Object[0] : args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(method + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(method + " not callable", e);
        }
    }

    private static Method findMethod(Class<?> cls, String name, Class<?>[] types) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException e) {
                // look further up
            }
        }
        return cls.getMethod(name, types);
    }
}
