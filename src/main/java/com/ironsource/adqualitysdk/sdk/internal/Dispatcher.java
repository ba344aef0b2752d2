package com.ironsource.adqualitysdk.sdk.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the events that trackers hand it, in order, for the SDK to send
 */
public final class Dispatcher {
private final List<Event> events = new ArrayList<Event>();

/**
 * Synchronized so concurrent trackers append without losing events. Order is the order of the
 * calls.
 */
public final synchronized void dispatch(String key, Session session, String name, List<Object> data) {
    events.add(new Event(key, session, name, data));
}

public final synchronized List<Event> getEvents() {
    // Returns a snapshot copy, so callers can iterate while dispatch keeps adding. The Event
    // objects themselves are shared.
    return new ArrayList<Event>(events);
}

/**
 * One event of a tracked node
 */
public static final class Event {
    public final String key;
    public final Session session;
    public final String name;
    public final List<Object> data;

    Event(String key, Session session, String name, List<Object> data) {
        this.key = key;
        this.session = session;
        this.name = name;
        this.data = data;
    }

    @Override
    public final String toString() {
        return key + " " + name + " " + data + " (session " + session + ")";
    }
}
}
