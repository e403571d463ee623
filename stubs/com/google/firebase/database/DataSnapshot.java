// Stand-in for Firebase Realtime Database: one node of the JSON read; children in database key order, getValue maps a node onto a bean.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value == JSONObject.NULL ? null : value;
    }

    public String getKey() {
        return key;
    }

    /** Keys that are 32-bit integers come first, by number; then the others, by string. Arrays have keys "0", "1", ... */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String k = keys.next();
                if (!object.isNull(k)) children.add(new DataSnapshot(k, object.opt(k)));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                if (!array.isNull(i)) children.add(new DataSnapshot(String.valueOf(i), array.opt(i)));
            }
        }
        children.sort((a, b) -> {
            Integer x = asInt(a.key), y = asInt(b.key);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.key.compareTo(b.key);
        });
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(convert(value, valueType));
    }

    private static Integer asInt(String key) {
        try {
            return key.equals(String.valueOf(Integer.parseInt(key))) ? Integer.parseInt(key) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Number narrowing wraps silently through intValue and its siblings, where Firebase throws for
     * values outside the 32-bit range. A mismatched type raises IllegalArgumentException or
     * ClassCastException here, not Firebase's DatabaseException.
     */
    private static Object convert(Object value, Class<?> type) {
        if (value == null || value == JSONObject.NULL) {
            if (type.isPrimitive()) throw new IllegalArgumentException("null for primitive " + type);
            return null;
        }
        if (type == String.class) return (String) value;
        if (type == boolean.class || type == Boolean.class) return (Boolean) value;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == float.class || type == Float.class) return n.floatValue();
            if (type == short.class || type == Short.class) return n.shortValue();
            if (type == byte.class || type == Byte.class) return n.byteValue();
        }
        if (value instanceof JSONObject && !type.isPrimitive()) return toBean((JSONObject) value, type);
        throw new IllegalArgumentException("Cannot convert " + value.getClass().getName() + " to " + type.getName());
    }

    /** No-arg constructor; a key sets the property's public setter, else its field (public, or named by a public getter); other keys are ignored. */
    private static Object toBean(JSONObject object, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String k = keys.next();
                // Keys with no setter or field are dropped without the warning Firebase logs. The
                // @PropertyName and @Exclude annotations are never read in this stub.
                Method setter = setter(type, k);
                if (setter != null) {
                    setter.invoke(bean, convert(object.opt(k), setter.getParameterTypes()[0]));
                    continue;
                }
                Field field = field(type, k);
                if (field != null && (Modifier.isPublic(field.getModifiers()) || hasGetter(type, k))) {
                    field.setAccessible(true);
                    field.set(bean, convert(object.opt(k), field.getType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot map onto " + type.getName(), e);
        }
    }

    private static Method setter(Class<?> type, String property) {
        for (Method m : type.getMethods()) {
            if (m.getParameterCount() == 1 && m.getName().startsWith("set") && property.equals(property(m.getName(), 3))) {
                return m;
            }
        }
        return null;
    }

    private static boolean hasGetter(Class<?> type, String property) {
        for (Method m : type.getMethods()) {
            String name = m.getName();
            int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (m.getParameterCount() == 0 && prefix > 0 && !name.equals("getClass") && property.equals(property(name, prefix))) {
                return true;
            }
        }
        return false;
    }

    /** getWidth / setWidth name the property "width". */
    private static String property(String methodName, int prefix) {
        return methodName.length() > prefix ? Character.toLowerCase(methodName.charAt(prefix)) + methodName.substring(prefix + 1) : "";
    }

    private static Field field(Class<?> type, String property) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(property) && !Modifier.isStatic(f.getModifiers())) return f;
            }
        }
        return null;
    }
}
