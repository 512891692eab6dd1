/*
 * Shows Pangle ads as native views laid over the Capacitor web page. There is one express banner,
 * plus any number of feed ads keyed by a slotId string. Each ad sits in its own FrameLayout, added
 * to the activity's content frame at pixel margins supplied by JavaScript. Every show request
 * first passes through ready(), which starts the SDK once and queues work until the start callback
 * or a 15 second timeout. Stale SDK callbacks are detected by a generation counter for the banner,
 * and by comparing the Slot object in the map for feed ads. This way a replaced or cleared ad
 * never settles a newer call.
 */
package com.jaltafen.app;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 原生穿山甲广告：一个横幅广告位，外加多个信息流广告位并存（各持一个独立 FeedAd 容器）。
 * SDK 只初始化一次。
 */
@CapacitorPlugin(name = "NativePangle")
public class NativePanglePlugin extends Plugin {

    /**
     * State for one feed-ad request: the pending call until it is settled (then null), the loaded
     * ad, the overlay container once rendered, and the margins and size used by position(); height
     * is overwritten with the rendered height.
     */
    private static class Slot {
        FrameLayout container;
        TTFeedAd ad;
        int left, top, width, height;
        PluginCall call;
    }

    /**
     * Active feed slots by slotId; an entry is removed before its views are torn down, so
     * callbacks that compare slots.get(id) with their captured Slot stop acting.
     */
    private final Map<String, Slot> slots = new HashMap<>();
    /**
     * Main-thread handler used for the timeouts and to move SDK callbacks onto the UI thread,
     * where the ad state below is changed.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Work queued by ready() while an SDK start is in flight; drained by finishInit().
     */
    private final List<Runnable> waiting = new ArrayList<>();
    /**
     * True between starting an init attempt and finishInit() for it, so concurrent requests join
     * the queue rather than starting the SDK again.
     */
    private boolean starting;
    private TTNativeExpressAd banner;
    private FrameLayout bannerContainer;
    /**
     * Call of the banner request still awaiting a result; null once resolved or rejected, or when
     * no banner request is in flight.
     */
    private PluginCall bannerPending;
    /**
     * Incremented by every clearBanner(); banner callbacks capture the value at request time and
     * do nothing once it has moved on.
     */
    private int bannerGeneration;

