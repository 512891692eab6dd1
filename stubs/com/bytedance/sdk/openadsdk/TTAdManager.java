// Stand-in for the Pangle ad SDK (an ad service, not rebuilt; see TTAdSdk): serves a plain ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}
