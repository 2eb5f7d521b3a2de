// Stand-in for the Firebase Realtime Database: a path in the in-memory tree.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.join(path, pathString));
    }

    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Returns nothing here, unlike Firebase, whose setValue gives a Task that completes when the
     * write is done.
     */
    public void setValue(Object value) {
        Map<String, Object> update = new LinkedHashMap<>();
        update.put(path, value);
        database.write(update);
    }

    public void updateChildren(Map<String, Object> update) {
        Map<String, Object> paths = new LinkedHashMap<>();
        update.forEach((key, value) -> paths.put(FirebaseDatabase.join(path, key), value));
        database.write(paths);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, false);
    }
}
