// Stand-in for the Firebase Realtime Database: why a listener was cancelled.
// The in-memory store never cancels one.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public RuntimeException toException() {
        return new RuntimeException(message);
    }
}
