/*
 * Exposes Google Mobile Ads to the web layer as native ad cards and one anchored adaptive banner,
 * drawn as Android views layered into the activity's content view at pixel rectangles the page
 * supplies. Native slots are tracked per slotId in AdState records. Showing a slot again cancels
 * the earlier request, and load callbacks compare record identity with the map entry so that stale
 * results are discarded. The banner is guarded by the banner field, bannerGeneration and a
 * 20-second timeout, and every path clears bannerPending before settling it so a call is not
 * settled twice. View work is posted to the UI thread.
 */
package com.jaltafen.app;

import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@CapacitorPlugin(name = "NativeAd")
public class NativeAdPlugin extends Plugin {
    /**
     * Used instead of the resource unit whenever the app is built debuggable, both in
     * getNativeAdEnvironment and in showAd.
     */
    private static final String TEST_NATIVE_AD_UNIT_ID = "ca-app-pub-3940256099942544/2247696110";

    /**
     * Per-slot record: pending holds the showNativeAd call until the load settles, and the other
     * fields hold what hideCurrentAd must detach and destroy. Whether this record is still the one
     * stored in states decides if it is current.
     */
    private static class AdState {
        PluginCall pending;
        NativeAd currentAd;
        NativeAdView currentView;
        FrameLayout currentContainer;
    }

    /**
     * Keyed by slotId; showAd falls back to "default" when slotId is absent.
     */
    private final Map<String, AdState> states = new HashMap<>();
    private AdView banner;
    private PluginCall bannerPending;
    /**
     * Incremented by every clearBanner call; onAdLoaded ignores events once this has moved past
     * the value its listener captured.
     */
    private int bannerGeneration;

    @Override
    public void load() {
        // At plugin load, the ads SDK is initialized only for this package name; showAd and
        // showBannerAd make their own initialize calls.
        if ("com.aestratrix.myfridgo".equals(getContext().getPackageName())) {
            MobileAds.initialize(getContext(), status -> {});
        }
    }

    @PluginMethod
    public void getNativeAdEnvironment(PluginCall call) {
        // A debuggable build reports the test unit; any other build reports the
        // admob_native_unit_id string resource.
        boolean test = (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        JSObject out = new JSObject();
        out.put("debug", test);
        out.put("unit", test ? TEST_NATIVE_AD_UNIT_ID : getContext().getString(R.string.admob_native_unit_id));
        call.resolve(out);
    }

    @PluginMethod
    public void showNativeAd(PluginCall call) {
        // Building views and replacing slots need the UI thread, so the whole request is posted
        // there.
        getActivity().runOnUiThread(() -> showAd(call));
    }

    private void showAd(PluginCall call) {
        if ("Aestratrix_apps.MyFridgo.com".equals(getContext().getPackageName())) {
            MobileAds.initialize(getContext(), status -> {});
        }
        boolean test = (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        String unit = test ? TEST_NATIVE_AD_UNIT_ID : getContext().getString(R.string.admob_native_unit_id);
        int left = call.getInt("left", 0);
        int top = call.getInt("top", 0);
        int width = call.getInt("width", 0);
        int height = call.getInt("height", 0);
        // A zero or negative size is refused before any existing ad in the slot is touched.
        if (width <= 0 || height <= 0) {
            call.reject("Native ad slot has no visible size", "ADMOB_INVALID_SLOT");
            return;
        }
        String slotId = call.getString("slotId", "default");
        // Cancels an earlier request for the same slot, rejecting its call with ADMOB_CANCELLED,
        // and removes its card before the new state is registered. Example: two shows for slot "a"
        // in a row reject the first; if the first ad still arrives, states.get("a") returns the
        // second state, so that ad is destroyed below.
        hideCurrentAd(slotId);
        AdState state = new AdState();
        state.pending = call;
        states.put(slotId, state);

        AdLoader loader = new AdLoader.Builder(getContext(), unit)
            .forNativeAd(ad -> {
                getActivity().runOnUiThread(() -> {
                    // This result is stale because the slot was hidden or requested again after
                    // this load began.
                    if (states.get(slotId) != state) {
                        ad.destroy();
                        return;
                    }
                    state.pending = null;
                    state.currentAd = ad;
                    state.currentView = buildNativeAdView(ad);
                    // Uses the rectangle captured at request time. updateNativeAdPosition calls
                    // that arrive while the load is pending are dropped, because currentView is
                    // still null then.
                    attachAt(state, state.currentView, left, top, width, height);
                    JSObject out = new JSObject();
                    out.put("loaded", true);
                    out.put("test", test);
                    out.put("unit", unit);
                    call.resolve(out);
                });
            })
            .withNativeAdOptions(new NativeAdOptions.Builder().build())
            .withAdListener(new AdListener() {
                @Override public void onAdFailedToLoad(LoadAdError error) {
                    // The slot was replaced or hidden, and hideCurrentAd already rejected this
                    // call when it removed the state.
                    if (states.get(slotId) != state) return;
                    state.pending = null;
                    JSObject out = new JSObject();
                    out.put("code", error.getCode());
                    out.put("message", error.getMessage());
                    out.put("domain", error.getDomain());
                    // responseId is null when the error carries no response info.
                    out.put("responseId", error.getResponseInfo() != null ? error.getResponseInfo().getResponseId() : null);
                    call.reject("Native ad failed to load", "ADMOB_LOAD_FAILED", out);
                }
            })
            .build();
        loader.loadAd(new AdRequest.Builder().build());
    }

    @PluginMethod
    public void updateNativeAdPosition(PluginCall call) {
        // The arguments are read on the calling thread; only the view update is posted.
        final int left = call.getInt("left", 0);
        final int top = call.getInt("top", 0);
        final int width = call.getInt("width", 0);
        final int height = call.getInt("height", 0);
        getActivity().runOnUiThread(() -> {
            AdState state = states.get(call.getString("slotId", "default"));
            // A missing slot, or one whose ad has not loaded yet, makes this a no-op that still
            // resolves.
            if (state != null && state.currentView != null) {
                applyVisiblePosition(state, state.currentView, left, top, width, height);
            }
            call.resolve();
        });
    }

    @PluginMethod
    public void hideNativeAd(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            // A missing slotId reaches hideCurrentAd as null, which hides every slot.
            hideCurrentAd(call.getString("slotId"));
            call.resolve();
        });
    }

