package com.tencent.ysdk.stub;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics SDK that carries the SDK's events (it is not rebuilt here). It keeps
 * each event it is handed, with the strategy in force (sandbox or normal), and writes it as one
 * log line.
 */
public final class BeaconStub {
    private static final String TAG = "YSDK_Beacon";
    private static final List<Event> sEvents = new ArrayList<>();
    private static volatile boolean sSandbox;

    public static final class Event {
        public final String name;
        public final Map<String, String> params;
        public final boolean sandbox;
        public final boolean realTime;

        Event(String name, Map<String, String> params, boolean sandbox, boolean realTime) {
            this.name = name;
            this.params = params;
            this.sandbox = sandbox;
            this.realTime = realTime;
        }
    }

    public static void setSandbox(boolean sandbox) {
        sSandbox = sandbox;
    }

    public static synchronized boolean report(String name, Map<String, String> params, boolean realTime) {
        Event event = new Event(name, new HashMap<>(params), sSandbox, realTime);
        sEvents.add(event);
        Log.d(TAG, "event " + name + " strategy=" + (event.sandbox ? "sandbox" : "normal")
                + " realTime=" + realTime + " " + event.params);
        return true;
    }

    public static synchronized List<Event> events() {
        return new ArrayList<>(sEvents);
    }

    public static synchronized void clear() {
        sEvents.clear();
    }
}
