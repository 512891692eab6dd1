package com.jaltafen.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.getcapacitor.Bridge;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** The web page's side: starts MainActivity, calls plugins through the bridge as the page does, reads the answers. */
final class Page {
  /** The flavour's application id, as the build was given it. */
  static final String APP_ID = System.getProperty("app.id");
  static final boolean MAINLAND = "Aestratrix_apps.MyFridgo.com".equals(APP_ID);

  final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
  final MainActivity activity = controller.get();
  final WebView webView = activity.getBridge().getWebView();
  private final Bridge androidBridge = (Bridge) shadowOf(webView).getJavascriptInterface("androidBridge");
  private int nextId;

  /** Sends a call with options given as key, value, ...; returns its callback id. */
  String send(String plugin, String method, Object... options) throws Exception {
    JSONObject data = new JSONObject();
    for (int i = 0; i < options.length; i += 2) data.put((String) options[i], options[i + 1]);
    String id = "cb" + nextId++;
    JSONObject message = new JSONObject().put("pluginId", plugin).put("methodName", method).put("options", data).put("callbackId", id);
    androidBridge.postMessage(message.toString());
    return id;
  }

  /** Sends a call and waits for its answer. */
  JSONObject call(String plugin, String method, Object... options) throws Exception {
    return answer(send(plugin, method, options));
  }

  String listen(String plugin, String eventName) throws Exception {
    return send(plugin, "addListener", "eventName", eventName);
  }

  /** Every answer to the call so far, once the main looper is idle. */
  List<JSONObject> answers(String id) throws Exception {
    shadowOf(Looper.getMainLooper()).idle();
    List<JSONObject> found = new ArrayList<>();
    for (String script : ((RecordingWebView) Shadow.extract(webView)).scripts) {
      if (!script.startsWith("window.Capacitor.fromNative(")) continue;
      JSONObject answer = new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
      if (answer.getString("callbackId").equals(id)) found.add(answer);
    }
    return found;
  }

  /** The first answer to the call, waiting up to 10 s for other threads. */
  JSONObject answer(String id) throws Exception {
    for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(5)) {
      List<JSONObject> found = answers(id);
      if (!found.isEmpty()) return found.get(0);
    }
    throw new AssertionError("No answer to " + id);
  }

  static String code(JSONObject answer) throws Exception {
    return answer.getJSONObject("error").optString("code");
  }

  static String message(JSONObject answer) throws Exception {
    return answer.getJSONObject("error").getString("message");
  }

  /** Keeps every script the bridge hands the WebView, where Robolectric keeps only the last. */
  @Implements(WebView.class)
  public static class RecordingWebView extends ShadowWebView {
    final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
      scripts.add(script);
      super.evaluateJavascript(script, callback);
    }
  }
}
