/*
 * In the Play build, `pay` is refused with a fixed unsupported message, even for a well-formed
 * sandbox app-pay order.
 */
package com.jaltafen.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAlipaySandboxPlayTest {
  @Test
  public void payIsUnsupportedInThePlayBuild() throws Exception {
    assertEquals("当前安装包不支持支付宝支付", Page.message(new Page().call("NativeAlipaySandbox", "pay",
        "orderString", "app_id=ALIPAY_SANDBOX_APP_ID&method=alipay.trade.app.pay")));
  }
}
