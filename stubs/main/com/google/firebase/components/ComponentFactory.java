/*
 * Stand-in for part of the Firebase runtime, which this SDK does not ship; only the members that
 * com.google.firebase.l.g and its callers use.
 */
package com.google.firebase.components;

/** Builds a component from the container that holds its dependencies. */
public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
