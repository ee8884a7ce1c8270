/*
 * Keeps a process-wide static map from event names to callbacks. register adds a callback once per
 * name, judged by identity, and unregister removes it. post calls each alive callback with an
 * optional EventHandle and hands every returned handle to an optional post callback. The postUi
 * variants move each delivery to the UI thread when called from another thread, while plain post
 * runs callbacks on the caller's thread.
 */
package com.zenreren.ai.test.base.base;

import androidx.collection.ArrayMap;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.Util;

import java.util.ArrayList;

public class EventBus {
    /**
     * A name's list stays in the map after unregister empties it; only clear removes keys.
     */
    private static final ArrayMap<String, ArrayList<OnEventHandleCallback>> TARGET = new ArrayMap<>();

    public interface OnEventHandleCallback {
        //是否需要执行这个事件
        boolean isEventAlive();

        EventHandle onEventHandle(EventHandle parameter);
    }

    public interface OnEventPostCallback {
        void onEventPost(EventHandle result);
    }

    public static void register(String eventName, OnEventHandleCallback callback) {
        ArrayList<OnEventHandleCallback> callbackList = TARGET.get(eventName);
        if (callbackList == null) {
            callbackList = new ArrayList<>();
            TARGET.put(eventName, callbackList);
        }
        //如果在eventName的回调列表中已有同一个引用，那就不再重复加入列表中
        boolean containsTheSameReference = false;
        if (!callbackList.isEmpty()) {
            for (OnEventHandleCallback c : callbackList) {
                if (c == callback) {
                    containsTheSameReference = true;
                    break;
                }
            }
        }
        if (!containsTheSameReference) callbackList.add(callback);
    }

    public static void unregister(String eventName, OnEventHandleCallback callback) {
        ArrayList<OnEventHandleCallback> callbackList = TARGET.get(eventName);
        // ArrayList.remove matches with equals and removes only the first match. Register's
        // identity check keeps at most one copy of the same reference.
        if (callbackList != null && !callbackList.isEmpty()) {
            // A post already in progress iterates over a copy of the list and is not affected
            // by this removal.
            callbackList.remove(callback);
        }
    }

    public static void clear() {
        for (String eventName : TARGET.keySet()) {
            ArrayList<OnEventHandleCallback> callbackList = TARGET.get(eventName);
            callbackList.clear();
        }
        // Every registration for every name is dropped, including lists some caller still
        // references.
        TARGET.clear();
    }

    public static void post(String eventName) {
        post(eventName, null, null, false);
    }

    public static void post(String eventName, EventHandle parameter) {
        post(eventName, parameter, null, false);
    }

    public static void post(String eventName, EventHandle parameter, OnEventPostCallback eventPostCallback) {
        post(eventName, parameter, eventPostCallback, false);
    }

    public static void postUi(String eventName) {
        post(eventName, null, null, true);
    }

    public static void postUi(String eventName, EventHandle parameter) {
        post(eventName, parameter, null, true);
    }

    public static void postUi(String eventName, EventHandle parameter, OnEventPostCallback eventPostCallback) {
        post(eventName, parameter, eventPostCallback, true);
    }

    private static void post(String eventName, EventHandle parameter, OnEventPostCallback eventPostCallback, boolean postUi) {
        ArrayList<OnEventHandleCallback> callbackList = TARGET.get(eventName);
        // An unknown name or an empty list does nothing, and the post callback is never called.
        if (callbackList != null && !callbackList.isEmpty()) {
            for (final OnEventHandleCallback callback : new ArrayList<>(callbackList)) {
                // isEventAlive is checked on the posting thread before any UI-thread queuing, not
                // again when the queued runnable runs.
                if (!callback.isEventAlive()) continue;

                // Called on the main thread, postUi runs synchronously. Called from another
                // thread, each callback is queued separately, so post returns before any handler
                // runs.
                if (postUi && !Util.isMainThread()) {
                    Global.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventHandle e = callback.onEventHandle(parameter);
                            if (eventPostCallback != null) eventPostCallback.onEventPost(e);
                        }
                    });
                } else {
                    // The post callback fires once per alive handler. For example, three alive
                    // handlers give three onEventPost calls, each with that handler's returned
                    // handle.
                    EventHandle e = callback.onEventHandle(parameter);
                    if (eventPostCallback != null) eventPostCallback.onEventPost(e);
                }
            }
        }
    }

    /**
     * The same parameter instance goes to every handler in turn, so a change to its public fields
     * is seen by the handlers after it.
     */
    public static class EventHandle {
        public String event;
        public Object extra;

        public EventHandle(String event) {
            this.event = event;
        }

        public EventHandle(String event, Object extra) {
            this.event = event;
            this.extra = extra;
        }
    }
}
