/*
 * Bridges a JavaScript login request to a phone-number authentication helper and resolves the call
 * with the returned token. login checks the key, then on the UI thread records the call as
 * pending, builds the helper with a result listener, configures it and asks for a token. The
 * success path and fail() both take the pending call and null it on the plugin's monitor, so
 * whichever runs first settles the call and the other finds nothing. fail() also closes the login
 * page and detaches the listener, and it runs as well when the plugin is destroyed.
 */
package com.jaltafen.app;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

@CapacitorPlugin(name = "NativeNumberAuth")
public class NativeNumberAuthPlugin extends Plugin {
  /**
   * The call waiting for a token, non-null while authentication is in progress and cleared by
   * success or by fail().
   */
  private PluginCall pending;
  private PhoneNumberAuthHelper helper;

  @PluginMethod
  public void login(PluginCall call) {
    String sdkKey = call.getString("sdkKey");
    // Rejects a missing, empty or over-16384-character key before any work is posted to the UI
    // thread.
    if (sdkKey == null || sdkKey.isEmpty() || sdkKey.length() > 16384) {
      call.reject("号码认证暂不可用");
      return;
    }
    getActivity().runOnUiThread(() -> {
      // Only one login may be in flight, so a second call is rejected while the first is pending.
      if (pending != null) {
        call.reject("认证正在进行");
        return;
      }
      pending = call;
      try {
        helper = PhoneNumberAuthHelper.getInstance(getActivity(), new TokenResultListener() {
          @Override public void onTokenSuccess(String value) {
            try {
              TokenRet result = TokenRet.fromJson(value);
              // Other result codes leave the call pending.
              if (!"600000".equals(result.getCode()) || result.getToken() == null) return;
              // Pending is cleared before the page is closed, under the same lock as fail(), so a
              // later fail() finds nothing to reject.
              PluginCall current;
              synchronized (NativeNumberAuthPlugin.this) {
                current = pending;
                pending = null;
              }
              helper.quitLoginPage();
              helper.setAuthListener(null);
              if (current == null) return;
              JSObject output = new JSObject();
              output.put("token", result.getToken());
              current.resolve(output);
            } catch (Exception error) {
              fail("号码认证失败，请重试");
            }
          }
          @Override public void onTokenFailed(String value) { fail("号码认证未完成，请重试"); }
        });
        helper.getReporter().setLoggerEnable(false);
        helper.setAuthSDKInfo(sdkKey);
        helper.setAuthUIConfig(new AuthUIConfig.Builder()
          .setAppPrivacyOne("《用户协议》", "https://docs.example/terms-zh-CN.html")
          .setAppPrivacyTwo("《隐私政策》", "https://docs.example/privacy-zh-CN.html")
          .setPrivacyState(false)
          .create());
        // The token arrives later through the listener above rather than as a return value, with
        // 5000 passed as the timeout.
        helper.getLoginToken(getActivity(), 5000);
      } catch (Exception error) {
        // A setup error rejects the pending call and tears down whatever helper already exists.
        fail("号码认证暂不可用");
      }
    });
  }

  /**
   * Synchronized on the plugin instance, the same monitor the success path uses; it tolerates a
   * null helper or null pending, so calling it twice rejects at most once.
   */
  private synchronized void fail(String message) {
    PluginCall current = pending;
    pending = null;
    if (helper != null) {
      helper.hideLoginLoading();
      helper.quitLoginPage();
      helper.setAuthListener(null);
    }
    if (current != null) current.reject(message);
  }

  @Override protected void handleOnDestroy() {
    // Rejects any outstanding call before the plugin goes away, so JavaScript is not left waiting.
    fail("认证已关闭，请重试");
    super.handleOnDestroy();
  }
}
