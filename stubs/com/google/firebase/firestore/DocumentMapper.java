/*
 * Stand-in for Firestore's mapping between the app's model objects and stored documents. Stored
 * values are maps, lists, strings, Long and Date. An object is stored as the map of its getters;
 * reading back fills a new instance (made by its no-argument constructor) through setters, or
 * through the fields of properties that have none. @Exclude properties are skipped.
 */
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class DocumentMapper {

    private DocumentMapper() {
    }

    static Object toStoredValue(Object value) {
        if (value == null || value instanceof String || value instanceof FieldValue) {
            return value;
        }
        // Every number is cut to a long in this stub, so 2.5 is stored as 2; Firestore keeps
        // floating values as doubles.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), toStoredValue(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object element : (Collection<?>) value) {
                list.add(toStoredValue(element));
            }
            return list;
        }
        // A Boolean also lands here and becomes an empty map, since it has no instance getters;
        // Firestore stores booleans as they are.
        Map<String, Object> map = new TreeMap<>();
        for (Method method : value.getClass().getMethods()) {
            String property = getterProperty(method);
            if (property != null && !isExcluded(value.getClass(), property)) {
                map.put(property, toStoredValue(invoke(method, value)));
            }
        }
        return map;
    }

    /**
     * A deep copy of a stored value, so that no caller shares the store's maps, lists or dates.
     */
    static Object copy(Object value) {
        if (value instanceof Map || value instanceof Collection || value instanceof Date) {
            return toStoredValue(value);
        }
        return value;
    }

    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        return type.cast(fromStoredValue(data, type));
    }

    private static Object fromStoredValue(Object value, Type type) {
        if (type instanceof ParameterizedType) {
            Class<?> rawType = (Class<?>) ((ParameterizedType) type).getRawType();
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (value instanceof List && Collection.class.isAssignableFrom(rawType)) {
                List<Object> list = new ArrayList<>();
                for (Object element : (List<?>) value) {
                    list.add(fromStoredValue(element, arguments[0]));
                }
                return list;
            }
            return fromStoredValue(value, rawType);
        }
        if (value == null || !(type instanceof Class)) {
            return copy(value);
        }
        Class<?> target = (Class<?>) type;
        // Only int and Integer targets are converted, with no range check. A primitive long,
        // double or boolean property throws, whereas Firestore converts these and refuses ints out
        // of range.
        if (target == int.class || target == Integer.class) {
            return asNumber(value, target).intValue();
        }
        if (target.isInstance(value)) {
            return copy(value);
        }
        if (!(value instanceof Map) || target.isPrimitive() || target.isInterface()) {
            throw cannotConvert(value, target);
        }
        Object bean = newInstance(target);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            setProperty(bean, String.valueOf(entry.getKey()), entry.getValue());
        }
        return bean;
    }

    private static void setProperty(Object bean, String property, Object value) {
        Class<?> type = bean.getClass();
        if (isExcluded(type, property)) {
            return;
        }
        try {
            for (Method method : type.getMethods()) {
                if (method.getName().equals("set" + capitalize(property)) && method.getParameterTypes().length == 1
                        && !Modifier.isStatic(method.getModifiers())) {
                    Object converted = fromStoredValue(value, method.getGenericParameterTypes()[0]);
                    if (converted != null || !method.getParameterTypes()[0].isPrimitive()) {
                        method.invoke(bean, converted);
                    }
                    return;
                }
            }
            // Any declared field, private ones too, is set in this stub; Firestore's mapper sets
            // values only through setters and public fields.
            Field field = findField(type, property);
            if (field == null || Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                return;
            }
            Object converted = fromStoredValue(value, field.getGenericType());
            if (converted != null || !field.getType().isPrimitive()) {
                field.setAccessible(true);
                field.set(bean, converted);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not set property " + property + " of " + type.getName(), e);
        }
    }

    /**
     * The property a public getter reads, or null when the method is not one.
     */
    private static String getterProperty(Method method) {
        String name = method.getName();
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getReturnType() == void.class || method.getDeclaringClass() == Object.class) {
            return null;
        }
        // Only get-prefixed methods count here, and public fields are never read; Firestore's
        // mapper also reads is-getters and public fields.
        return name.startsWith("get") && name.length() > 3 ? decapitalize(name.substring(3)) : null;
    }

    private static boolean isExcluded(Class<?> type, String property) {
        String suffix = capitalize(property);
        for (Method method : type.getMethods()) {
            String name = method.getName();
            if ((name.equals("get" + suffix) || name.equals("set" + suffix))
                    && method.isAnnotationPresent(Exclude.class)) {
                return true;
            }
        }
        Field field = findField(type, property);
        return field != null && field.isAnnotationPresent(Exclude.class);
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // Look in the superclass.
            }
        }
        return null;
    }

    private static Object newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(type.getName() + " needs a constructor without arguments", e);
        }
    }

    private static Object invoke(Method method, Object target) {
        try {
            return method.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not read " + method.getName() + " of " + target.getClass().getName(), e);
        }
    }

    private static Number asNumber(Object value, Class<?> target) {
        if (!(value instanceof Number)) {
            throw cannotConvert(value, target);
        }
        return (Number) value;
    }

    private static RuntimeException cannotConvert(Object value, Class<?> target) {
        return new RuntimeException("Could not convert a value of type " + value.getClass().getName() + " to " + target.getName());
    }

    private static String capitalize(String name) {
        return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1);
    }

    private static String decapitalize(String name) {
        return name.substring(0, 1).toLowerCase(Locale.ROOT) + name.substring(1);
    }
}
