/*
 * Tests the Play billing plugin against StoreStandIn, whose offers and purchases each test seeds
 * before creating its Page. Covered are which base plans getProducts lists, purchase checks and
 * the one-purchase-at-a-time rule, replacing an old subscription, and opening the subscriptions
 * page. Also covered are purchase updates on resume and the rejection of an open purchase at
 * destroy. A purchase ends USER_CANCELED unless StoreStandIn.letNextPurchaseThrough is called
 * before it.
 */
package com.jaltafen.app;

import static com.jaltafen.app.Page.code;
import static com.jaltafen.app.Page.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StoreStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class NativeGoogleBillingPlayTest {
  private static final String BASIC = "jaltafen_basic_monthly";
  private static final String PREMIUM = "jaltafen_premium";
  private static final String ACCOUNT = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
  private Page page;

  @Before
  public void setUp() {
    // The store's state outlives a test, so it is cleared and reseeded before each new Page. The
    // seeds are a basic monthly plan with and without an intro offer, a basic yearly plan billed
    // P1M, a premium yearly plan with phases P1W then P1Y, and an unrelated product.
    StoreStandIn.clear();
    StoreStandIn.addOffer(BASIC, "monthly", null, "$1.99", "P1M");
    StoreStandIn.addOffer(BASIC, "monthly", "intro", "$0.99", "P1M");
    StoreStandIn.addOffer(BASIC, "yearly", null, "$9.99", "P1M");
    StoreStandIn.addOffer(PREMIUM, "yearly", null, "$19.99", "P1W", "P1Y");
    StoreStandIn.addOffer("other", "monthly", null, "$5.00", "P1M");
    page = new Page();
  }

  private JSONObject purchase(String productId, String basePlanId, Object... more) throws Exception {
    // The fixed options come first and any extras are appended. For example, more =
    // {"oldPurchaseToken", "old"} gives an eight-element array.
    Object[] options = {"productId", productId, "basePlanId", basePlanId, "obfuscatedAccountId", ACCOUNT};
    Object[] all = java.util.Arrays.copyOf(options, options.length + more.length);
    System.arraycopy(more, 0, all, options.length, more.length);
    return page.call("NativeGoogleBilling", "purchase", all);
  }

  /** The store's purchases as the page sees them: "productId state" each. */
  private Set<String> restored() throws Exception {
    // A TreeSet makes the comparison independent of the order of purchases in the answer.
    JSONArray purchases = page.call("NativeGoogleBilling", "restore").getJSONObject("data").getJSONArray("purchases");
    Set<String> found = new TreeSet<>();
    for (int i = 0; i < purchases.length(); i++) {
      found.add(purchases.getJSONObject(i).getString("productId") + " " + purchases.getJSONObject(i).getString("state"));
    }
    return found;
  }

  @Test
  public void listsOnlyPlainBasePlansBilledAsTheirIdSays() throws Exception {
    JSONArray options = page.call("NativeGoogleBilling", "getProducts").getJSONObject("data").getJSONArray("options");
    Set<String> plans = new TreeSet<>();
    for (int i = 0; i < options.length(); i++) {
      JSONObject plan = options.getJSONObject(i);
      plans.add(plan.getString("productId") + " " + plan.getString("basePlanId") + " " + plan.getString("priceString")
          + " " + plan.getString("billingPeriod") + " " + plan.getString("offerToken"));
    }
    // Only offers without an offer id are listed, so the intro offer is dropped. The basic yearly
    // plan is also dropped because it bills P1M. Premium yearly reports P1Y, its last phase. The
    // unrelated product never appears. Each offerToken has the form product:plan:null for these
    // seeds.
    assertEquals(new TreeSet<>(java.util.Arrays.asList(BASIC + " monthly $1.99 P1M " + BASIC + ":monthly:null",
        PREMIUM + " yearly $19.99 P1Y " + PREMIUM + ":yearly:null")), plans);
  }

  @Test
  public void purchaseChecksItsRequestAndEndsUnpaidUnlessLetThrough() throws Exception {
    // An unknown product, an unknown plan and an account id that is not 64 lowercase hex
    // characters all fail the same parameter check.
    assertEquals("Invalid purchase parameters.", message(purchase("other", "monthly")));
    assertEquals("Invalid purchase parameters.", message(purchase(BASIC, "weekly")));
    assertEquals("Invalid purchase parameters.", message(page.call("NativeGoogleBilling", "purchase", "productId", BASIC, "basePlanId", "monthly", "obfuscatedAccountId", "ABC")));
    // A purchase before getProducts asks for a reload. Once products are loaded, an unlisted plan
    // id is reported unavailable and an unknown replacementMode is rejected.
    assertEquals("Reload products before purchasing.", message(purchase(BASIC, "monthly")));
    page.call("NativeGoogleBilling", "getProducts");
    assertEquals("This base plan is unavailable.", message(purchase(BASIC, "monthly-prepaid")));
    assertEquals("Invalid subscription replacement mode.", message(purchase(BASIC, "monthly", "oldPurchaseToken", "old", "replacementMode", "sideways")));

    // This purchase is left open so the next one is refused; since it was not let through, it then
    // ends USER_CANCELED.
    String unpaid = page.send("NativeGoogleBilling", "purchase", "productId", BASIC, "basePlanId", "monthly", "obfuscatedAccountId", ACCOUNT);
    assertEquals("Another purchase is in progress.", message(purchase(PREMIUM, "yearly")));
    assertEquals("USER_CANCELED", code(page.answer(unpaid)));

    // The listener is registered before the purchase so its update is caught; the update must
    // carry the same purchase JSON as the purchase's own answer.
    String updates = page.listen("NativeGoogleBilling", "purchasesUpdated");
    StoreStandIn.letNextPurchaseThrough();
    JSONObject bought = purchase(PREMIUM, "yearly").getJSONObject("data").getJSONArray("purchases").getJSONObject(0);
    assertEquals(PREMIUM, bought.getString("productId"));
    assertEquals("purchased", bought.getString("state"));
    assertEquals(bought.toString(), page.answers(updates).get(0).getJSONObject("data").getJSONArray("purchases").getJSONObject(0).toString());
  }

  @Test
  public void replacementKeepsTheOldPlanOnlyWhenDeferred() throws Exception {
    StoreStandIn.addPurchase(BASIC, "old", Purchase.PurchaseState.PURCHASED);
    // The purchase of the unrelated product never shows in restore, which lists only this app's
    // products.
    StoreStandIn.addPurchase("other", "elsewhere", Purchase.PurchaseState.PURCHASED);
    page.call("NativeGoogleBilling", "getProducts");
    StoreStandIn.letNextPurchaseThrough();
    purchase(PREMIUM, "yearly", "oldPurchaseToken", "old", "replacementMode", "deferred");
    // With replacementMode "deferred", the old basic plan stays beside the new premium one.
    assertEquals(new TreeSet<>(java.util.Arrays.asList(BASIC + " purchased", PREMIUM + " purchased")), restored());

    StoreStandIn.clear();
    StoreStandIn.addPurchase(BASIC, "old", Purchase.PurchaseState.PENDING);
    assertEquals(new TreeSet<>(java.util.Arrays.asList(BASIC + " pending")), restored());
    StoreStandIn.letNextPurchaseThrough();
    purchase(PREMIUM, "yearly", "oldPurchaseToken", "old");
    // Without a mode, the replacement removes the old basic purchase, here one that was pending.
    assertEquals(new TreeSet<>(java.util.Arrays.asList(PREMIUM + " purchased")), restored());
  }

  @Test
  public void manageSubscriptionsOpensThePlaySubscriptionsPage() throws Exception {
    assertTrue(page.call("NativeGoogleBilling", "manageSubscriptions", "productId", BASIC).getBoolean("success"));
    Intent view = shadowOf(page.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    // The VIEW intent carries the product as sku and the package in its query string.
    assertEquals("https://play.google.com/store/account/subscriptions?sku=" + BASIC + "&package=com.example.myfridgo", view.getDataString());
  }

  @Test
  public void resumeSendsPurchasesAndDestroyRejectsAPendingPurchase() throws Exception {
    StoreStandIn.addPurchase(PREMIUM, "token", Purchase.PurchaseState.PURCHASED);
    page.call("NativeGoogleBilling", "getProducts");
    String updates = page.listen("NativeGoogleBilling", "purchasesUpdated");
    // Pausing and resuming makes the plugin send the store's current purchases to
    // purchasesUpdated, here the seeded token.
    page.controller.pause().resume();
    assertEquals("token", page.answers(updates).get(0).getJSONObject("data").getJSONArray("purchases").getJSONObject(0).getString("purchaseToken"));

    String pending = page.send("NativeGoogleBilling", "purchase", "productId", BASIC, "basePlanId", "monthly", "obfuscatedAccountId", ACCOUNT);
    // A purchase still open when the activity is destroyed is answered ACTIVITY_CLOSED.
    page.controller.pause().stop().destroy();
    assertEquals("ACTIVITY_CLOSED", code(page.answer(pending)));
  }
}
