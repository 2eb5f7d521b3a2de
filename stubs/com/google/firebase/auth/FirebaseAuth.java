// Stand-in for Firebase Authentication, a sign-in service that is not rebuilt
// here: accounts are kept in memory for the life of the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (users.containsKey(email)) {
            // Fails with a plain Exception in this stub, unlike Firebase Authentication, which
            // gives typed ones such as FirebaseAuthUserCollisionException.
            return failed("The email address is already in use by another account.");
        }
        if (password.length() < 6) {
            return failed("The given password is invalid. [ Password should be at least 6 characters ]");
        }
        users.put(email, new FirebaseUser(UUID.randomUUID().toString(), email));
        passwords.put(email, password);
        return signInWithEmailAndPassword(email, password);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!users.containsKey(email) || !passwords.get(email).equals(password)) {
            return failed("The email address or the password is wrong.");
        }
        FirebaseUser user = users.get(email);
        setCurrentUser(user);
        // The returned task has already finished in this stub; Firebase Authentication completes
        // it once the server answers.
        return new Task<>(() -> user, null);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        setCurrentUser(null);
    }

    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            listener.onAuthStateChanged(this);
        }
    }

    private static Task<AuthResult> failed(String message) {
        return new Task<>(null, new Exception(message));
    }
}
