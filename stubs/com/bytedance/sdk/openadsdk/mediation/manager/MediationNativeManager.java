// Stand-in for the Pangle ad SDK (an ad service, not rebuilt; see TTAdSdk): serves a plain ad.
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationNativeManager {
    /** True when the network renders the ad itself (express), false when the app must draw it. */
    boolean isExpress();
}
