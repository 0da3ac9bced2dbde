/*
 * Checks that ExperimentCache writes every put through to the AdExperiment store and reads values
 * back from there once its in-memory map is emptied. It also checks that get falls back to the
 * default while TapAdSdk2.context is null, and that clear empties both the map and the store.
 */
package com.tapsdk.tapad.internal.experiment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tapsdk.tapad.TapAdSdk2;
import com.tapsdk.tapad.internal.storage.ExperimentStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExperimentCacheTest {
    @Test
    public void valuesPutAreKeptInTheStoreUntilCleared() {
        TapAdSdk2.context = RuntimeEnvironment.getApplication();
        ExperimentCache cache = ExperimentCache.getInstance();
        cache.put("int", 7);
        cache.put("string", "seven");
        cache.put("long", 7L);

        ExperimentStore store = ExperimentStore.getStore("AdExperiment");
        assertEquals(7L, store.getLong("long", 0L));

        // As in a new process: memory is empty, the store answers.
        cache.cache.clear();
        assertEquals(Integer.valueOf(7), cache.get("int", Integer.class, 0));
        assertEquals("seven", cache.get("string", String.class, ""));
        assertEquals(Long.valueOf(7L), cache.get("long", Long.class, 0L));

        TapAdSdk2.context = null;
        // With no context, get returns the default even though the store still holds 7.
        assertEquals(Integer.valueOf(0), cache.get("int", Integer.class, 0));
        // Restored so that clear below can reach the store.
        TapAdSdk2.context = RuntimeEnvironment.getApplication();

        cache.clear();
        assertFalse(store.contains("int"));
        assertEquals(Integer.valueOf(0), cache.get("int", Integer.class, 0));
    }
}
