// Stand-in for Google Play Billing (com.android.billingclient:billing 5.1.0), which binds to the Play store app that no
// machine here has: only the members the app calls. It connects at once; product details come from the catalogue
// products.json (the app's product ids with titles and prices, as an operator sets them up in the store); every
// purchase answers unpaid (USER_CANCELED) unless a test's own call to payNextPurchase marked the next one paid: the
// app then receives that purchase (owned until consumed), whose token the backend stand-in checks against
// MoneyScripts.playPurchase. Callbacks come on the main looper, as the library delivers them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class BillingClient {
    public @interface BillingResponseCode { int OK = 0; int USER_CANCELED = 1; int ITEM_NOT_OWNED = 8; }
    public @interface ConnectionState { int DISCONNECTED = 0; int CONNECTED = 2; int CLOSED = 3; }
    public @interface SkuType { String INAPP = "inapp"; }

    /** The Play account's purchases not yet consumed, and the token and order id of the next one paid, if marked. */
    private static final List<Purchase> owned = new ArrayList<>();
    private static String[] nextPaid;

    private final PurchasesUpdatedListener listener;
    private int state = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the next billing flow ends paid, with this purchase token and order id. */
    public static void payNextPurchase(String purchaseToken, String orderId) {
        nextPaid = new String[] {purchaseToken, orderId};
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        state = ConnectionState.CONNECTED;
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public int getConnectionState() {
        return state;
    }

    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("products.json")) {
            JSONArray products = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                if (params.skus.contains(p.getString("productId")) && p.getString("type").equals(params.type))
                    found.add(new SkuDetails(p.toString()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("products.json", e);
        }
        post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /** The purchase screen: the user cancels, unless a test marked this purchase paid. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (nextPaid == null) {
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            Purchase paid = new Purchase(params.skuDetails.productId(), nextPaid[0], nextPaid[1]);
            nextPaid = null;
            owned.add(paid);
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), List.of(paid)));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> list = new ArrayList<>(owned);
        post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        boolean was = owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        int code = was ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(() -> consumeListener.onConsumeResponse(new BillingResult(code), params.purchaseToken));
    }
}
