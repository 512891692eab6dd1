// Stand-in for the number-auth SDK (a sign-in service, not rebuilt; see PhoneNumberAuthHelper).
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenRet {
    private final String code;
    private final String token;

    private TokenRet(String code, String token) {
        this.code = code;
        this.token = token;
    }

    public static TokenRet fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Only code and token are kept. The SDK's TokenRet also exposes the message.
            return new TokenRet(object.optString("code", null), object.optString("token", null));
        } catch (JSONException error) {
            throw new IllegalArgumentException(error);
        }
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
