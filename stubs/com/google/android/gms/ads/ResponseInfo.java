// Stand-in for Google Mobile Ads (an ad service, not rebuilt): serves a plain ad.
package com.google.android.gms.ads;

/** What the network said of a request; the stand-in reaches no network, so it gives none. */
public final class ResponseInfo {
    private ResponseInfo() {}

    public String getResponseId() {
        return null;
    }
}
