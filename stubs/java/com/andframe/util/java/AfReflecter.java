// Stand-in for com.andframe (not served): reflection helpers.
package com.andframe.util.java;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AfReflecter {

    /** the annotation on the class or its nearest superclass that has it */
    public static <A extends Annotation> A getAnnotation(Class<?> clazz, Class<A> type) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            A annotation = c.getAnnotation(type);
            if (annotation != null) {
                return annotation;
            }
        }
        return null;
    }

    /** the app's own classes of the hierarchy, base first (stops at android, androidx and java classes) */
    public static List<Class<?>> hierarchy(Class<?> clazz) {
        List<Class<?>> list = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")) {
                break;
            }
            list.add(0, c);
        }
        return list;
    }

    public static List<Field> fields(Class<?> clazz, Class<? extends Annotation> annotation) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c : hierarchy(clazz)) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(annotation)) {
                    field.setAccessible(true);
                    list.add(field);
                }
            }
        }
        return list;
    }

    /** annotated methods; an overridden method is listed once (an override without the annotation keeps its base's) */
    public static List<Method> methods(Class<?> clazz, Class<? extends Annotation> annotation) {
        List<Method> list = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        List<Class<?>> classes = hierarchy(clazz);
        for (int i = classes.size() - 1; i >= 0; i--) {
            for (Method method : classes.get(i).getDeclaredMethods()) {
                String key = method.getName() + java.util.Arrays.toString(method.getParameterTypes());
                if (method.isAnnotationPresent(annotation) && !seen.contains(key)) {
                    method.setAccessible(true);
                    list.add(0, method);
                    seen.add(key);
                }
            }
        }
        return list;
    }

    /** the value of the first field of obj whose type is assignable to type */
    public static <T> T getMemberByType(Object obj, Class<T> type) throws IllegalAccessException {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (type.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    return type.cast(field.get(obj));
                }
            }
        }
        return null;
    }

    public static void setMemberByType(Object obj, Object value, Class<?> type) throws IllegalAccessException {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (type.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    field.set(obj, value);
                    return;
                }
            }
        }
    }

    public static void setMemberNoException(Object obj, String fieldName, Object value) {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(obj, value);
                return;
            } catch (Throwable ignored) {
            }
        }
    }
}
