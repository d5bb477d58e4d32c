/*
 * Stand-in for part of the Firebase runtime, which this SDK does not ship; only the members that
 * com.google.firebase.l.g and its callers use.
 */
package com.google.firebase.components;

/** A dependency of a component: a required instance, a set, or a provider. */
public class u {
    final Class<?> type;
    final boolean required;

    private u(Class<?> type, boolean required) {
        this.type = type;
        this.required = required;
    }

    /** A required instance. */
    public static u i(Class<?> type) {
        return new u(type, true);
    }

    /** A provider, which may give null. */
    public static u j(Class<?> type) {
        return new u(type, false);
    }

    /** The set of every instance registered under the type, possibly empty. */
    public static u k(Class<?> type) {
        return new u(type, false);
    }
}