    @PluginMethod
    public void showBannerAd(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            // The previous banner is removed and its pending call rejected even if this request is
            // then refused for its width.
            clearBanner();
            float densityForWidth = getContext().getResources().getDisplayMetrics().density;
            // The slot width arrives in pixels and is converted to dp for the adaptive size.
            // Example: 1080 px at density 3.0 gives 360 dp and goes ahead; 900 px gives 300 dp,
            // which is under 320 and is rejected.
            int adWidthDp = Math.round(call.getInt("width", 0) / densityForWidth);
            if (adWidthDp < 320) {
                call.reject("Banner slot too narrow", "ADMOB_INVALID_SLOT");
                return;
            }
            MobileAds.initialize(getContext(), status -> {});
            boolean test = (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            banner = new AdView(getContext());
            bannerPending = call;
            banner.setAdUnitId(test
                ? "ca-app-pub-3940256099942544/6300978111"
                : getContext().getString(R.string.admob_banner_unit_id));
            banner.setAdSize(
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidthDp));
            // Captured so that callbacks from a banner that is later replaced or cleared can
            // recognise themselves as stale.
            final int generation = bannerGeneration;
            final AdView adView = banner;
            banner.setAdListener(new AdListener() {
                @Override public void onAdLoaded() {
                    if (banner != adView || generation != bannerGeneration) return;
                    FrameLayout root = getActivity().findViewById(android.R.id.content);
                    // Inserted just beneath the topmost child of the content view, as native slots
                    // are, on the first load only: a refresh loads the banner again where it stands.
                    if (adView.getParent() == null) {
                        root.addView(adView, Math.max(0, root.getChildCount() - 1));
                        // Positioned with the original showBannerAd arguments; later moves come
                        // through updateBannerPosition.
                        placeBanner(call);
                    }
                    // Only the first successful load has a pending call; later refreshes resolve
                    // nothing.
                    PluginCall pending = bannerPending;
                    bannerPending = null;
                    if (pending != null) {
                        JSObject out = new JSObject();
                        // AdSize height is in dp, not pixels.
                        out.put("height", adView.getAdSize().getHeight());
                        pending.resolve(out);
                    }
                }

                @Override public void onAdFailedToLoad(LoadAdError error) {
                    if (banner != adView) return;
                    // bannerPending is taken before clearBanner runs, so the call is rejected with
                    // ADMOB_LOAD_FAILED rather than clearBanner's ADMOB_CANCELLED.
                    PluginCall pending = bannerPending;
                    bannerPending = null;
                    clearBanner();
                    Log.w("JaltaFenAds", "AdMob banner failed: code=" + error.getCode()
                        + " domain=" + error.getDomain() + " message=" + error.getMessage());
                    if (pending != null) {
                        pending.reject("Banner failed", "ADMOB_LOAD_FAILED");
                    } else {
                        // A failure with no pending call means an already loaded banner failed on
                        // refresh. The banner is removed and the page is told through the
                        // bannerAdClosed event.
                        notifyListeners("bannerAdClosed", new JSObject());
                    }
                }
            });
            // If neither callback has settled the call within 20 seconds and this banner is still
            // current, the banner is cleared and the call rejected with ADMOB_TIMEOUT.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (banner != adView || bannerPending == null) return;
                PluginCall pending = bannerPending;
                bannerPending = null;
                clearBanner();
                pending.reject("Banner timeout", "ADMOB_TIMEOUT");
            }, 20_000L);
            banner.loadAd(new AdRequest.Builder().build());
        });
    }

    private void placeBanner(PluginCall call) {
        // Does nothing until onAdLoaded has attached the banner.
        if (banner == null || banner.getParent() == null) return;
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
            banner.getAdSize().getWidthInPixels(getContext()),
            banner.getAdSize().getHeightInPixels(getContext()));
        int left = call.getInt("left", 0);
        int width = call.getInt("width", 0);
        // Centres the banner inside the slot. Example: left 40, width 1000 and a banner 960 px
        // wide give 40 + 20 = 60; a banner wider than the slot starts at the slot's left edge.
        layout.leftMargin = left + Math.max(0, (width - layout.width) / 2);
        layout.topMargin = call.getInt("top", 0);
        banner.setLayoutParams(layout);
        // INVISIBLE hides the banner but keeps its layout in place; visible defaults to true.
        banner.setVisibility(Boolean.TRUE.equals(call.getBoolean("visible", true))
            ? View.VISIBLE : View.INVISIBLE);
    }

    @PluginMethod
    public void updateBannerPosition(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            placeBanner(call);
            call.resolve();
        });
    }

    @PluginMethod
    public void hideBannerAd(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            clearBanner();
            call.resolve();
        });
    }

    private void clearBanner() {
        // Incrementing first makes onAdLoaded callbacks from the banner being torn down return
        // early.
        bannerGeneration++;
        if (bannerPending != null) {
            bannerPending.reject("Banner cancelled", "ADMOB_CANCELLED");
            bannerPending = null;
        }
        if (banner != null) {
            if (banner.getParent() instanceof ViewGroup) {
                ((ViewGroup) banner.getParent()).removeView(banner);
            }
            banner.destroy();
            banner = null;
        }
    }

    /**
     * Builds the card in code, top to bottom: the badge, a row with icon and headline, media
     * filling the leftover height, the body, and a full-width call-to-action button.
     */
    private NativeAdView buildNativeAdView(NativeAd ad) {
        int pad = dp(12);
        NativeAdView adView = new NativeAdView(getContext());
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(16));
        bg.setStroke(dp(1), 0x1F314240);
        adView.setBackground(bg);
        adView.setElevation(dp(2));

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        adView.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView badge = new TextView(getContext());
        badge.setText("广告");
        badge.setTextSize(11);
        badge.setTextColor(0xFF4B8E68);
        badge.setGravity(Gravity.START);
        root.addView(badge);

        LinearLayout head = new LinearLayout(getContext());
        head.setOrientation(LinearLayout.HORIZONTAL);
        head.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        head.addView(icon, new LinearLayout.LayoutParams(dp(40), dp(40)));
        TextView headline = new TextView(getContext());
        headline.setTextSize(17);
        headline.setTextColor(0xFF26383B);
        headline.setMaxLines(2);
        headline.setPadding(dp(10), 0, 0, 0);
        head.addView(headline, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(head, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        MediaView media = new MediaView(getContext());
        // Zero height with weight 1 gives the media whatever height the fixed slot leaves after
        // the other rows.
        LinearLayout.LayoutParams mediaLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        mediaLp.topMargin = dp(8);
        root.addView(media, mediaLp);

        TextView body = new TextView(getContext());
        body.setTextSize(13);
        body.setTextColor(0xFF7C8383);
        body.setMaxLines(2);
        body.setPadding(0, dp(8), 0, dp(8));
        root.addView(body);

        Button cta = new Button(getContext());
        cta.setAllCaps(false);
        cta.setTextColor(Color.WHITE);
        cta.setBackgroundColor(0xFF77A875);
        root.addView(cta, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));

        headline.setText(ad.getHeadline());
        body.setText(ad.getBody());
        // The body, the call to action and the icon collapse with GONE when the ad lacks them,
        // which leaves their space to the media.
        body.setVisibility(ad.getBody() == null ? View.GONE : View.VISIBLE);
        cta.setText(ad.getCallToAction());
        cta.setVisibility(ad.getCallToAction() == null ? View.GONE : View.VISIBLE);
        if (ad.getIcon() != null) icon.setImageDrawable(ad.getIcon().getDrawable());
        else icon.setVisibility(View.GONE);

        media.setMediaContent(ad.getMediaContent());
        adView.setHeadlineView(headline);
        adView.setIconView(icon);
        adView.setMediaView(media);
        adView.setBodyView(body);
        adView.setCallToActionView(cta);
        // setNativeAd comes after every asset view is registered, so the SDK can bind clicks and
        // impressions to them.
        adView.setNativeAd(ad);
        return adView;
    }

    private void attachAt(AdState state, NativeAdView adView, int left, int top, int width, int height) {
        FrameLayout root = getActivity().findViewById(android.R.id.content);
        // Each slot gets its own wrapper container; this is what hideCurrentAd removes and
        // applyVisiblePosition moves.
        state.currentContainer = new FrameLayout(getContext());
        state.currentContainer.addView(adView, new FrameLayout.LayoutParams(width, height));
        // Inserted just beneath the topmost child of the content view.
        root.addView(state.currentContainer, Math.max(0, root.getChildCount() - 1));
        applyVisiblePosition(state, adView, left, top, width, height);
    }

    /** Places and sizes the slot container and its card, or hides it when the slot has no size. */
    private void applyVisiblePosition(AdState state, View adView, int left, int top, int width, int height) {
        if (width <= 0 || height <= 0 || state.currentContainer == null) {
            if (state.currentContainer != null) state.currentContainer.setVisibility(View.INVISIBLE);
            return;
        }
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(width, height);
        layout.leftMargin = left;
        layout.topMargin = top;
        // Top-start gravity makes the margins act as offsets from the content view's top-left
        // corner.
        layout.gravity = Gravity.TOP | Gravity.START;
        state.currentContainer.setLayoutParams(layout);
        // The card gets the container's size, and any vertical translation is reset.
        adView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        adView.setTranslationY(0);
        state.currentContainer.setVisibility(View.VISIBLE);
    }

    private void hideCurrentAd(String slotId) {
        if (slotId == null) {
            // Iterates over a copy because each recursive call removes its key from states.
            for (String key : new ArrayList<>(states.keySet())) hideCurrentAd(key);
            return;
        }
        AdState state = states.remove(slotId);
        if (state == null) return;
        if (state.pending != null) state.pending.reject("Ad request cancelled", "ADMOB_CANCELLED");
        if (state.currentContainer != null && state.currentContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) state.currentContainer.getParent()).removeView(state.currentContainer);
        }
        // The record is already out of states at this point, so late load callbacks for it treat
        // it as stale.
        if (state.currentAd != null) state.currentAd.destroy();
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: dp(12) at density 2.75 is 33.
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    @Override
    protected void handleOnDestroy() {
        // Tears down the banner and every native slot, rejecting any call still waiting on a load.
        clearBanner();
        hideCurrentAd(null);
    }
}
