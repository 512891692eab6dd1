// Stand-in for Capacitor (the plugin host): the base of every plugin. It reaches the activity and
// WebView through the bridge, keeps the page's event listeners, and gets the activity's lifecycle.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Plugin {
    private Bridge bridge;
    private final Map<String, List<PluginCall>> listeners = new HashMap<>();
    /** Events sent with retain while nobody listened, delivered to the first listener. */
    private final Map<String, List<JSObject>> retained = new HashMap<>();

    void setBridge(Bridge bridge) {
        this.bridge = bridge;
    }

    public Bridge getBridge() {
        return bridge;
    }

    public Context getContext() {
        return bridge.getActivity();
    }

    public Activity getActivity() {
        return bridge.getActivity();
    }

    /** Called once, after every plugin of the activity has been created. */
    public void load() {}

    protected void handleOnResume() {}

    protected void handleOnNewIntent(Intent intent) {}

    protected void handleOnDestroy() {}

    /** The page listens for eventName: every later event answers this call again. */
    @PluginMethod
    public void addListener(PluginCall call) {
        List<JSObject> events;
        synchronized (this) {
            String eventName = call.getString("eventName");
            listeners.computeIfAbsent(eventName, key -> new ArrayList<>()).add(call);
            events = retained.remove(eventName);
        }
        if (events != null) for (JSObject data : events) call.resolve(data);
    }

    protected void notifyListeners(String eventName, JSObject data) {
        notifyListeners(eventName, data, false);
    }

    protected void notifyListeners(String eventName, JSObject data, boolean retainUntilConsumed) {
        List<PluginCall> calls;
        synchronized (this) {
            calls = listeners.containsKey(eventName) ? new ArrayList<>(listeners.get(eventName)) : null;
            if (calls == null && retainUntilConsumed) {
                retained.computeIfAbsent(eventName, key -> new ArrayList<>()).add(data);
            }
        }
        if (calls != null) for (PluginCall call : calls) call.resolve(data);
    }
}
