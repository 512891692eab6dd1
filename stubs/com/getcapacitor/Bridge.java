// Stand-in for Capacitor (the plugin host): owns the WebView and the plugins. A page's call comes in
// through the "androidBridge" JavaScript interface and runs the plugin's @PluginMethod of that name;
// answers and events go back to the page as window.Capacitor.fromNative({...}).
package com.getcapacitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Bridge {
    private final Activity activity;
    private final WebView webView;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    Bridge(Activity activity, List<Class<? extends Plugin>> pluginClasses) {
        this.activity = activity;
        // Capacitor loads the app's web content into its WebView; this stub loads no page, so the
        // WebView stays blank until something else loads one.
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "androidBridge");
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            String name = pluginClass.getAnnotation(CapacitorPlugin.class).name();
            try {
                Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
                plugin.setBridge(this);
                plugins.put(name, plugin);
            } catch (ReflectiveOperationException error) {
                throw new IllegalStateException("Cannot create plugin " + name, error);
            }
            Log.i("Capacitor", "Registering plugin " + name);
        }
        for (Plugin plugin : plugins.values()) plugin.load();
    }

    public WebView getWebView() {
        return webView;
    }

    Activity getActivity() {
        return activity;
    }

    /** The page's call: {"pluginId", "methodName", "options", "callbackId"}, run on this thread. */
    @JavascriptInterface
    public void postMessage(String message) throws Exception {
        JSONObject json = new JSONObject(message);
        String pluginId = json.getString("pluginId");
        String methodName = json.getString("methodName");
        JSONObject options = json.optJSONObject("options");
        PluginCall call = new PluginCall(this, pluginId, methodName, json.getString("callbackId"),
            new JSObject(options == null ? "{}" : options.toString()));
        Plugin plugin = plugins.get(pluginId);
        Method method = null;
        if (plugin != null) {
            for (Method candidate : plugin.getClass().getMethods()) {
                if (candidate.getName().equals(methodName) && candidate.isAnnotationPresent(PluginMethod.class)) method = candidate;
            }
        }
        if (method == null) {
            call.reject((plugin == null ? "Plugin not registered: " : "No such method: ") + pluginId + "." + methodName, "UNIMPLEMENTED");
            return;
        }
        try {
            // Capacitor runs plugin methods on its own plugin thread; this stub invokes them on
            // the thread that called the JavaScript interface.
            method.invoke(plugin, call);
        } catch (InvocationTargetException error) {
            Log.e("Capacitor", "Plugin method failed", error.getCause());
            call.reject(String.valueOf(error.getCause().getMessage()));
        }
    }

    /** Sends a call's answer (result, or error when result is null) to the page on the main thread. */
    void sendResponse(PluginCall call, JSObject result, JSObject error) {
        JSONObject response = call.header();
        try {
            response.put("success", result != null);
            response.put(result != null ? "data" : "error", result != null ? result : error);
        } catch (Exception impossible) {
            throw new IllegalStateException(impossible);
        }
        String script = "window.Capacitor.fromNative(" + response + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) webView.evaluateJavascript(script, null);
        else main.post(() -> webView.evaluateJavascript(script, null));
    }

    void onResume() {
        for (Plugin plugin : plugins.values()) plugin.handleOnResume();
    }

    void onNewIntent(Intent intent) {
        for (Plugin plugin : plugins.values()) plugin.handleOnNewIntent(intent);
    }

    void onDestroy() {
        for (Plugin plugin : plugins.values()) plugin.handleOnDestroy();
    }
}
