// Stand-in for Firebase Realtime Database written for this project: an in-memory tree per
// application, seeded from the JSON file named by the system property "harmonia.seed".
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    /** Answers come back a moment later, as from a server: a screen has drawn itself by then. */
    private static final long LATENCY_MS = 50;

    private static FirebaseDatabase sInstance;

    private final Object mApplication;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> mRegistrations = new ArrayList<>();
    private Object mRoot;

    private FirebaseDatabase(Object application) {
        mApplication = application;
        String seed = System.getProperty("harmonia.seed");
        if (seed != null && new File(seed).exists()) {
            try {
                String json = new String(Files.readAllBytes(new File(seed).toPath()), StandardCharsets.UTF_8);
                mRoot = DatabaseReference.toTree(fromJson(new JSONObject(json)));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Cannot read seed file " + seed, e);
            }
        }
    }

    /** One database per application: Robolectric makes a new Application for every test. */
    public static synchronized FirebaseDatabase getInstance() {
        Object application;
        try {
            application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new FirebaseDatabase(application);
        }
        return sInstance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    Object get(String path) {
        return get(mRoot, path);
    }

    /** Writes tree values by path, then posts the listeners whose value changed, then completes. */
    Task<Void> write(Map<String, Object> values) {
        // Listeners hear a write LATENCY_MS later, as the Task completes, where Firebase raises
        // local events before the server confirms the write.
        Object old = mRoot;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            mRoot = with(mRoot, segments(entry.getKey()), 0, entry.getValue());
        }
        for (Registration registration : new ArrayList<>(mRegistrations)) {
            Object value = get(mRoot, registration.path);
            if (!Objects.equals(get(old, registration.path), value)) {
                deliver(registration, value);
            }
        }
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        mHandler.postDelayed(() -> source.setResult(null), LATENCY_MS);
        return source.getTask();
    }

    void addListener(String path, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(path, listener, once);
        mRegistrations.add(registration);
        deliver(registration, get(path));
    }

    /** Stops the listener's registrations at the path, with their answers not yet delivered. */
    void removeListener(String path, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(mRegistrations)) {
            if (registration.path.equals(path) && registration.listener == listener) {
                mRegistrations.remove(registration);
            }
        }
    }

    /**
     * Only onDataChange is ever called here; Firebase calls onCancelled when a read is denied.
     */
    private void deliver(final Registration registration, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(this, registration.path), value);
        mHandler.postDelayed(() -> {
            if (mRegistrations.contains(registration)) {
                if (registration.once) {
                    mRegistrations.remove(registration);
                }
                registration.listener.onDataChange(snapshot);
            }
        }, LATENCY_MS);
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private static Object get(Object node, String path) {
        for (String segment : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    /** A copy of node with value at the given segments; maps along the path are copied, never changed. */
    private static Object with(Object node, String[] segments, int index, Object value) {
        if (index == segments.length) {
            return value;
        }
        Map<String, Object> copy = new HashMap<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) entry.getKey(), entry.getValue());
            }
        }
        Object child = with(copy.get(segments[index]), segments, index + 1, value);
        if (child == null) {
            copy.remove(segments[index]);
        } else {
            copy.put(segments[index], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    private static class Registration {
        final String path;
        final ValueEventListener listener;
        final boolean once;

        Registration(String path, ValueEventListener listener, boolean once) {
            this.path = path;
            this.listener = listener;
            this.once = once;
        }
    }
}
