/*
 * Stand-in for part of the Firebase runtime, which this SDK does not ship; only the members that
 * com.google.firebase.l.g and its callers use.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The instances that components are built from, registered by type. */
public class ComponentContainer {
    private final Map<Class<?>, List<Object>> instances = new LinkedHashMap<>();

    public <T> ComponentContainer put(Class<T> type, T instance) {
        instances.computeIfAbsent(type, key -> new ArrayList<>()).add(instance);
        return this;
    }

    boolean has(Class<?> type) {
        return instances.containsKey(type);
    }

    /** The instance registered under the type, or null. */
    public <T> T a(Class<T> type) {
        List<Object> list = instances.get(type);
        return null == list ? null : type.cast(list.get(0));
    }

    /** Every instance registered under the type. */
    public <T> Set<T> b(Class<T> type) {
        Set<T> set = new HashSet<>();
        for (Object instance : instances.getOrDefault(type, new ArrayList<>())) set.add(type.cast(instance));
        return set;
    }

    /** A provider of the instance registered under the type. */
    public <T> Provider<T> c(Class<T> type) {
        return () -> a(type);
    }
}
