// Stand-in for the Pangle ad SDK (an ad service, not rebuilt): one plain ad, as a banner or a feed ad.
// Its view has a close control ("不感兴趣") whose tap is the user's dislike.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

final class PlainAd implements TTNativeExpressAd, TTFeedAd {
    private final float density;
    private final int width;
    private final int height;
    private FrameLayout view;
    private TTAdDislike.DislikeInteractionCallback dislike;
    private MediationExpressRenderListener renderListener;

    PlainAd(Context context, int width, int height) {
        this.width = width;
        this.height = height;
        density = context.getResources().getDisplayMetrics().density;
        view = new FrameLayout(context);
        view.setBackgroundColor(0xFFFFE08A);
        TextView label = new TextView(context);
        label.setText("广告");
        label.setTextColor(Color.BLACK);
        view.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(Color.BLACK);
        close.setContentDescription("不感兴趣");
        close.setOnClickListener(v -> {
            if (dislike != null) dislike.onSelected(0, "不感兴趣", false);
        });
        view.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    @Override public View getExpressAdView() {
        return view;
    }

    @Override public View getAdView() {
        return view;
    }

    @Override public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislike = callback;
    }

    /**
     * Real mediation ads can report either kind; this stub always reports an express ad.
     */
    @Override public MediationNativeManager getMediationManager() {
        return () -> true;
    }

    @Override public void setExpressRenderListener(MediationExpressRenderListener listener) {
        renderListener = listener;
    }

    /** Renders at the requested size, reported in dp. */
    @Override public void render() {
        // Unlike the real SDK, this stub never calls onRenderFail, onAdShow or onAdClick;
        // onRenderSuccess is its only callback.
        new Handler(Looper.getMainLooper()).post(() -> {
            // destroy() drops the listener, so a destroyed ad renders nothing.
            if (renderListener != null) renderListener.onRenderSuccess(view, width / density, height / density, false);
        });
    }

    @Override public void destroy() {
        if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        view = null;
        dislike = null;
        renderListener = null;
    }
}
