/*
 * In the mainland build every NativeGoogleBilling method fails with GOOGLE_PACKAGE_UNAVAILABLE.
 */
package com.jaltafen.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeGoogleBillingMainlandTest {
  @Test
  public void everyBillingCallIsUnavailableInTheMainlandBuild() throws Exception {
    Page page = new Page();
    for (String method : new String[] {"getProducts", "restore", "manageSubscriptions"}) {
      assertEquals("GOOGLE_PACKAGE_UNAVAILABLE", Page.code(page.call("NativeGoogleBilling", method)));
    }
    // Even a purchase with a known product, a plan and a 64-character hex account id gets the same
    // code.
    assertEquals("GOOGLE_PACKAGE_UNAVAILABLE", Page.code(page.call("NativeGoogleBilling", "purchase", "productId",
        "jaltafen_premium", "basePlanId", "yearly", "obfuscatedAccountId", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef")));
  }
}
