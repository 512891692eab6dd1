// Stand-in for the number-auth SDK (a sign-in service, not rebuilt; see PhoneNumberAuthHelper).
package com.mobile.auth.gatewayauth;

/** Hears each result as a JSON string that TokenRet.fromJson reads. */
public interface TokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
