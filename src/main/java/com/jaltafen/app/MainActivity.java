/*
 * Sets up the Capacitor host activity and registers the native plugins that the web layer calls.
 * It does this before super.onCreate, because the bridge is built there from the registered list.
 * Both the window and, once the bridge exists, its WebView get the same off-white background.
 */
package com.jaltafen.app;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.Plugin;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.rgb(251, 250, 247)));
        registerPlugin(NativeBottomNavPlugin.class);
        registerPlugin(NativeAdPlugin.class);
        registerPlugin(NativeMediaFilesPlugin.class);
        registerPlugin(NativeGoogleLoginPlugin.class);
        registerPlugin(NativeGoogleBillingPlugin.class);
        registerPlugin(NativeAlipaySandboxPlugin.class);
        // Extra plugins for the mainland package, loaded by name so other builds need not contain them.
        if ("Aestratrix_apps.MyFridgo.com".equals(getPackageName())) {
            registerPlugin(NativePayPalBrowserPlugin.class);
            try {
                // If either class is missing, startup fails with IllegalStateException instead of
                // running without it.
                registerPlugin(Class.forName("com.jaltafen.app.NativeNumberAuthPlugin").asSubclass(Plugin.class));
                registerPlugin(Class.forName("com.jaltafen.app.NativePanglePlugin").asSubclass(Plugin.class));
            } catch (ClassNotFoundException error) {
                throw new IllegalStateException("Missing mainland number-auth plugin", error);
            }
        }
        super.onCreate(savedInstanceState);
        // The bridge and its WebView exist only after super.onCreate, so this line must stay after
        // it.
        getBridge().getWebView().setBackgroundColor(Color.rgb(251, 250, 247));
    }
}
