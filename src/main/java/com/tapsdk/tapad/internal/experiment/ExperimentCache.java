/*
 * Keeps experiment values in an in-memory map backed by a persistent ExperimentStore named
 * EXPERIMENT_NAME. Reads check the map first, fall through to the store on a miss and cache what
 * they find; writes go to both layers. One instance is built lazily through the holder class. If
 * TapAdSdk2.context is null at that moment, store stays null and later calls use only the map.
 * Only Integer, String and Long values are read from or written to the store.
 */
package com.tapsdk.tapad.internal.experiment;

import com.tapsdk.tapad.TapAdSdk2;
import com.tapsdk.tapad.internal.storage.ExperimentStore;

import java.util.concurrent.ConcurrentHashMap;

public class ExperimentCache {
    private static final String EXPERIMENT_NAME = "AdExperiment";

    /**
     * Initializes the shared store before asking for the named one; with no context it returns
     * early and leaves store null.
     */
    private ExperimentCache() {
        if (TapAdSdk2.context == null) {
            return;
        }
        if (!ExperimentStore.isInitialized()) {
            ExperimentStore.initialize(TapAdSdk2.context);
        }
        store = ExperimentStore.getStore(EXPERIMENT_NAME);
    }

    /**
     * Construction waits until getInstance first touches this holder, and class initialization
     * makes it happen once.
     */
    static class InstanceHolder {
        static ExperimentCache INSTANCE = new ExperimentCache();
    }

    public static ExperimentCache getInstance() {
        return InstanceHolder.INSTANCE;
    }


    ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<>();
    ExperimentStore store;

    /**
     * A map hit is returned directly. On a miss, a stored value is read with the matching typed
     * getter and cached, so later reads skip the store. def comes back when context is null, the
     * key is in neither layer, clazz is not Integer, String or Long, or the store throws. Example:
     * with "k" stored as 5, get("k", Long.class, 0L) returns 5L and caches it.
     */
    public <T> T get(String key, Class<T> clazz, T def) {
        if (TapAdSdk2.context == null) {
            return def;
        }
        if (cache.containsKey(key)) {
            return clazz.cast(cache.get(key));
        } else if (store != null) {
            try {
                if (store.contains(key)) {
                    Object value;
                    if (Integer.class.equals(clazz)) {
                        assert def instanceof Integer;
                        value = store.getInt(key, (Integer) def);
                        cache.put(key, value);
                        return clazz.cast(value);
                    } else if (String.class.equals(clazz)) {
                        assert def instanceof String;
                        value = store.getString(key, String.valueOf(def));
                        cache.put(key, value);
                        return clazz.cast(value);
                    } else if (Long.class.equals(clazz)) {
                        assert def instanceof Long;
                        value = store.getLong(key, (Long) def);
                        cache.put(key, value);
                        return clazz.cast(value);
                    } else {
                        return def;
                    }
                }
            } catch (Throwable e) {

            }
        }
        return def;
    }

    /**
     * Both layers are emptied, so later get calls return their defaults until values are put
     * again.
     */
    public void clear() {
        cache.clear();
        if (store != null) {
            store.clear();
        }
    }

    public <T> void put(String key, T value) {
        if (TapAdSdk2.context == null || key == null || key.length() == 0) {
            return;
        }
        // The map is written before the store, so the value stays readable in this process even
        // when its type is not persisted or the store write fails.
        cache.put(key, value);
        try {
            if (store != null) {
                Class<?> clz = value.getClass();
                if (clz.equals(Integer.class)) {
                    assert value instanceof Integer;
                    store.putInt(key, (Integer) value);
                } else if (clz.equals(String.class)) {
                    assert value instanceof String;
                    store.putString(key, (String) value);
                } else if (clz.equals(Long.class)) {
                    assert value instanceof Long;
                    store.putLong(key, (Long) value);
                }
            }
        } catch (NullPointerException e) {
            // 可能会拿不到中转对象，则直接略过
        }
    }
}
