// Stand-in for the Pangle ad SDK (an ad service, not rebuilt; see TTAdSdk): serves a plain ad.
package com.bytedance.sdk.openadsdk.mediation.ad;

import android.view.View;

public interface MediationExpressRenderListener {
    void onAdClick();

    void onAdShow();

    /** width and height in dp. */
    void onRenderSuccess(View view, float width, float height, boolean selfAdClick);

    void onRenderFail(View view, String message, int code);
}
