/*
 * Connects the web layer to Play Billing for a fixed set of subscription products. Every billing
 * method goes through connected, which checks the package, builds one shared BillingClient on the
 * UI thread when first needed, and runs the action once the client is ready. getProducts fills the
 * products cache and purchase reads from it, so products must be loaded before a purchase. A
 * purchase waits in the single pendingPurchase slot until onPurchasesUpdated, a three-minute
 * timeout, a failed checkout launch or activity destruction settles it, whichever comes first.
 * Successful purchase updates, and a refresh on each resume, are also broadcast as
 * purchasesUpdated events.
 */
package com.jaltafen.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@CapacitorPlugin(name = "NativeGoogleBilling")
public class NativeGoogleBillingPlugin extends Plugin implements PurchasesUpdatedListener {
  /**
   * Allow-list of product IDs: only these are queried, accepted by purchase and reported by
   * serialize.
   */
  private static final Set<String> IDS = new HashSet<>(Arrays.asList(
      "jaltafen_basic_monthly",
      "jaltafen_premium"
  ));

  private BillingClient client;
  /**
   * Holds the one purchase call awaiting a result; whichever path settles it clears it first, so
   * later paths find null and do nothing.
   */
  private PluginCall pendingPurchase;
  private final Map<String, ProductDetails> products = new HashMap<>();
  /**
   * Main-looper handler that schedules and cancels purchaseTimeout.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Fires 180 seconds after checkout is launched if nothing settled the call before; by then
   * rejectPurchase ignores it if the slot is already empty.
   */
  private final Runnable purchaseTimeout = () -> rejectPurchase(
      "PURCHASE_TIMEOUT",
      "Purchase confirmation timed out. Use Restore purchases to check the result."
  );

  /**
   * Maps the supported base plan IDs to ISO 8601 periods, for example yearly-prepaid gives P1Y;
   * null marks any other ID as unsupported, which getProducts and purchase both use to filter.
   */
  private static String basePlanPeriod(String basePlanId) {
    if ("monthly".equals(basePlanId) || "monthly-prepaid".equals(basePlanId)) {
      return "P1M";
    }
    if ("yearly".equals(basePlanId) || "yearly-prepaid".equals(basePlanId)) {
      return "P1Y";
    }
    return null;
  }

  private boolean supported(PluginCall call) {
    // Billing is offered only when the running package ID equals this fixed one, the same one
    // manageSubscriptions uses; otherwise the call is rejected with GOOGLE_PACKAGE_UNAVAILABLE.
    if (!"com.example.myfridgo".equals(getContext().getPackageName())) {
      call.reject("Google Play purchases require the Google Play application.", "GOOGLE_PACKAGE_UNAVAILABLE");
      return false;
    }
    return true;
  }

