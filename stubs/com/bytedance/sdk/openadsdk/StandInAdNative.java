// Stand-in for the Pangle ad SDK (an ad service, not rebuilt): the loader behind TTAdManager. It
// delivers plain ads on the main looper, or the network's error where the request is unusable.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

final class StandInAdNative implements TTAdNative {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    StandInAdNative(Context context) {
        this.context = context;
    }

    @Override public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        main.post(() -> {
            String error = check(slot);
            if (error != null) listener.onError(40000, error);
            else listener.onNativeExpressAdLoad(new ArrayList<>(ads(slot)));
        });
    }

    @Override public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        main.post(() -> {
            String error = check(slot);
            if (error != null) listener.onError(40000, error);
            else listener.onFeedAdLoad(new ArrayList<>(ads(slot)));
        });
    }

    private static String check(AdSlot slot) {
        if (!TTAdSdk.isSdkReady()) return "sdk not started";
        if (slot.codeId == null || slot.codeId.isEmpty()) return "code id missing";
        if (slot.width <= 0 || slot.height <= 0) return "ad size missing";
        return null;
    }

    private List<PlainAd> ads(AdSlot slot) {
        List<PlainAd> ads = new ArrayList<>();
        for (int i = 0; i < Math.max(1, slot.adCount); i++) ads.add(new PlainAd(context, slot.width, slot.height));
        return ads;
    }
}
