// Stand-in for the Firebase Realtime Database, whose server can't be had here:
// one JSON tree kept in memory for the life of the process. Listeners are
// called on the main thread, as the hosted service calls them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final ObjectMapper mapper = new ObjectMapper();
    private final ObjectNode root = mapper.createObjectNode();
    private final List<Map.Entry<String, ValueEventListener>> listeners = new ArrayList<>();
    private long pushCount;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    static String join(String parent, String child) {
        StringBuilder path = new StringBuilder(parent);
        for (String key : child.split("/")) {
            if (!key.isEmpty()) {
                path.append(path.length() == 0 ? "" : "/").append(key);
            }
        }
        return path.toString();
    }

    /**
     * Counter keys in this stub, a dash and 19 digits; Firebase push keys mix the time with random
     * characters.
     */
    synchronized String nextPushKey() {
        return String.format("-%019d", ++pushCount);
    }

    synchronized void listen(String path, ValueEventListener listener, boolean keep) {
        if (keep) {
            listeners.add(new SimpleEntry<>(path, listener));
        }
        deliver(path, listener);
    }

    synchronized void unlisten(ValueEventListener listener) {
        listeners.removeIf(entry -> entry.getValue() == listener);
    }

    synchronized void write(Map<String, Object> values) {
        values.forEach((path, value) -> {
            int slash = path.lastIndexOf('/');
            ObjectNode parent = root;
            for (String key : path.substring(0, Math.max(slash, 0)).split("/")) {
                if (!key.isEmpty()) {
                    parent = parent.get(key) instanceof ObjectNode ? (ObjectNode) parent.get(key) : parent.putObject(key);
                }
            }
            if (value == null) {
                // Emptied parents stay as empty objects in this stub, unlike Firebase, which keeps
                // no empty nodes, so reads there give null.
                parent.remove(path.substring(slash + 1));
            } else {
                parent.set(path.substring(slash + 1), mapper.valueToTree(value));
            }
        });
        for (Map.Entry<String, ValueEventListener> listener : listeners) {
            for (String path : values.keySet()) {
                if (overlaps(path, listener.getKey())) {
                    deliver(listener.getKey(), listener.getValue());
                    break;
                }
            }
        }
    }

    private static boolean overlaps(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    private void deliver(String path, ValueEventListener listener) {
        JsonNode node = root;
        for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node.path(key);
        }
        DataSnapshot snapshot = new DataSnapshot(mapper, node.deepCopy());
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
