package com.jaltafen.app;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.Locale;
import java.util.regex.Pattern;

@CapacitorPlugin(name = "NativePayPalBrowser")
public class NativePayPalBrowserPlugin extends Plugin {
    /**
     * Must match the whole string, e.g. I-ABC123; anything else is sent as an empty id.
     */
    private static final Pattern SUBSCRIPTION_ID = Pattern.compile("I-[A-Z0-9]+");

    /**
     * Exact host comparison, so any other subdomain is refused.
     */
    private static boolean isAllowedApprovalHost(String host) {
        return "paypal.com".equals(host)
            || "www.paypal.com".equals(host)
            || "sandbox.paypal.com".equals(host)
            || "www.sandbox.paypal.com".equals(host);
    }

    @PluginMethod
    public void openApprovalUrl(PluginCall call) {
        Uri uri = Uri.parse(call.getString("url", ""));
        // Lowercased so the host check ignores case; a link without a host becomes an empty
        // string, which no allowed host matches, and any explicit port, even 443, is refused.
        String host = uri.getHost() != null ? uri.getHost().toLowerCase(Locale.ROOT) : "";
        // 只接受 PayPal 主机的 https 链接（不带用户信息和端口），并在外部浏览器中打开。
        if (!"https".equalsIgnoreCase(uri.getScheme()) || !isAllowedApprovalHost(host) || uri.getUserInfo() != null || uri.getPort() != -1) {
            call.reject("Invalid PayPal approval link");
            return;
        }
        getActivity().runOnUiThread(() -> {
            try {
                // Prefers a package that supports Custom Tabs, falling back to the default browser
                // when there is none.
                String browser = CustomTabsClient.getPackageName(getContext(), null);
                if (browser == null) {
                    Intent probe = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
                    ResolveInfo defaultBrowser = getContext().getPackageManager().resolveActivity(probe, 0);
                    // Resolving to the android package means the system chooser would open, so no
                    // default browser is set, which is treated as no browser.
                    if (defaultBrowser == null || defaultBrowser.activityInfo == null || "android".equals(defaultBrowser.activityInfo.packageName)) {
                        call.reject("No browser is available. Set a default browser in Android settings.", "PAYPAL_BROWSER_UNAVAILABLE");
                        return;
                    }
                    browser = defaultBrowser.activityInfo.packageName;
                }
                CustomTabsIntent tab = new CustomTabsIntent.Builder().setShowTitle(true).build();
                // Pinning the package keeps the link in the chosen browser rather than letting
                // another app handle it.
                tab.intent.setPackage(browser);
                tab.launchUrl(getActivity(), uri);
                JSObject result = new JSObject();
                result.put("opened", true);
                call.resolve(result);
            } catch (Exception error) {
                call.reject("Could not open PayPal in the browser", "PAYPAL_BROWSER_OPEN_FAILED", error);
            }
        });
    }

    @Override
    protected void handleOnNewIntent(Intent intent) {
        if (intent == null || intent.getData() == null) return;
        Uri uri = intent.getData();
        if (!"jaltafen".equalsIgnoreCase(uri.getScheme()) || !"paypal".equalsIgnoreCase(uri.getHost()) || !"/return".equals(uri.getPath())) return;
        String outcome = uri.getQueryParameter("outcome");
        if (!"approved".equals(outcome) && !"cancelled".equals(outcome)) return;
        String subscriptionId = uri.getQueryParameter("subscription_id");
        if (subscriptionId == null || !SUBSCRIPTION_ID.matcher(subscriptionId).matches()) subscriptionId = "";
        JSObject event = new JSObject();
        event.put("outcome", outcome);
        event.put("subscriptionId", subscriptionId);
        // Retained so the event still reaches a listener that registers after the app has been
        // reopened.
        notifyListeners("paypalReturn", event, true);
    }
}
