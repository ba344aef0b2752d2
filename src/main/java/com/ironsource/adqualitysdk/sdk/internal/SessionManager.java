/*
 * Coordinates a set of Trackers built from a repository's descriptors and fans events out to them.
 * loadTasks must run first: it applies any stored Session, registers the settings with storage,
 * creates one Tracker per descriptor that is not disabled and, when settings are enabled, records
 * each tracker in storage keyed by its node key. dispatchEvent and stop work on a snapshot of the
 * tracker list taken under this object's lock, so trackers run their callbacks without holding it.
 */
package com.ironsource.adqualitysdk.sdk.internal;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

public final class SessionManager {
private Context appContext;
private Reporter reporter;
private Settings settings;
private List<Tracker> tasks;
private Dispatcher dispatcher;
private ConfigRepository store;
/**
 * current session config
 */
private Session config;

public SessionManager(Context context, ConfigRepository repo,
                      Reporter reporter, Dispatcher dispatcher, Settings settings) {
    this.store = repo;
    this.reporter = reporter;
    this.dispatcher = dispatcher;
    this.settings = settings;
    this.appContext = context.getApplicationContext();
    this.tasks = new ArrayList<Tracker>();
}

/**
 * Stops session tracking. Unregisters all Trackers
 */
public final void stop() {
    // Trackers are stopped on the calling thread but removed later on the main thread; only this
    // snapshot is removed, so trackers added in between stay in the list.
    final List<Tracker> stopped = copyTasks();
    for (final Tracker task : stopped) {
        task.stop();
    }
    ThreadHelper.runOnMainThread(new Callback() {
        @Override
        public final void run() {
            synchronized (SessionManager.this) {
                tasks.removeAll(stopped);
            }
        }
    });
}

/**
 * Applies the stored session, if any, and creates a tracker for every descriptor that is not disabled
 */
public final void loadTasks() {
    Session session = store.getSession();
    if (session != null) {
        // The stored session becomes the current config whether or not settings are enabled; only
        // the global application below depends on the enabled flag.
        applyConfig(session);
        if (settings.isEnabled()) {
            SessionUtils.applySession(session);
        }
    }
    store.getStorage().register(decodeString("",
            ExpandableListView.getPackedPositionType(0L) + 42061).intern(), settings);
    for (String key : store.getDescriptors().keySet()) {
        final Descriptor descriptor = store.getDescriptors().get(key);
        if (descriptor.isDisabled()) {
            continue;
        }
        // Each tracker receives the descriptor together with its whole ancestor chain.
        ResultNode chain = buildChain(descriptor);
        addTask(new Tracker(this, dispatcher, settings, chain, store.getStorage()));
    }
    registerTasks(store, settings);
}

/**
 * Builds a linked chain from the descriptor up through its ancestors by looking up each parent
 * key; for example, A whose parent key names B, whose own parent key matches no descriptor, yields
 * ResultNode(A, ResultNode(B, null)).
 */
private ResultNode buildChain(Descriptor head) {
    if (head == null) return null;
    Descriptor parent = store.getDescriptors().get(head.getParentKey());
    return new ResultNode(head, buildChain(parent));
}

public final String getAppKey() {
    return store.getAppKey();
}

public final String getUserId() {
    return store.getUserId();
}

public final String getPlacement() {
    return store.getPlacement();
}

public final String getPackageName() {
    return settings.getPackageName();
}

public final String getVersion() {
    return settings.getVersion();
}

public final String getSpecialValue() {
    String packageName = getPackageName();
    // Returns null for an empty package name or one equal to either of two decoded constants;
    // otherwise the package name is looked up in the repository.
    return TextUtils.isEmpty(packageName)
            || decodeString("",
            1087 - (ViewConfiguration.getScrollDefaultDelay() >> 16)).intern().equals(packageName)
            || decodeString("",
            KeyEvent.getDeadChar(0, 0) + 20593).intern().equals(packageName)
            ? null : store.lookupValue(getPackageName());
}

public final String getVersionName() {
    return store.getVersionName();
}

public final String getDeviceId() {
    return store.getDeviceId();
}

public final void dispatchEvent(String name, List<Object> data) {
    for (Tracker tracker : copyTasks()) {
        tracker.onEvent(name, data);
    }
}

public final Context getContext() {
    return appContext;
}

private synchronized void addTask(Tracker tracker) {
    tasks.add(tracker);
}

private void applyConfig(Session config) {
    setConfig(config);
}

protected final synchronized Session getConfig() {
    return config;
}

public final Reporter getReporter() {
    return reporter;
}

private synchronized List<Tracker> copyTasks() {
    // Returns a copy so callers can iterate outside the lock, and a concurrent add or remove
    // cannot disturb their loop.
    return tasks == null ? new ArrayList<Tracker>() : new ArrayList<Tracker>(tasks);
}

private synchronized void setConfig(Session config) {
    // A null session is ignored, so the previously set config is kept.
    if (config == null) {
        return;
    }
    this.config = config;
}

private synchronized void registerTasks(ConfigRepository registry, Settings settings) {
    if (!settings.isEnabled()) {
        return;
    }
    for (Tracker task : copyTasks()) {
        // Records are keyed by node key, so when two trackers share a key only the later one stays
        // in the map.
        registry.getStorage().getRecords().put(task.getNode().getKey(), task);
    }
}

public final synchronized boolean isEnabled() {
    return settings.isEnabled();
}

//region encode
private static long xorKey = -7875735974430850893L;

private static String decodeString(String encoded, int key) {
    char[] encodedChars = encoded != null ? encoded.toCharArray() : null;
    // The StateHolder fields are shared static state, so the whole loop runs under its lock; each
    // char is XORed with its index times key and with the low 16 bits of xorKey.
    synchronized (StateHolder.lock) {
        StateHolder.key = key;
        char[] outArray = new char[encodedChars.length];
        for (StateHolder.index = 0; StateHolder.index < encodedChars.length; StateHolder.index++) {
            outArray[StateHolder.index] = (char) (encodedChars[StateHolder.index]
                    ^ (StateHolder.index * StateHolder.key)
                    ^ xorKey);
        }
        return new String(outArray);
    }
}
//endregion
}
