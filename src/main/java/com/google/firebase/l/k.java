package com.google.firebase.l;

/**
 * The heartbeat controller, registered beside j.
 */
public interface k {
}
