// Stand-in for the number-auth SDK (a sign-in service, not rebuilt). getLoginToken shows a login page
// over the activity: the listener hears 600001 when it is shown, and 600000 with a token once the
// user has ticked the agreements and tapped login. Results reach the listener on the main looper.
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.json.JSONObject;

import java.util.UUID;

public final class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener listener;
    private String sdkInfo;
    private AuthUIConfig uiConfig = new AuthUIConfig.Builder().create();
    private LinearLayout loginPage;
    private Button loginButton;

    private PhoneNumberAuthHelper() {}

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        instance.listener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    /** With null, results are no longer delivered. */
    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    /**
     * The timeout is ignored here. The SDK instead fails the call when the carrier network does
     * not answer within it.
     */
    public void getLoginToken(Context context, int timeoutMillis) {
        if (sdkInfo == null || sdkInfo.isEmpty()) {
            deliver(false, "600017", "AppID、Appkey解析失败", null);
            return;
        }
        main.post(() -> {
            quitLoginPage();
            loginPage = new LinearLayout(context);
            loginPage.setOrientation(LinearLayout.VERTICAL);
            loginPage.setGravity(Gravity.CENTER);
            loginPage.setBackgroundColor(Color.WHITE);
            CheckBox privacy = new CheckBox(context);
            privacy.setText("同意" + uiConfig.privacyOneName + uiConfig.privacyTwoName);
            privacy.setChecked(uiConfig.privacyState);
            loginButton = new Button(context);
            loginButton.setText("本机号码一键登录");
            loginButton.setOnClickListener(view -> {
                // Like the SDK, login waits until the agreements are ticked.
                if (!privacy.isChecked()) return;
                loginButton.setEnabled(false);
                // The token is built locally from the sdk info's hash code and a random UUID. The
                // SDK fetches it from the carrier network instead.
                String token = Integer.toHexString(sdkInfo.hashCode()) + "-" + UUID.randomUUID();
                reporter.log("login token issued");
                deliver(true, "600000", "获取token成功", token);
            });
            loginPage.addView(privacy);
            loginPage.addView(loginButton);
            ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).addView(loginPage,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            deliver(true, "600001", "唤起授权页成功", null);
        });
    }

    /** Ends the loading state that a tap on login started. */
    public void hideLoginLoading() {
        if (loginButton != null) loginButton.setEnabled(true);
    }

    public void quitLoginPage() {
        if (loginPage != null && loginPage.getParent() instanceof ViewGroup) ((ViewGroup) loginPage.getParent()).removeView(loginPage);
        loginPage = null;
        loginButton = null;
    }

    private void deliver(boolean success, String code, String message, String token) {
        String json;
        try {
            json = new JSONObject().put("code", code).put("msg", message).putOpt("token", token).toString();
        } catch (Exception impossible) {
            throw new IllegalStateException(impossible);
        }
        main.post(() -> {
            TokenResultListener current = listener;
            if (current == null) return;
            if (success) current.onTokenSuccess(json);
            else current.onTokenFailed(json);
        });
    }
}
