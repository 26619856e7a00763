// Stand-in for the crash-report client com.joshdholtz.sentry.Sentry and its server (not served
// here). Captured events wait in a cache until sendAllCachedCapturedEvents hands them to the
// stand-in server, whose received events a host can read.
package com.joshdholtz.sentry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Sentry {
    private static final List<String> sCachedEvents = new ArrayList<>();
    private static final List<String> sSentEvents = new ArrayList<>();

    private Sentry() {
    }

    public static synchronized void captureMessage(String message) {
        // Always cached, unlike the real client, which posts an event at once and caches it only
        // when sending fails.
        sCachedEvents.add(message);
    }

    /**
     * Sends every cached event and empties the cache.
     */
    public static synchronized void sendAllCachedCapturedEvents() {
        sSentEvents.addAll(sCachedEvents);
        sCachedEvents.clear();
    }

    public static synchronized List<String> getCachedCapturedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(sCachedEvents));
    }

    /**
     * The events the stand-in server received, in order.
     */
    public static synchronized List<String> getSentEvents() {
        return Collections.unmodifiableList(new ArrayList<>(sSentEvents));
    }
}
