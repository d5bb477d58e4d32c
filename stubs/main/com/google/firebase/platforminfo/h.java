/*
 * Stand-in for part of the Firebase runtime, which this SDK does not ship; only the members that
 * com.google.firebase.l.g and its callers use.
 */
package com.google.firebase.platforminfo;

/** Platform information: a() is the user agent. */
public interface h {
    String a();
}
