/*
 * Runs an app payment for the page. pay checks the installed package, the environment name and the
 * order's app_id and method, then on a worker thread sets the SDK to the sandbox or online
 * environment and calls PayTask.payV2. The running flag is read and written under the plugin's
 * lock, which allows one payment at a time, and the worker clears it in finally whatever the
 * outcome. Only resultStatus from the SDK's result map reaches the page.
 */
package com.jaltafen.app;

import android.app.Activity;
import android.net.Uri;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.Map;

/** Hands a validated Alipay order string to the Alipay SDK, loaded by reflection. */
@CapacitorPlugin(name = "NativeAlipaySandbox")
public class NativeAlipaySandboxPlugin extends Plugin {
    private boolean running;

    @PluginMethod
    public synchronized void pay(PluginCall call) {
        if (!"Aestratrix_apps.MyFridgo.com".equals(getContext().getPackageName())) {
            call.reject("当前安装包不支持支付宝支付");
            return;
        }
        String orderString = call.getString("orderString");
        String environment = call.getString("environment", "sandbox");
        if (!"sandbox".equals(environment) && !"live".equals(environment)) {
            call.reject("无效的支付环境");
            return;
        }
        String expectedAppId = "live".equals(environment) ? "ALIPAY_LIVE_APP_ID" : "ALIPAY_SANDBOX_APP_ID";
        // Orders longer than 16000 characters are refused before parsing.
        if (orderString == null || orderString.length() > 16000) {
            call.reject("无效的支付宝订单");
            return;
        }
        Uri order = Uri.parse("https://localhost/?" + orderString);
        // The placeholder host only serves to parse the order's query parameters for checking.
        if (!expectedAppId.equals(order.getQueryParameter("app_id"))
                || !"alipay.trade.app.pay".equals(order.getQueryParameter("method"))) {
            call.reject("支付应用与环境不匹配");
            return;
        }
        // This check runs under the synchronized lock, so a second call during an open payment is
        // rejected rather than queued.
        if (running) {
            call.reject("支付正在进行");
            return;
        }
        running = true;
        // payV2 runs on a new thread, and its invoke returns only when the SDK hands back a result
        // map.
        new Thread(() -> {
            try {
                Class<?> envUtils = Class.forName("com.alipay.sdk.app.EnvUtils");
                Class envEnum = Class.forName("com.alipay.sdk.app.EnvUtils$EnvEnum")
                        .asSubclass(Enum.class);
                envUtils.getMethod("setEnv", envEnum).invoke(
                        null, Enum.valueOf(envEnum, "live".equals(environment) ? "ONLINE" : "SANDBOX"));
                Class<?> payTask = Class.forName("com.alipay.sdk.app.PayTask");
                Object task = payTask.getConstructor(Activity.class).newInstance(getActivity());
                @SuppressWarnings("unchecked")
                Map<String, String> result = (Map<String, String>) payTask
                        .getMethod("payV2", String.class, boolean.class)
                        .invoke(task, orderString, true);
                JSObject out = new JSObject();
                out.put("resultStatus", result.get("resultStatus"));
                call.resolve(out);
            } catch (Exception error) {
                call.reject("无法打开支付宝");
            } finally {
                synchronized (NativeAlipaySandboxPlugin.this) { running = false; }
            }
        }).start();
    }
}
