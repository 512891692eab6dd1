// Stand-in for Google Play Billing (a billing service, not rebuilt): the store behind BillingClient.
// It holds no products and no purchases, and every checkout ends unpaid, until a test's own call
// puts them here or lets one purchase through. Nothing outside a test calls these methods.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class StoreStandIn {
    static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    static final List<Purchase> purchases = new ArrayList<>();
    private static boolean letThrough;

    private StoreStandIn() {}

    /** Adds a subscription offer (offerId null for a base plan) with its pricing phases' periods, in order. */
    public static synchronized void addOffer(String productId, String basePlanId, String offerId, String formattedPrice, String... billingPeriods) {
        ProductDetails details = products.computeIfAbsent(productId,
            id -> new ProductDetails(id, BillingClient.ProductType.SUBS, new ArrayList<>()));
        List<ProductDetails.PricingPhase> phases = new ArrayList<>();
        for (String period : billingPeriods) phases.add(new ProductDetails.PricingPhase(formattedPrice, period));
        details.getSubscriptionOfferDetails().add(new ProductDetails.SubscriptionOfferDetails(basePlanId, offerId,
            productId + ":" + basePlanId + ":" + offerId, new ProductDetails.PricingPhases(phases)));
    }

    public static synchronized void addPurchase(String productId, String purchaseToken, int purchaseState) {
        purchases.add(new Purchase(Collections.singletonList(productId), purchaseToken, purchaseState));
    }

    /** The next checkout is paid. */
    public static synchronized void letNextPurchaseThrough() {
        letThrough = true;
    }

    public static synchronized void clear() {
        products.clear();
        purchases.clear();
        letThrough = false;
    }

    /** Ends a checkout: null when unpaid, else the new purchase, which replaces the old one unless deferred. */
    static synchronized Purchase checkout(BillingFlowParams params) {
        if (!letThrough) return null;
        letThrough = false;
        BillingFlowParams.SubscriptionUpdateParams update = params.subscriptionUpdateParams;
        if (update != null && update.replacementMode != BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.DEFERRED) {
            purchases.removeIf(old -> old.getPurchaseToken().equals(update.oldPurchaseToken));
        }
        Purchase purchase = new Purchase(Arrays.asList(params.productDetailsParamsList.get(0).productDetails.getProductId()),
            "token-" + UUID.randomUUID(), Purchase.PurchaseState.PURCHASED);
        purchases.add(purchase);
        return purchase;
    }
}
