package com.zenrovia.mpos.sdk.di;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's registry of shared objects, one per type. Modules fill it (load); an object is found
 * by the type it was registered under: its own class, or the type given to add.
 */
public class Injector {

    private static final Map<Class<?>, Object> objects = new HashMap<Class<?>, Object>();

    private Injector() {
    }

    /** Instantiates the module and lets it register its objects. */
    public static void load(Class<? extends Module> module) {
        try {
            module.newInstance().load();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot load module " + module.getName(), e);
        }
    }

    /** Registers an object under its own class. */
    public static void add(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Cannot register null");
        }
        add(object, object.getClass());
    }

    /** Registers an object under the given type, replacing what was there. */
    public static void add(Object object, Class type) {
        if (object == null || type == null) {
            throw new IllegalArgumentException("Cannot register null");
        }
        synchronized (objects) {
            objects.put(type, object);
        }
    }

    /**
     * Gets the object registered under a type.
     *
     * @throws IllegalStateException when none is registered
     */
    public static <T> T get(Class<T> type) {
        T object = getOrNull(type);
        if (object == null) {
            throw new IllegalStateException("Nothing registered for " + type.getName());
        }
        return object;
    }

    /** Gets the object registered under a type, or null. */
    @SuppressWarnings("unchecked")
    public static <T> T getOrNull(Class<T> type) {
        synchronized (objects) {
            return (T) objects.get(type);
        }
    }

    public static void remove(Class type) {
        synchronized (objects) {
            objects.remove(type);
        }
    }

    public static void clear() {
        synchronized (objects) {
            objects.clear();
        }
    }
}