    @PluginMethod
    public void showBannerAd(PluginCall call) {
        // Any earlier banner is torn down first, which rejects its pending call with
        // PANGLE_CANCELLED and makes its callbacks stale, before the new request is even
        // validated.
        getActivity().runOnUiThread(() -> {
            clearBanner();
            if (!Boolean.TRUE.equals(call.getBoolean("privacyAccepted"))) {
                call.reject("需要先同意隐私政策", "PANGLE_PRIVACY_REQUIRED");
                return;
            }
            final float density = getContext().getResources().getDisplayMetrics().density;
            final int slotWidth = call.getInt("width", 0);
            // The banner is drawn at a fixed 300x75 dp, so the slot must be at least that wide in
            // pixels; at density 2 any width below 600 is rejected.
            if (slotWidth < Math.round(300f * density)) {
                call.reject("广告位过窄", "PANGLE_INVALID_SLOT");
                return;
            }
            bannerPending = call;
            // Read after clearBanner() has incremented the counter, so this value identifies this
            // request alone.
            final int generation = bannerGeneration;
            // The timeout fails the request only while it is still current and unsettled; a banner
            // already resolved and on screen is left alone.
            main.postDelayed(() -> {
                if (bannerGeneration == generation && bannerPending != null) {
                    failBanner("PANGLE_TIMEOUT");
                }
            }, 20_000);
            try {
                ready(() -> {
                    // ready() may run this later from finishInit(), after another show or hide has
                    // superseded the request.
                    if (bannerGeneration != generation) return;
                    // finishInit() also drains the queue after a failed or timed-out start, so
                    // readiness must be checked again here.
                    if (!TTAdSdk.isSdkReady()) {
                        failBanner("PANGLE_INITIALIZATION_FAILED");
                        return;
                    }
                    AdSlot slot = new AdSlot.Builder()
                            .setCodeId(getContext().getString(R.string.pangle_me_banner_placement_id))
                            .setImageAcceptedSize(
                                    Math.round(300f * density), Math.round(75f * density)
                            ).build();
                    TTAdSdk.getAdManager().createAdNative(getActivity()).loadBannerExpressAd(
                            slot,
                            new TTAdNative.NativeExpressAdListener() {
                                @Override public void onError(int code, String message) {
                                    Log.w("JaltaFenAds", "Pangle banner failed: code=" + code + " message=" + message);
                                    main.post(() -> {
                                        if (bannerGeneration == generation) failBanner("PANGLE_LOAD_FAILED");
                                    });
                                }

                                @Override public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                                    main.post(() -> {
                                        if (ads == null || ads.isEmpty() || ads.get(0) == null) {
                                            if (bannerGeneration == generation) failBanner("PANGLE_EMPTY");
                                            return;
                                        }
                                        TTNativeExpressAd ad = ads.get(0);
                                        // Only the first ad is shown; any extra ads in the list
                                        // are destroyed straight away.
                                        for (int i = 1; i < ads.size(); i++) if (ads.get(i) != null) ads.get(i).destroy();
                                        // A result arriving after the request was superseded is
                                        // destroyed rather than attached.
                                        if (bannerGeneration != generation) {
                                            ad.destroy();
                                            return;
                                        }
                                        // Stored before the view check so that failBanner(),
                                        // through clearBanner(), destroys it if no view was
                                        // produced.
                                        banner = ad;
                                        View view = ad.getExpressAdView();
                                        if (view == null) {
                                            failBanner("PANGLE_RENDER_FAILED");
                                            return;
                                        }
                                        ad.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                                            @Override public void onShow() {}
                                            @Override public void onCancel() {}
                                            @Override public void onSelected(int position, String value, boolean enforce) {
                                                main.post(() -> {
                                                    // Only the banner currently shown may close itself;
                                                    // a dislike from an already destroyed banner is
                                                    // ignored.
                                                    if (banner == ad) {
                                                        clearBanner();
                                                        notifyListeners("bannerAdClosed", new JSObject());
                                                    }
                                                });
                                            }
                                        });
                                        // A view can have only one parent, so it is detached from
                                        // any previous one before being added to the new
                                        // container.
                                        if (view.getParent() instanceof ViewGroup) {
                                            ((ViewGroup) view.getParent()).removeView(view);
                                        }
                                        bannerContainer = new FrameLayout(getContext());
                                        bannerContainer.addView(view, new FrameLayout.LayoutParams(
                                                Math.round(300f * density),
                                                Math.round(75f * density)
                                        ));
                                        FrameLayout root = getActivity().findViewById(android.R.id.content);
                                        // Inserted just beneath the topmost existing child of the
                                        // content frame: with three children it goes to index 2,
                                        // and an empty frame gives index 0.
                                        root.addView(bannerContainer, Math.max(0, root.getChildCount() - 1));
                                        // Positioned from the original show call's left, top,
                                        // width and visible values.
                                        placeBanner(call);
                                        PluginCall pending = bannerPending;
                                        bannerPending = null;
                                        if (pending != null) {
                                            JSObject result = new JSObject();
                                            // Reported in dp, matching the fixed 75 dp banner
                                            // height, not in pixels.
                                            result.put("height", 75);
                                            pending.resolve(result);
                                        }
                                    });
                                }
                            }
                    );
                });
            } catch (Exception e) {
                // A synchronous exception from SDK init or loading is reported as an
                // initialization failure.
                failBanner("PANGLE_INITIALIZATION_FAILED");
            }
        });
    }

    private void placeBanner(PluginCall call) {
        if (bannerContainer == null) return;
        final float density = getContext().getResources().getDisplayMetrics().density;
        final int width = Math.round(300f * density);
        final int height = Math.round(75f * density);
        final int slotWidth = call.getInt("width", 0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // Centres the fixed-width banner in the slot: at density 2 the banner is 600 px, so a slot
        // 800 px wide at left 20 gets 20 + 100 = 120; a slot narrower than the banner adds no
        // offset.
        params.leftMargin = call.getInt("left", 0) + Math.max(0, (slotWidth - width) / 2);
        params.topMargin = call.getInt("top", 0);
        bannerContainer.setLayoutParams(params);
        // visible defaults to true; false hides the banner while keeping its layout space.
        bannerContainer.setVisibility(Boolean.TRUE.equals(call.getBoolean("visible", true)) ? View.VISIBLE : View.INVISIBLE);
    }

    private void failBanner(String code) {
        PluginCall pending = bannerPending;
        // A banner with no pending call has already been resolved and is on screen, so losing it
        // is reported as a bannerAdClosed event rather than a rejection.
        boolean visible = banner != null && pending == null;
        // Cleared before clearBanner() runs so the call is rejected with the given code instead of
        // PANGLE_CANCELLED.
        bannerPending = null;
        clearBanner();
        if (pending != null) pending.reject("穿山甲广告暂不可用", code);
        else if (visible) notifyListeners("bannerAdClosed", new JSObject());
    }

    private void clearBanner() {
        // Incremented first so every callback, timeout and queued task from earlier requests
        // becomes stale.
        bannerGeneration++;
        if (bannerPending != null) {
            bannerPending.reject("广告请求已取消", "PANGLE_CANCELLED");
            bannerPending = null;
        }
        if (bannerContainer != null && bannerContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
        }
        bannerContainer = null;
        if (banner != null) banner.destroy();
        banner = null;
    }

    @PluginMethod
    public void updateBannerPosition(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            // A call without width gets no centring offset, since placeBanner() then reads width
            // as 0.
            placeBanner(call);
            call.resolve();
        });
    }

    @PluginMethod
    public void hideBannerAd(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            // Also cancels a banner still loading, rejecting its call with PANGLE_CANCELLED.
            clearBanner();
            call.resolve();
        });
    }

    @PluginMethod
    public void getNativeAdEnvironment(PluginCall call) {
        // Apart from the application id read from resources, the values are fixed;
        // placementConfigured is true unconditionally.
        JSObject result = new JSObject();
        result.put("provider", "pangle");
        result.put("applicationId", getContext().getString(R.string.pangle_application_id));
        result.put("placementConfigured", true);
        call.resolve(result);
    }

    /** SDK 初始化链：未就绪时排队等待一次 TTAdSdk.start 回调（或超时），就绪后原地执行。 */
    private void ready(Runnable work) {
        // With the SDK already initialised, the work runs at once on the caller's thread.
        if (TTAdSdk.isSdkReady()) {
            work.run();
            return;
        }
        waiting.add(work);
        // Only the first waiting caller starts initialisation; later callers only queue their
        // work.
        if (starting) return;
        starting = true;
        // Each attempt gets a fresh number so a late callback or timeout from an earlier attempt
        // is ignored by finishInit().
        final int attempt = ++initAttempt;
        // After 15 seconds the queue is released even if start never reported back; each queued
        // task then sees the SDK not ready and fails.
        main.postDelayed(() -> finishInit(attempt), 15_000);
        // SDK debug mode follows the app's debuggable flag.
        boolean debug = (getContext().getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        TTAdSdk.init(
                getContext().getApplicationContext(),
                new TTAdConfig.Builder()
                        .appId(getContext().getString(R.string.pangle_application_id))
                        .appName("我的冰箱MyFridgo")
                        .useMediation(true)
                        .debug(debug)
                        .build()
        );
        TTAdSdk.start(new TTAdSdk.Callback() {
            // Success and failure both only release the queue on the main thread; the queued tasks
            // decide by checking isSdkReady().
            @Override public void success() { main.post(() -> finishInit(attempt)); }
            @Override public void fail(int code, String message) { main.post(() -> finishInit(attempt)); }
        });
    }

    /**
     * Number of the latest init attempt, compared against the number each timeout and start
     * callback captured.
     */
    private int initAttempt;

    private void finishInit(int attempt) {
        // Whichever of the start callback and the timeout arrives first runs the queue; the other
        // finds starting false and returns.
        if (!starting || attempt != initAttempt) return;
        starting = false;
        // Copied and cleared before running, so a task that calls ready() again adds to a fresh
        // queue instead of the list being iterated.
        List<Runnable> pending = new ArrayList<>(waiting);
        waiting.clear();
        for (Runnable work : pending) work.run();
    }

    @PluginMethod
    public void showNativeAd(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            // Checked before clear(), so a refused request leaves any ad already shown under this
            // id in place.
            if (!Boolean.TRUE.equals(call.getBoolean("privacyAccepted"))) {
                call.reject("需要先同意隐私政策", "PANGLE_PRIVACY_REQUIRED");
                return;
            }
            // Requests without slotId share the slot named default.
            final String id = call.getString("slotId", "default");
            // Replacing a slot rejects its pending call with PANGLE_CANCELLED and destroys its ad
            // and views.
            clear(id);
            Slot slot = new Slot();
            slot.call = call;
            slot.left = call.getInt("left", 0);
            slot.top = call.getInt("top", 0);
            slot.width = call.getInt("width", 0);
            slot.height = call.getInt("height", 0);
            // The old slot has already been cleared here, so even an invalid request removes
            // whatever was shown under this id.
            if (slot.width <= 0 || slot.height <= 0) {
                call.reject("无效广告位", "PANGLE_INVALID_SLOT");
                return;
            }
            slots.put(id, slot);
            main.postDelayed(() -> {
                // Acts only while this Slot is still the one mapped to id and its call is
                // unsettled; a rendered ad is untouched.
                if (slots.get(id) == slot && slot.call != null) fail(id, slot, "PANGLE_TIMEOUT");
            }, 20_000);
            try {
                ready(() -> {
                    // Skipped if the slot was cleared or replaced while the SDK was starting.
                    if (slots.get(id) != slot) return;
                    if (!TTAdSdk.isSdkReady()) {
                        fail(id, slot, "PANGLE_INITIALIZATION_FAILED");
                        return;
                    }
                    // Requests one ad, sized to the requested slot.
                    AdSlot adSlot = new AdSlot.Builder()
                            .setCodeId(getContext().getString(R.string.pangle_search_placement_id)).setImageAcceptedSize(slot.width, slot.height)
                            .setAdCount(1)
                            .build();
                    TTAdSdk.getAdManager().createAdNative(getActivity()).loadFeedAd(
                            adSlot,
                            new TTAdNative.FeedAdListener() {
                                @Override public void onError(int code, String message) {
                                    Log.w("JaltaFenAds", "Pangle feed failed: code=" + code + " message=" + message);
                                    main.post(() -> fail(id, slot, "PANGLE_LOAD_FAILED"));
                                }

                                @Override public void onFeedAdLoad(List<TTFeedAd> ads) {
                                    main.post(() -> {
                                        if (ads == null || ads.isEmpty()) {
                                            fail(id, slot, "PANGLE_EMPTY");
                                            return;
                                        }
                                        TTFeedAd ad = ads.get(0);
                                        for (int i = 1; i < ads.size(); i++) {
                                            if (ads.get(i) != null) ads.get(i).destroy();
                                        }
                                        if (ad == null) {
                                            fail(id, slot, "PANGLE_EMPTY");
                                            return;
                                        }
                                        if (slots.get(id) != slot) {
                                            ad.destroy();
                                            return;
                                        }
                                        // Assigned before the render-mode check so that a failure
                                        // destroys the ad through clear().
                                        slot.ad = ad;
                                        // 仅支持模板渲染（mediationManager.isExpress()），自渲染广告按失败处理。
                                        if (ad.getMediationManager() == null || !ad.getMediationManager().isExpress()) {
                                            fail(id, slot, "PANGLE_UNSUPPORTED_RENDER");
                                            return;
                                        }
                                        ad.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                                            @Override public void onShow() {}
                                            @Override public void onCancel() {}
                                            @Override public void onSelected(int position, String value, boolean enforce) {
                                                main.post(() -> {
                                                    // A dislike from an ad whose slot has since been
                                                    // cleared or replaced is ignored.
                                                    if (slots.get(id) != slot) return;
                                                    clear(id);
                                                    JSObject result = new JSObject();
                                                    result.put("slotId", id);
                                                    notifyListeners("pangleAdClosed", result);
                                                });
                                            }
                                        });
                                        ad.setExpressRenderListener(new MediationExpressRenderListener() {
                                            @Override public void onAdClick() {}
                                            @Override public void onAdShow() {}

                                            @Override
                                            public void onRenderSuccess(View view, float width, float height, boolean selfAdClick) {
                                                main.post(() -> {
                                                    if (slots.get(id) != slot) return;
                                                    // Uses the ad's own view and requires a positive
                                                    // rendered height.
                                                    View rendered = ad.getAdView();
                                                    if (rendered == null || height <= 0) {
                                                        fail(id, slot, "PANGLE_RENDER_FAILED");
                                                        return;
                                                    }
                                                    if (rendered.getParent() instanceof ViewGroup) {
                                                        ((ViewGroup) rendered.getParent()).removeView(rendered);
                                                    }
                                                    // The rendered height is scaled by density into
                                                    // pixels, e.g. 120 at density 2.5 gives 300 px; the
                                                    // width stays as requested.
                                                    slot.height = Math.round(height * getContext().getResources().getDisplayMetrics().density);
                                                    slot.container = new FrameLayout(getContext());
                                                    slot.container.setBackgroundColor(Color.TRANSPARENT);
                                                    slot.container.addView(rendered, new FrameLayout.LayoutParams(
                                                            slot.width, slot.height
                                                    ));
                                                    FrameLayout root = getActivity().findViewById(android.R.id.content);
                                                    root.addView(slot.container, Math.max(0, root.getChildCount() - 1));
                                                    position(slot);
                                                    JSObject result = new JSObject();
                                                    result.put("loaded", true);
                                                    // The unscaled height from the render callback is
                                                    // what JavaScript receives.
                                                    result.put("height", height);
                                                    PluginCall pending = slot.call;
                                                    // Nulled so that the 20 second timeout and later
                                                    // failures no longer treat the request as pending.
                                                    slot.call = null;
                                                    if (pending != null) pending.resolve(result);
                                                });
                                            }

                                            @Override
                                            public void onRenderFail(View view, String message, int code) {
                                                main.post(() -> fail(id, slot, "PANGLE_RENDER_FAILED"));
                                            }
                                        });
                                        // The listener set above attaches the view once rendering
                                        // reports back.
                                        ad.render();
                                    });
                                }
                            }
                    );
                });
            } catch (Exception e) {
                fail(id, slot, "PANGLE_INITIALIZATION_FAILED");
            }
        });
    }

    private void position(Slot slot) {
        if (slot.container == null) return;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(slot.width, slot.height);
        params.leftMargin = slot.left;
        params.topMargin = slot.top;
        slot.container.setLayoutParams(params);
        if (slot.container.getChildCount() > 0) {
            // Resizes the rendered child as well, so updateNativeAdPosition() can resize an ad
            // already on screen.
            slot.container.getChildAt(0).setLayoutParams(new FrameLayout.LayoutParams(slot.width, slot.height));
        }
    }

    private void fail(String id, Slot slot, String code) {
        // Ignores callbacks for a slot that has since been cleared or replaced under the same id.
        if (slots.get(id) != slot) return;
        PluginCall pending = slot.call;
        // Detached before clear() so the call is rejected with the given code, not
        // PANGLE_CANCELLED.
        slot.call = null;
        clear(id);
        if (pending != null) pending.reject("穿山甲广告暂不可用", code);
    }

    private void clear(String id) {
        // Removed from the map first, which makes every callback holding this Slot stale.
        Slot slot = slots.remove(id);
        if (slot == null) return;
        if (slot.container != null && slot.container.getParent() instanceof ViewGroup) {
            ((ViewGroup) slot.container.getParent()).removeView(slot.container);
        }
        if (slot.ad != null) slot.ad.destroy();
        if (slot.call != null) {
            slot.call.reject("广告请求已取消", "PANGLE_CANCELLED");
            slot.call = null;
        }
    }

    @PluginMethod
    public void updateNativeAdPosition(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            // An unknown slot id is ignored and the call still resolves; omitted values keep their
            // current ones, and a given height replaces the rendered height.
            Slot slot = slots.get(call.getString("slotId", "default"));
            if (slot != null) {
                slot.left = call.getInt("left", slot.left);
                slot.top = call.getInt("top", slot.top);
                slot.width = call.getInt("width", slot.width);
                slot.height = call.getInt("height", slot.height);
                position(slot);
            }
            call.resolve();
        });
    }

    @PluginMethod
    public void hideNativeAd(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            String id = call.getString("slotId");
            // Without slotId every slot is cleared; keys are copied because clear() removes
            // entries from the map.
            if (id != null) clear(id);
            else for (String key : new ArrayList<>(slots.keySet())) clear(key);
            call.resolve();
        });
    }

    @Override protected void handleOnDestroy() {
        // Rejects all pending calls with PANGLE_CANCELLED and destroys every ad when the plugin is
        // destroyed.
        clearBanner();
        for (String key : new ArrayList<>(slots.keySet())) clear(key);
        super.handleOnDestroy();
    }
}
