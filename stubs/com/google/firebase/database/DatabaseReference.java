// Stand-in for Firebase Realtime Database written for this project: a path into the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long sLastPushTime;
    private static long sPushCount;

    private final FirebaseDatabase mDatabase;
    private final String mPath;

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    DatabaseReference(FirebaseDatabase database, String path) {
        mDatabase = database;
        mPath = path;
    }

    public DatabaseReference child(String pathString) {
        StringBuilder path = new StringBuilder(mPath);
        // Segments aren't checked for '.', '#', '$', '[' or ']', which Firebase rejects in a path.
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                path.append(path.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new DatabaseReference(mDatabase, path.toString());
    }

    /** A child with a new key: milliseconds then a counter, so later keys sort after earlier ones. */
    public DatabaseReference push() {
        long time;
        long count;
        synchronized (DatabaseReference.class) {
            time = sLastPushTime = Math.max(System.currentTimeMillis(), sLastPushTime);
            count = ++sPushCount;
        }
        // The last 12 characters come from a counter shared by all references, where Firebase uses
        // random characters.
        return child(encode(time, 8) + encode(count, 12));
    }

    public String getKey() {
        return mPath.isEmpty() ? null : mPath.substring(mPath.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        return mDatabase.write(Collections.singletonMap(mPath, toTree(value)));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> values = new HashMap<>();
        // Overlapping paths such as a and a/b aren't rejected as Firebase does; both are written,
        // in the map's iteration order.
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(child(entry.getKey()).mPath, toTree(entry.getValue()));
        }
        return mDatabase.write(values);
    }

    public void updateChildren(Map<String, Object> update, final CompletionListener listener) {
        updateChildren(update).addOnCompleteListener(task -> listener.onComplete(null, this));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        mDatabase.addListener(mPath, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        mDatabase.addListener(mPath, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        mDatabase.removeListener(mPath, listener);
    }

    private static String encode(long number, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (number % 64));
            number /= 64;
        }
        return new String(chars);
    }

    /**
     * The stored form of a value: String, Boolean, Long, Double or a map of them; null for nothing.
     * A List becomes a map keyed 0, 1, 2...; a bean a map of its public getters and fields.
     */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && !Double.isInfinite(number) ? (Object) (long) number : number;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys of any type are stored by toString(), where Firebase accepts only String
                // keys.
                put(map, entry.getKey().toString(), entry.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                put(map, String.valueOf(i), list.get(i));
            }
        } else {
            try {
                for (Method method : value.getClass().getMethods()) {
                    String name = method.getName();
                    int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                    if (prefix > 0 && name.length() > prefix && method.getParameterTypes().length == 0
                            && !name.equals("getClass") && included(method)) {
                        put(map, propertyName(name.substring(prefix)), method.invoke(value));
                    }
                }
                for (Field field : value.getClass().getFields()) {
                    if (included(field)) {
                        put(map, field.getName(), field.get(value));
                    }
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalArgumentException("Cannot store " + value.getClass().getName(), e);
            }
        }
        // An object with no stored properties becomes null, which removes the value, where
        // Firebase throws for a class with nothing to serialize.
        return map.isEmpty() ? null : map;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        Object tree = toTree(value);
        if (tree != null) {
            map.put(key, tree);
        }
    }

    /** Whether a getter, setter or field names a stored property. */
    static <M extends AccessibleObject & Member> boolean included(M member) {
        return !Modifier.isStatic(member.getModifiers()) && !member.isAnnotationPresent(Exclude.class);
    }

    /** "Name" of getName/setName/isName: its leading capitals lowered, so getStart_time is "start_time". */
    static String propertyName(String name) {
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }
}
