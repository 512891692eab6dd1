// Stand-in for Google Mobile Ads (an ad service, not rebuilt): serves a plain ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A banner: loading it fills the view with a plain ad of its size, and loads it again every minute, as the service refreshes a banner. */
public class AdView extends FrameLayout {
    private static final long REFRESH_MS = 60_000L;
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        main.post(() -> {
            if (adListener == null) return;
            if (adUnitId == null || adUnitId.isEmpty() || adSize == null) {
                adListener.onAdFailedToLoad(LoadAdError.invalidRequest("The ad unit id and ad size must be set."));
                return;
            }
            removeAllViews();
            TextView ad = new TextView(getContext());
            ad.setText("Ad");
            ad.setGravity(Gravity.CENTER);
            ad.setTextColor(Color.BLACK);
            ad.setBackgroundColor(0xFFFFE08A);
            addView(ad, new LayoutParams(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext())));
            adListener.onAdLoaded();
            main.postDelayed(() -> loadAd(request), REFRESH_MS);
        });
    }

    public void destroy() {
        removeAllViews();
        adListener = null;
    }
}
