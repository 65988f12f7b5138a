// Stand-in for Play Billing's Purchase (see BillingClient): a paid purchase of one product.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String productId, purchaseToken, orderId;

    Purchase(String productId, String purchaseToken, String orderId) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return List.of(productId);
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(getProducts());
    }
}
