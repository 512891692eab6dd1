// Stand-in for Google Mobile Ads (an ad service, not rebuilt): serves a plain ad.
package com.google.android.gms.ads;

/** The network's answer to an unusable request. */
public final class LoadAdError {
    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final int code;
    private final String message;

    private LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    static LoadAdError invalidRequest(String message) {
        return new LoadAdError(ERROR_CODE_INVALID_REQUEST, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return "com.google.android.gms.ads";
    }

    public ResponseInfo getResponseInfo() {
        return null;
    }
}
