// Stand-in for the number-auth SDK (a sign-in service, not rebuilt; see PhoneNumberAuthHelper).
package com.mobile.auth.gatewayauth;

import android.util.Log;

public final class PnsReporter {
    private boolean loggerEnabled = true;

    PnsReporter() {}

    public void setLoggerEnable(boolean enabled) {
        loggerEnabled = enabled;
    }

    void log(String message) {
        if (loggerEnabled) Log.d("PhoneNumberAuth", message);
    }
}
