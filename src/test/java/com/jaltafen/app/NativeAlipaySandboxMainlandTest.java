/*
 * Checks the mainland build's Alipay plugin. `pay` chooses the SDK environment from the call
 * (sandbox unless environment is "live"), refuses a second payment while one runs, and validates
 * the order string and environment before reaching PayTask. A payment ends with resultStatus 6001
 * unless PayTask.letNextPaymentThrough was called first, in which case it ends with 9000.
 */
package com.jaltafen.app;

import static com.jaltafen.app.Page.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAlipaySandboxMainlandTest {
  /**
   * The sandbox order fits the default environment. The live order fits only environment "live",
   * as the mismatch check below shows for the default.
   */
  private static final String SANDBOX_ORDER = "app_id=ALIPAY_SANDBOX_APP_ID&method=alipay.trade.app.pay&biz_content=%7B%7D&sign=x";
  private static final String LIVE_ORDER = "app_id=ALIPAY_LIVE_APP_ID&method=alipay.trade.app.pay&sign=x";
  private final Page page = new Page();

  private String status(JSONObject answer) throws Exception {
    return answer.getJSONObject("data").getString("resultStatus");
  }

  @Test
  public void paysInTheOrdersEnvironmentAndOnlyOnceAtATime() throws Exception {
    String first = page.send("NativeAlipaySandbox", "pay", "orderString", SANDBOX_ORDER);
    // The second pay arrives while the first is still open, so it is answered at once with the
    // in-progress message.
    assertEquals("支付正在进行", message(page.call("NativeAlipaySandbox", "pay", "orderString", SANDBOX_ORDER)));
    assertEquals("6001", status(page.answer(first)));
    assertTrue(EnvUtils.isSandBox());

    PayTask.letNextPaymentThrough();
    // The first payment's thread ends its run just after it answers.
    JSONObject paid = page.call("NativeAlipaySandbox", "pay", "orderString", LIVE_ORDER, "environment", "live");
    // The first payment's thread may still be finishing when the live pay arrives, so the call is
    // retried every 10 ms, up to 100 times (about one second), until it succeeds.
    for (int tries = 0; !paid.getBoolean("success") && tries < 100; tries++, Thread.sleep(10)) {
      paid = page.call("NativeAlipaySandbox", "pay", "orderString", LIVE_ORDER, "environment", "live");
    }
    assertEquals("9000", status(paid));
    // The live payment switched EnvUtils out of sandbox mode, undoing the first payment's setting.
    assertFalse(EnvUtils.isSandBox());
  }

  @Test
  public void rejectsBadEnvironmentsAndOrdersBeforeTheSdk() throws Exception {
    assertEquals("无效的支付环境", message(page.call("NativeAlipaySandbox", "pay", "orderString", SANDBOX_ORDER, "environment", "test")));
    assertEquals("无效的支付宝订单", message(page.call("NativeAlipaySandbox", "pay")));
    // Appending 16000 characters makes the order too long; the exact limit is not pinned here.
    assertEquals("无效的支付宝订单", message(page.call("NativeAlipaySandbox", "pay", "orderString", SANDBOX_ORDER + "x".repeat(16000))));
    assertEquals("支付应用与环境不匹配", message(page.call("NativeAlipaySandbox", "pay", "orderString", LIVE_ORDER)));
    assertEquals("支付应用与环境不匹配", message(page.call("NativeAlipaySandbox", "pay", "orderString",
        SANDBOX_ORDER.replace("alipay.trade.app.pay", "alipay.trade.page.pay"))));
  }
}
