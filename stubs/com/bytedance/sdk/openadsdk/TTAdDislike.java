// Stand-in for the Pangle ad SDK (an ad service, not rebuilt; see TTAdSdk): serves a plain ad.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    /** Hears the user's dislike of an ad. */
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
