// Stand-in for Capacitor (the plugin host): one call from the page, with its options, answered
// through the bridge by resolve or reject.
package com.getcapacitor;

import org.json.JSONObject;

public class PluginCall {
    private final Bridge bridge;
    private final String pluginId;
    private final String methodName;
    private final String callbackId;
    private final JSObject data;

    PluginCall(Bridge bridge, String pluginId, String methodName, String callbackId, JSObject data) {
        this.bridge = bridge;
        this.pluginId = pluginId;
        this.methodName = methodName;
        this.callbackId = callbackId;
        this.data = data;
    }

    public String getString(String name) {
        return getString(name, null);
    }

    public String getString(String name, String defaultValue) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    /** A number from the page, cut to a whole number; anything else gives the default. */
    public Integer getInt(String name, Integer defaultValue) {
        // Capacitor's getInt gives the default for a number that is not an Integer, such as 3.5;
        // this stub gives 3.
        Object value = data.opt(name);
        return value instanceof Number ? (Integer) ((Number) value).intValue() : defaultValue;
    }

    public Boolean getBoolean(String name) {
        return getBoolean(name, null);
    }

    public Boolean getBoolean(String name, Boolean defaultValue) {
        Object value = data.opt(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject result) {
        bridge.sendResponse(this, result, null);
    }

    public void reject(String message) {
        reject(message, null, (JSObject) null);
    }

    public void reject(String message, String code) {
        reject(message, code, (JSObject) null);
    }

    /**
     * The exception is ignored here, whereas Capacitor's call also logs it.
     */
    public void reject(String message, String code, Exception exception) {
        reject(message, code, (JSObject) null);
    }

    public void reject(String message, String code, JSObject data) {
        JSObject error = new JSObject();
        error.put("message", message);
        if (code != null) error.put("code", code);
        if (data != null) error.put("data", data);
        bridge.sendResponse(this, null, error);
    }

    JSONObject header() {
        JSObject header = new JSObject();
        header.put("callbackId", callbackId);
        header.put("pluginId", pluginId);
        header.put("methodName", methodName);
        return header;
    }
}
