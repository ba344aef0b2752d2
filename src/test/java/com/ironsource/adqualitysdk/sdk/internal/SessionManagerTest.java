/*
 * Robolectric tests for SessionManager over a fixed configuration of three descriptors, checking
 * which become stored records, how an event fans out to them, what stop leaves behind, and the
 * lookup by package name. The helper builds each manager on the shared storage and dispatcher
 * fields so the tests can read what it wrote. dispatched flattens each recorded event into key,
 * name, data and session.
 */
package com.ironsource.adqualitysdk.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    private final Storage storage = new Storage();
    private final Dispatcher dispatcher = new Dispatcher();

    private SessionManager manager(boolean enabled, String packageName) {
        // A LinkedHashMap keeps insertion order. click names banner as its parent, and video, the
        // only descriptor with true as its last argument, is not among the records the first test
        // expects.
        Map<String, Descriptor> descriptors = new LinkedHashMap<>();
        descriptors.put("banner", new Descriptor("banner", null, false));
        descriptors.put("click", new Descriptor("click", "banner", false));
        descriptors.put("video", new Descriptor("video", null, true));
        ConfigRepository config = new ConfigRepository(new Session("session-1"), storage, descriptors, "app-key",
                "user-1", "menu", "0.2.0", "device-1", Collections.singletonMap("com.belnerel.fight", "special"));
        return new SessionManager(RuntimeEnvironment.getApplication(), config, new Reporter(), dispatcher,
                new Settings(enabled, packageName, "1.0"));
    }

    private List<String> dispatched() {
        List<String> lines = new ArrayList<>();
        for (Dispatcher.Event event : dispatcher.getEvents()) {
            lines.add(event.key + " " + event.name + " " + event.data + " " + event.session);
        }
        return lines;
    }

    @Test
    public void loadTasksTracksEnabledDescriptorsAndDispatchesTheirEvents() {
        SessionManager manager = manager(true, "com.belnerel.fight");
        manager.loadTasks();

        // Keys go through a TreeSet so the check does not depend on the storage map's order.
        assertEquals(Arrays.asList("banner", "click"), new ArrayList<>(new java.util.TreeSet<>(storage.getRecords().keySet())));
        ResultNode click = storage.getRecords().get("click").getNode();
        assertEquals("banner", click.getParentNode().getKey());
        assertNull(click.getParentNode().getParentNode());

        manager.dispatchEvent("impression", Arrays.<Object>asList("slot-1"));
        // One event per stored record, banner then click, each tagged with session-1 from the
        // config's Session.
        assertEquals(Arrays.asList("banner impression [slot-1] session-1", "click impression [slot-1] session-1"), dispatched());
    }

    @Test
    public void disabledSettingsRegisterAndDispatchNothing() {
        SessionManager manager = manager(false, "com.belnerel.fight");
        manager.loadTasks();
        manager.dispatchEvent("impression", Arrays.<Object>asList("slot-1"));

        assertTrue(storage.getRecords().isEmpty());
        assertTrue(dispatcher.getEvents().isEmpty());
    }

    @Test
    public void stoppedTrackersDispatchNothingAndAreGone() {
        SessionManager manager = manager(true, "com.belnerel.fight");
        manager.loadTasks();
        manager.stop();
        manager.dispatchEvent("impression", Arrays.<Object>asList("slot-1"));
        // Draining the main looper runs anything posted to it before the empty checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dispatcher.getEvents().isEmpty());
        assertTrue(storage.getRecords().isEmpty());
    }

    @Test
    public void specialValueIsLookedUpByPackageName() {
        assertEquals("special", manager(true, "com.belnerel.fight").getSpecialValue());
        // An empty package name matches no entry in the map, so the lookup gives null.
        assertNull(manager(true, "").getSpecialValue());
    }
}