  private void connected(PluginCall call, Runnable action) {
    if (!supported(call)) return;
    // Creating and checking the client on the UI thread keeps concurrent calls from each building
    // their own client.
    getActivity().runOnUiThread(() -> {
      if (client == null) {
        client = BillingClient.newBuilder(getContext())
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .enablePrepaidPlans()
                .build())
            .enableAutoServiceReconnection()
            .build();
      }
      // A ready client runs the action at once; otherwise a connection attempt runs it on success
      // or rejects the call with the response code.
      if (client.isReady()) {
        action.run();
        return;
      }
      client.startConnection(new BillingClientStateListener() {
        @Override public void onBillingSetupFinished(BillingResult result) {
          if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) action.run();
          else call.reject(
              "Could not connect to Google Play (" + result.getResponseCode() + ").",
              "BILLING_UNAVAILABLE"
          );
        }
        @Override public void onBillingServiceDisconnected() {}
      });
    });
  }

  private JSArray serialize(List<Purchase> purchases) {
    JSArray array = new JSArray();
    // A null list yields an empty array rather than failing.
    if (purchases == null) return array;
    for (Purchase purchase : purchases) {
      // Purchases that hold none of the allowed product IDs are dropped, and a purchase listing
      // several products is reported under its first.
      if (Collections.disjoint(purchase.getProducts(), IDS)) continue;
      JSObject item = new JSObject();
      item.put("purchaseToken", purchase.getPurchaseToken());
      if (!purchase.getProducts().isEmpty()) item.put("productId", purchase.getProducts().get(0));
      // Any state other than PURCHASED is reported as pending.
      item.put("state", purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ? "purchased" : "pending");
      array.put(item);
    }
    return array;
  }

  /**
   * Shared by the timeout, a failed launch, error updates and destroy; being synchronized like
   * onPurchasesUpdated means only one of them takes the pending call, so it is settled once.
   */
  private synchronized void rejectPurchase(String code, String message) {
    PluginCall call = pendingPurchase;
    if (call == null) return;
    pendingPurchase = null;
    handler.removeCallbacks(purchaseTimeout);
    call.reject(message, code);
  }

  /**
   * An OK update resolves any pending call with the serialized purchases and always broadcasts
   * them, so purchases arriving with no call pending still reach listeners; any other code rejects
   * the pending call.
   */
  @Override public synchronized void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
    JSObject event = new JSObject();
    event.put("purchases", serialize(purchases));
    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
      PluginCall call = pendingPurchase;
      if (call != null) {
        pendingPurchase = null;
        handler.removeCallbacks(purchaseTimeout);
        call.resolve(event);
      }
      notifyListeners("purchasesUpdated", event);
      return;
    }
    // Error updates are not broadcast; a cancel maps to USER_CANCELED and every other code to
    // BILLING_ERROR.
    rejectPurchase(
        result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED
            ? "USER_CANCELED"
            : "BILLING_ERROR",
        "Google Play purchase did not complete (" + result.getResponseCode() + ")."
    );
  }

  @PluginMethod public void getProducts(PluginCall call) {
    connected(call, () -> {
      List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
      for (String id : IDS) {
        productList.add(QueryProductDetailsParams.Product.newBuilder()
            .setProductId(id)
            .setProductType(BillingClient.ProductType.SUBS)
            .build());
      }
      client.queryProductDetailsAsync(
          QueryProductDetailsParams.newBuilder().setProductList(productList).build(),
          (result, productDetailsResult) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
              call.reject("Could not load Google Play products.", "PRODUCTS_UNAVAILABLE");
              return;
            }
            // The cache is replaced, not merged, so only products returned by this query remain
            // purchasable.
            products.clear();
            JSArray plans = new JSArray();
            for (ProductDetails details : productDetailsResult.getProductDetailsList()) {
              products.put(details.getProductId(), details);
              if (details.getSubscriptionOfferDetails() == null) continue;
              for (ProductDetails.SubscriptionOfferDetails offer : details.getSubscriptionOfferDetails()) {
                // Only plain base plans are listed, not optional offers on them.
                if (offer.getOfferId() != null) continue;
                String expectedPeriod = basePlanPeriod(offer.getBasePlanId());
                if (expectedPeriod == null) continue;
                List<ProductDetails.PricingPhase> phases = offer.getPricingPhases().getPricingPhaseList();
                if (phases.isEmpty()) continue;
                // The last pricing phase is the recurring price after any introductory phases; a
                // plan whose recurring period disagrees with its ID, such as a monthly plan billed
                // P3M, is left out.
                ProductDetails.PricingPhase price = phases.get(phases.size() - 1);
                if (!expectedPeriod.equals(price.getBillingPeriod())) continue;
                JSObject item = new JSObject();
                item.put("productId", details.getProductId());
                item.put("basePlanId", offer.getBasePlanId());
                item.put("offerToken", offer.getOfferToken());
                item.put("priceString", price.getFormattedPrice());
                item.put("billingPeriod", price.getBillingPeriod());
                plans.put(item);
              }
            }
            JSObject response = new JSObject();
            response.put("options", plans);
            call.resolve(response);
          });
    });
  }

  @PluginMethod public void purchase(PluginCall call) {
    String productId = call.getString("productId");
    String basePlanId = call.getString("basePlanId");
    String accountId = call.getString("obfuscatedAccountId");
    // Parameters are checked before connecting: product and plan must be supported, and the
    // account ID must be exactly 64 lowercase hex characters.
    if (!IDS.contains(productId) || basePlanPeriod(basePlanId) == null
        || accountId == null
        || !accountId.matches("[a-f0-9]{64}")) {
      call.reject("Invalid purchase parameters.");
      return;
    }
    connected(call, () -> {
      // A second purchase started while checkout is open is rejected here instead of replacing the
      // pending call.
      if (pendingPurchase != null) {
        call.reject("Another purchase is in progress.");
        return;
      }
      ProductDetails details = products.get(productId);
      ProductDetails.SubscriptionOfferDetails selected = null;
      if (details != null && details.getSubscriptionOfferDetails() != null) {
        for (ProductDetails.SubscriptionOfferDetails offer : details.getSubscriptionOfferDetails()) {
          // Only the base plan itself, with no offer ID, can be picked; if several match, the last
          // one wins.
          if (basePlanId.equals(offer.getBasePlanId()) && offer.getOfferId() == null) selected = offer;
        }
      }
      // No cache entry means getProducts has not run or did not return this product, so the caller
      // is told to reload; a cached product lacking this plan gets a different message.
      if (details == null || selected == null) {
        call.reject(details == null || details.getSubscriptionOfferDetails() == null
            ? "Reload products before purchasing." : "This base plan is unavailable.");
        return;
      }
      BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
          .setProductDetails(details)
          .setOfferToken(selected.getOfferToken())
          .build();
      BillingFlowParams.Builder flow = BillingFlowParams.newBuilder()
          .setProductDetailsParamsList(Collections.singletonList(productParams))
          .setObfuscatedAccountId(accountId);
      String oldToken = call.getString("oldPurchaseToken");
      String mode = call.getString("replacementMode", "upgrade");
      // An old token turns the flow into a plan change; the mode defaults to upgrade, which maps
      // to time proration, while deferred maps to DEFERRED and same-tier to CHARGE_FULL_PRICE.
      if (oldToken != null && !oldToken.isEmpty()) {
        if (!Arrays.asList("upgrade", "deferred", "same-tier").contains(mode)) {
          call.reject("Invalid subscription replacement mode.");
          return;
        }
        int replacement = "deferred".equals(mode)
            ? BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.DEFERRED
            : "same-tier".equals(mode)
                ? BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE
                : BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION;
        flow.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
            .setOldPurchaseToken(oldToken)
            .setSubscriptionReplacementMode(replacement)
            .build());
      }
      // The pending call and timeout are set before launching, so an early update or a failed
      // launch finds them in place.
      pendingPurchase = call;
      handler.postDelayed(purchaseTimeout, 180_000);
      BillingResult result = client.launchBillingFlow(getActivity(), flow.build());
      // A non-OK result means the checkout never opened; fail the pending call now.
      if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
        rejectPurchase(
            "BILLING_ERROR",
            "Could not open Google Play checkout (" + result.getResponseCode() + ")."
        );
      }
    });
  }

  @PluginMethod public void restore(PluginCall call) {
    // Restore returns current subscriptions through the same filter as updates and leaves the
    // pending call alone.
    connected(call, () -> client.queryPurchasesAsync(
        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
        (result, purchases) -> {
          if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            call.reject("Could not restore Google Play purchases.");
            return;
          }
          JSObject response = new JSObject();
          response.put("purchases", serialize(purchases));
          call.resolve(response);
        }));
  }

  @PluginMethod public void manageSubscriptions(PluginCall call) {
    if (!supported(call)) return;
    String productId = call.getString("productId");
    Uri.Builder uri = Uri.parse("https://play.google.com/store/account/subscriptions").buildUpon();
    // Only an allowed product ID adds the product and package parameters; otherwise the general
    // subscriptions page opens.
    if (IDS.contains(productId)) {
      uri.appendQueryParameter("sku", productId).appendQueryParameter("package", "com.example.myfridgo");
    }
    getActivity().runOnUiThread(() -> {
      // startActivity throws when nothing can handle the URI, and that becomes a rejection instead
      // of a crash.
      try {
        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri.build()));
        call.resolve();
      } catch (Exception error) {
        call.reject("Could not open subscription management.");
      }
    });
  }

  @Override protected void handleOnResume() {
    super.handleOnResume();
    // Refreshes listeners with current subscriptions on resume, but only with a connected client
    // and no purchase waiting; query failures are ignored.
    if (client == null || !client.isReady() || pendingPurchase != null) return;
    client.queryPurchasesAsync(
        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
        (result, purchases) -> {
          if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
          JSObject event = new JSObject();
          event.put("purchases", serialize(purchases));
          notifyListeners("purchasesUpdated", event);
        }
    );
  }

  @Override protected void handleOnDestroy() {
    // The pending call is rejected before the connection ends, since no update can reach it
    // afterwards.
    rejectPurchase("ACTIVITY_CLOSED", "Restore purchases after reopening the app.");
    if (client != null) client.endConnection();
    super.handleOnDestroy();
  }
}
