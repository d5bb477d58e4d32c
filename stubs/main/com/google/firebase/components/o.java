/*
 * Stand-in for part of the Firebase runtime, which this SDK does not ship; only the members that
 * com.google.firebase.l.g and its callers use.
 */
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.List;

/** A component: the types it is registered under, its dependencies and its factory. */
public class o<T> {
    private final List<u> dependencies;
    private final ComponentFactory<T> factory;

    private o(List<u> dependencies, ComponentFactory<T> factory) {
        this.dependencies = dependencies;
        this.factory = factory;
    }

    @SafeVarargs
    public static <T> b_2<T> b(Class<T> type, Class<? super T>... interfaces) {
        return new b_2<>();
    }

    /** Builds the component; a required dependency that the container lacks is an error. */
    public T create(ComponentContainer container) {
        for (u dependency : dependencies) {
            if (dependency.required && !container.has(dependency.type)) {
                throw new IllegalStateException("missing dependency " + dependency.type.getName());
            }
        }
        return factory.create(container);
    }

    public static class b_2<T> {
        private final List<u> dependencies = new ArrayList<>();
        private ComponentFactory<T> factory;

        public b_2<T> b(u dependency) {
            dependencies.add(dependency);
            return this;
        }

        public b_2<T> e(ComponentFactory<T> factory) {
            this.factory = factory;
            return this;
        }

        public o<T> c() {
            return new o<>(dependencies, factory);
        }
    }
}
