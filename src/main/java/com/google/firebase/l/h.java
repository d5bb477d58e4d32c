package com.google.firebase.l;

/**
 * A source of heartbeats. Heartbeats are recorded only while at least one is registered.
 */
public interface h {
}
