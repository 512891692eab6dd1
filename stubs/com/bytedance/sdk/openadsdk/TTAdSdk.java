// Stand-in for the Pangle ad SDK (an ad service, not rebuilt): init takes the config, start reports
// success on the main looper once an app id is configured, and the loaders serve plain ads.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdConfig config;
    private static volatile boolean ready;

    private TTAdSdk() {}

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (config == null || config.appId == null || config.appId.isEmpty()) {
                callback.fail(4000, "init with an app id first");
                return;
            }
            ready = true;
            callback.success();
        });
    }

    public static boolean isSdkReady() {
        return ready;
    }

    public static TTAdManager getAdManager() {
        return StandInAdNative::new;
    }

    public interface Callback {
        void success();

        void fail(int code, String message);
    }
}
