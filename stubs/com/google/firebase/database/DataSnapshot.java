// Stand-in for Firebase Realtime Database written for this project: the value at a path when read.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference mRef;
    private final Object mValue;

    DataSnapshot(DatabaseReference ref, Object value) {
        mRef = ref;
        mValue = value;
    }

    public String getKey() {
        return mRef.getKey();
    }

    public boolean exists() {
        return mValue != null;
    }

    /** String, Boolean, Long, Double, or a Map of these for a node; null when nothing is there. */
    public Object getValue() {
        // A node always comes back as a Map here, even with keys 0, 1, 2, for which Firebase gives
        // a List.
        return convert(mValue, Object.class);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(mValue, valueType);
    }

    public DataSnapshot child(String path) {
        Object value = mValue;
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                value = value instanceof Map ? ((Map<?, ?>) value).get(segment) : null;
            }
        }
        return new DataSnapshot(mRef.child(path), value);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public long getChildrenCount() {
        return mValue instanceof Map ? ((Map<?, ?>) mValue).size() : 0;
    }

    /** Children in key order: integer keys first by value, then the others as strings. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mValue instanceof Map) {
            List<String> keys = new ArrayList<>();
            for (Object key : ((Map<?, ?>) mValue).keySet()) {
                keys.add((String) key);
            }
            Collections.sort(keys, (a, b) -> {
                Integer x = integerKey(a);
                Integer y = integerKey(b);
                if (x != null && y != null) {
                    return x.compareTo(y);
                }
                return x != null ? -1 : y != null ? 1 : a.compareTo(b);
            });
            for (String key : keys) {
                children.add(child(key));
            }
        }
        return children;
    }

    private static Integer integerKey(String key) {
        try {
            int number = Integer.parseInt(key);
            return String.valueOf(number).equals(key) ? number : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A stored value as the given type: copies of maps, numbers widened or narrowed, beans filled. */
    private Object convert(Object value, Type type) {
        Class<?> cls = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (value == null || cls == Object.class && !(value instanceof Map)
                || cls == String.class && value instanceof String
                || (cls == Boolean.class || cls == boolean.class) && value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (cls == Long.class || cls == long.class) {
                return number.longValue();
            } else if (cls == Integer.class || cls == int.class) {
                return number.intValue();
            } else if (cls == Double.class || cls == double.class) {
                return number.doubleValue();
            } else if (cls == Float.class || cls == float.class) {
                return number.floatValue();
            }
        }
        if (!(value instanceof Map)) {
            // Failures throw IllegalArgumentException here, where Firebase throws
            // DatabaseException.
            throw new IllegalArgumentException("Cannot convert " + value.getClass().getName() + " to " + cls.getName());
        }
        if (cls.isAssignableFrom(HashMap.class) || cls.isAssignableFrom(ArrayList.class)) {
            Type itemType = type instanceof ParameterizedType && cls != Object.class
                    ? ((ParameterizedType) type).getActualTypeArguments()[cls.isAssignableFrom(HashMap.class) ? 1 : 0]
                    : Object.class;
            Map<String, Object> map = new HashMap<>();
            List<Object> list = new ArrayList<>();
            for (DataSnapshot child : getChildren()) {
                Object item = child.convert(child.mValue, itemType);
                map.put(child.getKey(), item);
                list.add(item);
            }
            return cls.isAssignableFrom(HashMap.class) ? map : list;
        }
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (DataSnapshot child : getChildren()) {
                setProperty(bean, child);
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot convert a node to " + cls.getName(), e);
        }
    }

    /** Sets the bean's setter or public field named by the child's key; unknown keys are skipped. */
    private static void setProperty(Object bean, DataSnapshot child) throws IllegalAccessException, InvocationTargetException {
        // @PropertyName isn't honoured when matching keys to setters or fields, unlike Firebase's
        // mapper.
        for (Method method : bean.getClass().getMethods()) {
            if (method.getName().startsWith("set") && method.getParameterTypes().length == 1 && DatabaseReference.included(method)
                    && DatabaseReference.propertyName(method.getName().substring(3)).equals(child.getKey())) {
                method.invoke(bean, child.convert(child.mValue, method.getGenericParameterTypes()[0]));
                return;
            }
        }
        for (Field field : bean.getClass().getFields()) {
            if (field.getName().equals(child.getKey()) && DatabaseReference.included(field)) {
                field.set(bean, child.convert(child.mValue, field.getGenericType()));
                return;
            }
        }
    }
}
