package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Realtime Database. There is no database server here: values are kept in
 * memory for the life of the process, one per path.
 */
public final class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** The stored values by path ("users/a,b,c"). */
    public final Map<String, Object> values = new HashMap<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
