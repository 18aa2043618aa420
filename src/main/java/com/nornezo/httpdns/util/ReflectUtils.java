package com.nornezo.httpdns.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ReflectUtils {

    /** The declared field of cls or one of its supers, made accessible. */
    public static Field getField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static Object readStaticField(Class<?> cls, String name) throws Exception {
        return getField(cls, name).get(null);
    }

    /** Clears FINAL through Field.modifiers; fails where the runtime hides that field. */
    public static void removeFieldFinalModifier(Field field) throws Exception {
        Field modifiers = Field.class.getDeclaredField("modifiers");
        modifiers.setAccessible(true);
        modifiers.setInt(field, field.getModifiers() & ~Modifier.FINAL);
    }
}
