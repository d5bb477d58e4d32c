/*
 * Stand-in for part of the Firebase runtime, which this SDK does not ship; only the members that
 * com.google.firebase.l.g and its callers use.
 */
package com.google.firebase;

/** An app instance; its persistence key keeps its stored data apart from other apps'. */
public class FirebaseApp {
    private final String persistenceKey;

    public FirebaseApp(String persistenceKey) {
        this.persistenceKey = persistenceKey;
    }

    public String getPersistenceKey() {
        return persistenceKey;
    }
}
