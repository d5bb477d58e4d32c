/*
 * Stand-in for part of the Firebase runtime, which this SDK does not ship; only the members that
 * com.google.firebase.l.g and its callers use.
 */
package com.google.firebase.inject;

/** Gives an instance when asked. */
public interface Provider<T> {
    T get();
}
