/*
 * Shows the coin top-up packs, lets the user pick one, and adds coins either through a rewarded ad
 * or through an in-app purchase. init loads the pack list from the server into coinItems, with
 * free items (type 201) first and purchasable items (type 101) after them. connectBilling then
 * attaches the billing client, and queryProductDetails fills each purchasable item's SkuDetails. A
 * purchase runs through onPurchasesUpdated, queryPurchases, consumeAsync, onPurchaseResult and
 * verifyPurchase, which sends the token to the server and stores the returned balance. coinCount
 * is shared by every path and goes back to the caller in onBackPressed.
 */
package com.daltetec.sestyc.Activities.SestycShop;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.RewardedAdHelper;
import app.adapter.CoinTopupAdapter;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.PurchasesResponseListener;
import app.purchase.PurchasePrefs;
import app.util.AppPreferences;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.SestycCoinTopupObject;
import com.daltetec.sestyc.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the billing client's purchase listener and as the adapter's selection listener, so
 * onPurchasesUpdated and onCoinTopupSelected are both called back on this instance.
 */
public class SestycCoinTopupActivity extends AppCompatActivity implements PurchasesUpdatedListener,
        CoinTopupAdapter.CoinTopupListener{
    // Activity untuk komponen topup coin

    TextView coinCountView;

    /**
     * Intent extra key used twice: onCreate reads the starting balance under it, and onBackPressed
     * returns the final balance under it.
     */
    public static String COIN_COUNT_KEY = "coin_count";

    /**
     * Balance shown in coinCountView; replaced by the server's value in loadFreeCoin and
     * verifyPurchase, and by the returned extra in onActivityResult.
     */
    int coinCount = 0;

    UserPrefs userInfo;
    /**
     * Supplies the purchase key and ID sent with each verification; verifyPurchase swaps them for
     * the values the server returns on success.
     */
    PurchasePrefs purchaseStore;

    ProgressBar progressBar;
    RecyclerView recyclerView;

    /**
     * Same list instance the adapter receives in onCreate, so items added in init or removed in
     * removeFreeItem show up after a notify call; type 201 marks the ad-funded free item and type
     * 101 a store product.
     */
    final ArrayList<SestycCoinTopupObject> coinItems = new ArrayList<>();
    CoinTopupAdapter coinAdapter;

    RelativeLayout buttonContainer;
    TextView buttonText;

    /**
     * orderId and selectedProductId are written by onPurchasesUpdated and queryPurchases and read
     * by verifyPurchase; the pay click also writes selectedProductId.
     */
    String orderId;
    String selectedProductId;
    /**
     * queryPurchases creates a new dialog; verifyPurchase builds one only when none is showing, so
     * a single dialog covers both consume and verification.
     */
    ProgressDialog progressDialog;

    BillingClient billingClient;
    /**
     * Passed to every consumeAsync call; onDestroy sets it to null, after which queryPurchases
     * shows the error toast instead of querying.
     */
    ConsumeResponseListener purchaseUpdateListener;

    /**
     * adsKey1 goes with the free-coin request; saveAdsConfig fills both keys from the init
     * response, and until then adsKey1 is null.
     */
    private String adsKey1;
    private RewardedAdHelper rewardedAd;

    /**
     * Purchase ID of the chosen pack; while it is empty, updatePaymentButton leaves the pay button
     * disabled.
     */
    private String selectedItemId = "";

    private String adsKey2 = "";

    ImageView backButton;


    // Untuk load iklan
    RewardedAdHelper.RewardedCallback adListener = new RewardedAdHelper.RewardedCallback() {
        // Coins for watching the ad are requested only here, after the reward is granted, and not
        // when the ad closes.
        @Override
        public void onRewardGranted() {

            // Jika reward granted, maka kasih coin ke user
            loadFreeCoin();

        }

        // Tells the adapter no ad is ready; onAdLoaded sets this back to true when a new ad
        // arrives.
        @Override
        public void onAdClosed() {
            // Iklan ditutup

            coinAdapter.setPremiumStatus(false);

        }

        @Override
        public void onAdLoaded() {
            coinAdapter.setPremiumStatus(true);
        }
    };

    /**
     * Counts every call to startBillingConnection over the activity's life; the tenth counted call
     * is the last attempt, and the next call closes the screen.
     */
    int retryCount = 0;

    /**
     * The consume listener is set up at construction, so it already exists when init leads to a
     * consume, and only onDestroy clears it.
     */
    public SestycCoinTopupActivity() {
        // Handle hasil konsumsi item yang sudah dibeli
        purchaseUpdateListener = (billingResult, purchaseToken) -> onPurchaseResult(billingResult, purchaseToken);
    }

    private void showToast(String message) {
        CustomToast2.makeToast(SestycCoinTopupActivity.this, message, Toast.LENGTH_LONG).show();
    }


    @SuppressLint("SetTextI18n")
    private void loadFreeCoin() {

        // Hapus item iklan
        removeFreeItem();

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://coinshop.example/apis/global/shop/coin_topup_free.php")

                .addParam("fcm_id", userInfo.getFcmToken())
                .addParam("key1", adsKey1)

                .setListener(new JsonRequestBuilder.ResponseListener() {

                    @Override
                    public void onSuccess(Context context, String response) {
                        try {

                            JSONObject mainObj = new JSONObject(response);
                            int result = mainObj.getInt("result");

                            if (result == 1) {

                                // The old balance is kept so the gain can be worked out; for
                                // example 40 before and 55 returned gives a toast of 15 coins.
                                int oldCoinCount = coinCount;
                                coinCount = mainObj.getInt("coin_count");

                                coinCountView.setText(String.valueOf(coinCount));

                                int coinReceived = coinCount - oldCoinCount;

                                CustomToast2.showToast(getApplicationContext(),
                                        getString(R.string.free_coin_get_finish1) + " "
                                                + coinReceived + " "
                                                + getString(R.string.free_coin_get_finish2));

                            } else {
                                // Any result other than 1 leaves the screen and returns coinCount
                                // unchanged.
                                onBackPressed();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            onBackPressed();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        onBackPressed();
                    }
                })
                .send();

    }


    /**
     * Builds the SKU query list from type 101 items only, in list order, so the fixed free-item ID
     * is never sent to the store.
     */
    private ArrayList<String> getPurchasableIds() {

        ArrayList<String> itemsId = new ArrayList<>();

        for (int a = 0; a < coinItems.size(); a++) {

            // 101 merupakan item yang bisa dibeli (PURCHASABLE)
            if (coinItems.get(a).getTopUpType() == 101) {
                itemsId.add(coinItems.get(a).getPurchaseId());
            }

        }

        return itemsId;

    }


    /**
     * Returns the first type 101 item whose purchase ID matches and whose SkuDetails is still
     * empty, or -1 if there is none. Skipping filled items means that two items sharing one ID get
     * successive details: with the first already filled, the second one's index is returned.
     */
    private int findSkuIndex(String purchaseId) {

        for (int a = 0; a < coinItems.size(); a++) {

            // Pastikan yang dicari merupakan item yang bisa dibeli
            if (coinItems.get(a).getTopUpType() == 101) {

                // Item yang skuDetails-nya masih kosong
                if (coinItems.get(a).getPurchaseId().equals(purchaseId) && coinItems.get(a).getSkuDetails() == null) {
                    return a;
                }
            }

        }

        return -1;
    }


    /**
     * Items with no matching details keep a null skuDetails, and pressing pay on them does
     * nothing. An empty list shows the blank layer. A result other than 0 from getResponseCode() leaves the
     * screen unchanged.
     */
    private void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {

        // Jika ada response skuInfo dari playstore
        if (billingResult.getResponseCode() == 0 && skuDetailsList != null){

            // A non-empty result fills the matching items; an empty result shows the blank layer
            // and leaves the list unrefreshed.
            if (skuDetailsList.size() > 0) {

                // Ada beberapa produk yang dikembalikan playstore,
                // kita filter dulu sebelum disisipkan ke coinItem

                for (int a = 0; a < skuDetailsList.size(); a++) {

                    // The list arrives untyped, so each element is cast to SkuDetails here.
                    SkuDetails skuDetails = (SkuDetails) skuDetailsList.get(a);


                    try {
                        // Dapatkan purchase ID dari produknya
                        JSONObject jo = new JSONObject(skuDetails.getOriginalJson());
                        // The product ID is read from the details' original JSON and matched
                        // against each item's purchase ID; a parse error skips only this entry.
                        String productId = jo.getString("productId");

                        // Cari index item
                        int index = findSkuIndex(productId);

                        // Pastikan ada item yang bisa produknya dicari, dan
                        // skuDetails dari item tersebut masih kosong
                        if (index >= 0 && coinItems.get(index).getSkuDetails() == null) {

                            // Until this assignment, the pay click returns early for the item, so
                            // a pack with no matching details can be selected but not bought.
                            coinItems.get(index).setSkuDetails(skuDetails);

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                // Refresh list, then show the list
                runOnUiThread(() -> {
                    // refreshList hides the progress bar, notifies the adapter and scrolls to the
                    // top; it is posted through runOnUiThread, while the blank layer is hidden
                    // directly.
                    refreshList();
                });
                // Tutup semua layer error

                setBlankVisible(false);

            } else {
                setBlankVisible(true);
            }

        }

    }


    /**
     * The blank layer is hidden before init runs again; on success init builds a fresh billing
     * client through connectBilling.
     */
    private void onReloadClick(RelativeLayout blankContainer, View v) {

        blankContainer.setVisibility(View.GONE);

        init();

    }


    /**
     * Runs after a consume call. Only when getResponseCode() returns 0 is the token sent to the server.
     * Otherwise every pending purchase is queried and consumed again.
     */
    private void onPurchaseResult(BillingResult billingResult, String purchaseToken){

        // Setelah item dikonsumsi, verifikasi pembelian

        //  Pastikan konsumsi item berhasil
        if (billingResult.getResponseCode() == 0) {

            // Verifikasi pembelian
            verifyPurchase(purchaseToken);

        } else {

            // Jika gagal, query ulang pembelian
            queryPurchases();

        }

    }


    private void onBackClick(View v) {
        onBackPressed();
    }


    /**
     * Removes only the first type 201 item and stops. The break keeps the loop from reading past
     * an index that has just shifted. With no free item, nothing changes.
     */
    private void removeFreeItem() {


        // Mencari item coin gratis
        for (int a = 0; a < coinItems.size(); a++) {

            if (coinItems.get(a).getTopUpType() == 201) {

                // Hapus Item
                coinItems.remove(a);
                // notifyItemRemoved updates only the removed row instead of redrawing the whole
                // list.
                coinAdapter.notifyItemRemoved(a);

                break;
            }

        }

    }


    /**
     * Reuses the existing client when there is one, so only a missing client is rebuilt with this
     * activity as its purchase listener. A successful setup leads to queryProductDetails. A
     * disconnect calls this method again and forces the blank layer.
     */
    private void startBillingConnection() {

        // Penghitung untuk membatasi koneksi ulang

        if (retryCount >= 10) {

            // Batas percobaan koneksi tercapai
            finish();
            // Passing 0 and 0 closes the screen with no transition animation, unlike
            // onBackPressed.
            overridePendingTransition(0, 0);

            return;
        }

        retryCount += 1;

        // Init billingClient
        if (billingClient ==  null) {
            // The billing library requires enablePendingPurchases before build; the listener set
            // here receives onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(SestycCoinTopupActivity.this)
                    .setListener(SestycCoinTopupActivity.this)
                    .enablePendingPurchases()
                    .build();
        }

        // Connect billingLibrary
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {


                // Pastikan koneksi ke billing berhasil
                if (billingResult.getResponseCode() == 0){


                    // queryProductDetails checks the connection state again before it sends the
                    // query.
                    queryProductDetails();

                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                // Jika koneksi terputus, maka connect ulang
                startBillingConnection();

                // Paksa layar blank
                setBlankVisible(true);
            }
        });


    }


    /**
     * With a selection, the button gets the blue background, a label that depends on whether the
     * item is free or paid, and a click handler tied to this index. With selectedItemId empty, it
     * becomes unclickable and takes a gray background in dark mode or a soft blue one otherwise.
     */
    private void updatePaymentButton(int index) {

        if (getApplicationContext() != null) {

            if (!selectedItemId.equals("")) {

                // Aktifkan button pembayaran
                buttonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(),
                        R.drawable.background_blue_radius_50dp));
                buttonContainer.setClickable(true);

                // Atur teks button
                if (coinItems.get(index).getTopUpType() == 201) {
                    buttonText.setText(getString(R.string.proceed_payment_free));
                } else {
                    buttonText.setText(getString(R.string.proceed_payment));
                }

                // Handle klik button
                buttonContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                            // The item is looked up again at click time by the captured index, so
                            // the type checked is that of whatever item is at the position then.
                            if (coinItems.get(index).getTopUpType() == 201) {

                                // Item coin gratis: tampilkan iklan
                                rewardedAd.show();

                            } else {


                                // Before billing exists, or before this item's SkuDetails have
                                // arrived, the click does nothing and gives no message.
                                if (billingClient == null) {
                                    return;
                                }

                                // pastikan skuDetails tidak kosong
                                if (coinItems.get(index).getSkuDetails() == null) {
                                    return;
                                }


                                // Simpan product id (dibutuhkan ketika verifikasi)
                                selectedProductId = coinItems.get(index).getPurchaseId();


                                // The SkuDetails fetched in onSkuDetailsResponse define the
                                // product, and the outcome comes back through onPurchasesUpdated.
                                BillingFlowParams billingFlowParams = BillingFlowParams
                                        .newBuilder()
                                        .setSkuDetails(coinItems.get(index).getSkuDetails())
                                        .build();

                                // Jalankan proses pembelian
                                billingClient.launchBillingFlow(SestycCoinTopupActivity.this, billingFlowParams);

                            }


                    }
                });

            } else {

                // Disabling the click stops the listener bound by an earlier selection from
                // firing.
                buttonContainer.setClickable(false);

                if(userInfo.isDarkMode()) {
                    buttonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(),
                            R.drawable.background_gray_hard_radius_50dp));
                } else {
                    buttonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(),
                            R.drawable.background_soft_blue_radius_50dp));
                }

                buttonText.setText(getString(R.string.proceed_payment));

            }

        } else {

            buttonText.setText(getString(R.string.proceed_payment));

        }

    }

    /**
     * Unlike startBillingConnection, always builds a new client and does not add to retryCount;
     * only a disconnect falls back to the counted reconnect. Called from init and when
     * queryProductDetails finds no client.
     */
    private void connectBilling() {

        // Init billingClient
        billingClient = BillingClient.newBuilder(SestycCoinTopupActivity.this)
                .setListener(SestycCoinTopupActivity.this)
                .enablePendingPurchases()
                .build();

        // Connect billingLibrary
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {


                // Pastikan koneksi ke billing berhasil
                if (billingResult.getResponseCode() == 0){


                    queryProductDetails();

                }

            }

            @Override
            public void onBillingServiceDisconnected() {

                startBillingConnection();

            }
        });

    }


    /**
     * apply writes the preferences asynchronously; the keys are also kept in fields so
     * loadFreeCoin can use adsKey1 at once.
     */
    private void saveAdsConfig(int publisherId, int adsKey, String key1, String key2) {

        // Simpan key iklan di SharedPreferences
        AppPreferences.sharedPreferences(SestycCoinTopupActivity.this)
                .edit()
                .putInt("PUBLISHER_ID", publisherId)
                .putInt("ADS_ID", adsKey)
                .putString("KEY_1", key1)
                .putString("KEY_2", key2)
                .apply();

        // Simpan key iklan
        this.adsKey1 = key1;
        this.adsKey2 = key2;

    }


    /**
     * Scrolling to the last position and then to 0 leaves the list at the top; a RuntimeException
     * from the adapter or the view is logged and the list keeps its last state.
     */
    private void refreshList() {

        progressBar.setVisibility(View.GONE);

        try {
            coinAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(coinAdapter.getItemCount() - 1);
            recyclerView.scrollToPosition(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }


    /**
     * Consumes every purchase the store still lists whose getOrderId() is not null. Each consume result
     * comes back through purchaseUpdateListener and leads to verifyPurchase.
     */
    private void queryPurchases() {

        // After onDestroy both are null, so a late call ends in the error toast instead of a
        // query.
        if (billingClient == null || purchaseUpdateListener == null) {

            showToast(getString(R.string.purchase_error));

        } else {

            // Tampilkan dialog selama pembelian diproses

            try {
                // A non-cancelable dialog keeps the user on the screen while purchases are
                // consumed; a BadTokenException from a window that no longer exists is logged, and
                // the query goes on with no dialog.
                progressDialog = new ProgressDialog(SestycCoinTopupActivity.this);
                progressDialog.setMessage(getString(R.string.purchasing_coin));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }

            // Query pembelian
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                    .setProductType("inapp")
                    .build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                    // List daripada purchases yang telah dilakukan user
                    if (list.size() > 0) {

                        for (int a = 0; a < list.size(); a++) {

                            Purchase purchases1 = list.get(a);
                            orderId = purchases1.getOrderId();
                            // Only the first product of each purchase is used as the product ID
                            // sent for verification.
                            selectedProductId = purchases1.getProducts().get(0);

                            // Purchases with no order ID are skipped and never consumed.
                            if (purchases1.getOrderId() != null) {
                                // Dapatkan purchase token untuk dikonsumsikan (dibutuhkan)
                                String purchaseToken = purchases1.getPurchaseToken();

                                // Consuming the purchase is what makes the same product buyable
                                // again.
                                ConsumeParams consumePurchaseParam = ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchaseToken)
                                        .build();
                                // Konsumsi item, hasilnya ditangani purchaseUpdateListener
                                billingClient.consumeAsync(consumePurchaseParam, purchaseUpdateListener);
                            }

                        }

                    }

                }
            });

        }

    }


    /**
     * Appends free_coin entries as type 201 items with one fixed purchase ID, then topup_list
     * entries as type 101 items. The ad config is saved only when at least one free entry exists.
     * Billing starts afterwards, and the adapter is first notified in refreshList, once SKU
     * details arrive. A JSON error, a runtime error or a network error hides the progress bar and
     * shows the blank layer.
     */
    private void init() {

        // Tampilkan progress bar
        progressBar.setVisibility(View.VISIBLE);

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://coinshop.example/apis/global/shop/coin_topup_init_android.php")

                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {

                        try {

                            JSONObject mainObj = new JSONObject(response);
                            // Both arrays are required; if either key is missing, a JSONException
                            // is thrown and the blank layer is shown.
                            JSONArray itemsArray = mainObj.getJSONArray("topup_list");
                            JSONArray itemsArray2 = mainObj.getJSONArray("free_coin");

                            int publisherId = 0;
                            int adsId = 0;

                            for (int a = 0; a < itemsArray2.length(); a++) {


                                JSONObject zow_j = itemsArray2.getJSONObject(a);
                                SestycCoinTopupObject zow = new SestycCoinTopupObject();

                                // Overwritten on each pass, so the last free entry's IDs are
                                // saved; for two entries with publisher IDs 3 and 7, 7 is stored.
                                publisherId = zow_j.getInt("publisher_id");
                                adsId = zow_j.getInt("ads_id");

                                // All free items share this fixed ID, and it is the value
                                // selection compares against.
                                zow.setPurchaseId("sestyc_coin_free");
                                zow.setCoinCount(zow_j.getInt("coin_count"));
                                zow.setCoinCountBonus(zow_j.getInt("coin_count_bonus"));

                                zow.setTopUpType(201);

                                coinItems.add(zow);

                            }


                            // With an empty free_coin array, key1 and key2 are never read, and the
                            // ad keys keep their earlier values.
                            if (itemsArray2.length() > 0) {

                                saveAdsConfig(publisherId, adsId,
                                        mainObj.getString("key1"),
                                        mainObj.getString("key2"));

                            }



                            for (int a = 0; a < itemsArray.length(); a++) {


                                JSONObject zow_j = itemsArray.getJSONObject(a);
                                SestycCoinTopupObject zow = new SestycCoinTopupObject();

                                zow.setPurchaseId(zow_j.getString("purchase_id"));
                                zow.setCoinCount(zow_j.getInt("coin_count"));
                                zow.setCoinCountBonus(zow_j.getInt("coin_count_bonus"));

                                zow.setTopUpType(101);

                                coinItems.add(zow);

                            }

                            // Billing starts only after every item has been added, so
                            // getPurchasableIds sees the whole product list.
                            connectBilling();

                        } catch (JSONException | RuntimeException e) {

                            progressBar.setVisibility(View.GONE);
                            e.printStackTrace();

                            setBlankVisible(true);
                        }

                    }

                    @Override
                    public void onError(Context context, VolleyError error) {

                        progressBar.setVisibility(View.GONE);
                        setBlankVisible(true);

                    }
                })
                .send();

    }


    /**
     * With no client a new one is built. Any state other than 2 from getConnectionState() reconnects through
     * startBillingConnection, which counts toward the retry limit.
     */
    private void queryProductDetails() {

        // With no client, connectBilling builds one and queries again from its own setup callback.
        if (billingClient == null) {
            connectBilling();
            return;
        }

        // 2 is the library's connected state; every other state goes through the counted
        // reconnect.
        if (billingClient.getConnectionState() != 2) {
            startBillingConnection();
            return;
        }


        // Query detail produk
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        // Queries the IDs of all type 101 items as "inapp" products; onSkuDetailsResponse places
        // the results.
        skuDetailsParams.setSkusList(getPurchasableIds()).setType("inapp");
        billingClient.querySkuDetailsAsync(skuDetailsParams.build(), (billingResult, skuDetailsList) -> onSkuDetailsResponse(billingResult, skuDetailsList));

    }


    /**
     * The views are looked up on each call; showing the layer also binds the reload button, so a
     * reload is possible from any failure that shows it.
     */
    private void setBlankVisible(boolean isVisible) {

        RelativeLayout blankContainer = findViewById(R.id.blank_container);
        TextView reloadButton = findViewById(R.id.reload_button);

        if (isVisible) {

            blankContainer.setVisibility(View.VISIBLE);
            reloadButton.setOnClickListener(v -> onReloadClick(blankContainer, v));

        } else {
            blankContainer.setVisibility(View.GONE);
        }

    }


    /**
     * Reuses the dialog left by queryPurchases. It sends the user name, product ID, order ID,
     * token and stored purchase key and ID. On result 1, the server's balance and the new key and
     * ID replace the local values, and each response dismisses the dialog.
     */
    private void verifyPurchase(String purchaseToken) {

        try {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(SestycCoinTopupActivity.this);
                progressDialog.setMessage(getString(R.string.purchasing_coin));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

            JsonRequestBuilder.create(getApplicationContext())
                    .setUrl("https://coinshop.example/apis/global/shop/coin_topup.php")

                    .addParam("user_name", userInfo.getUserName())
                    .addParam("product_id", selectedProductId)
                    .addParam("order_id", orderId)
                    .addParam("purchase_token", purchaseToken)

                    // Purchase key & ID yang tersimpan
                    .addParam("purchase_key", purchaseStore.getPurchaseKey())
                    .addParam("purchase_id", purchaseStore.getPurchaseId())

                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {

                            // The dialog is dismissed before parsing, so it closes on success and
                            // on failure alike.
                            progressDialog.dismiss();

                            try {

                                JSONObject mainObj = new JSONObject(response);
                                int result = mainObj.getInt("result");

                                if (result == 1) {

                                    // Jumlah coin user setelah pembelian

                                    coinCount = mainObj.getInt("coin_count");

                                    // Simpan purchase key & ID yang baru
                                    purchaseStore.setPurchaseKey(mainObj.getString("purchase_key"));
                                    // The new key and ID are sent with the next verification.
                                    purchaseStore.setPurchaseId(mainObj.getString("purchase_id"));

                                    // The balance shown is the server's total after the purchase,
                                    // not a local sum.
                                    coinCountView.setText(String.valueOf(coinCount));

                                    showToast(getString(R.string.purchase_coin_success));

                                } else {
                                    showToast(getString(R.string.purchase_error));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                showToast(getString(R.string.purchase_error));
                            }

                            // Verifikasi selesai dilakukan
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {

                            progressDialog.dismiss();

                            // Verifikasi selesai dilakukan

                            showToast(getString(R.string.purchase_error));

                        }
                    })
                    .send();

    }


    /**
     * Only the first purchase sets orderId and selectedProductId. Consumption always goes through
     * queryPurchases. A result of 1 from getResponseCode() ends quietly with no message.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        // Setelah user membeli item,
        // maka item tersebut perlu dikonsumsi agar dapat dibeli kembali nanti.

        // Pastikan pembelian berhasil
        if (billingResult.getResponseCode() == 0
                && list != null){

            if (list.size() > 0) {

                Purchase purchases = list.get(0);

                orderId = purchases.getOrderId();
                selectedProductId = purchases.getProducts().get(0);

                // A purchase without an order ID starts no query, so nothing is consumed or
                // verified for it in this call.
                if (purchases.getOrderId() != null) {

                    // Query pembelian
                    queryPurchases();

                }

            }

        } else if (billingResult.getResponseCode() == 1) {
            // Pembelian dibatalkan oleh user, tidak ada pesan
        } else {
            // Handle pembelian yang error
            showToast(getString(R.string.purchase_error));
        }

    }


    /**
     * Only request code 101 with RESULT_OK and data is handled. The CURRENT_COIN extra, which
     * defaults to 0, becomes the balance, and the free item is removed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {

            if (resultCode == RESULT_OK && data != null) {

                int coin = data.getIntExtra("CURRENT_COIN", 0);

                // Coin dari user
                coinCount = coin;
                coinCountView.setText(String.valueOf(coinCount));

                // Hapus freeCoin
                removeFreeItem();

            }

        }



    }


    /**
     * Returns coinCount with RESULT_OK even when reached from a failed request; if building the
     * result or the animation throws, finish is still called.
     */
    @Override
    public void onBackPressed() {

        try {

            // Data intent untuk dibawa ke activity induk
            Intent intent = new Intent();
            intent.putExtra(COIN_COUNT_KEY, coinCount);
            setResult(RESULT_OK, intent);
            finish();

            // Animate
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);

        } catch (Exception e) {
            finish();
        }

    }



    /**
     * The views and the adapter are set up before init, since init's callbacks use progressBar and
     * coinItems and later notify coinAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Atur warna statusBar
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sestyc_coin_topup);

        // Inisialisasi rewardedAd
        rewardedAd = RewardedAdHelper.create(this)
                .setListener(adListener)
                .disablePreload()
                .load();

        // Dapatkan data user
        userInfo = new UserPrefs(getApplicationContext());
        purchaseStore = new PurchasePrefs(getApplicationContext());

        // Dapatkan jumlah coin user saat ini
        coinCount = getIntent().getIntExtra(COIN_COUNT_KEY, 0);

        // Container image & text
        coinCountView = findViewById(R.id.sestycCoinCount);

        // Container progress
        progressBar = findViewById(R.id.progressBar);

        buttonContainer = findViewById(R.id.buttonContainer);
        buttonText = findViewById(R.id.chooseButton);

        coinCountView.setText(String.valueOf(coinCount));

        recyclerView = findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.actionBarBack);

        // Atur recyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(SestycCoinTopupActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter holds the same coinItems instance and reports selections through
        // onCoinTopupSelected.
        coinAdapter = new CoinTopupAdapter(this, coinItems);
        recyclerView.setAdapter(coinAdapter);


        // Lanjutkan dengan menginisiasi data
        init();

        // Back from the action bar uses the same path as the system back button, so the balance is
        // returned either way.
        backButton.setOnClickListener(v -> onBackClick(v));

        // Tidak sedang promosi pembelian apapun
        purchaseStore.setPurchasePromo(false);

    }


    /**
     * Ends the billing connection and clears the client and the consume listener, then releases
     * the adapter and the ad helper and drops the preference holders.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }

        purchaseUpdateListener = null;

        if (coinAdapter != null) {
            coinAdapter.destroy();
            coinAdapter = null;
        }

        if (rewardedAd != null) {
            rewardedAd.release();
            rewardedAd = null;
            adListener = null;
        }

        userInfo = null;
        purchaseStore = null;

    }


    /**
     * Handles only selection events with a position inside the list; deselection events change
     * nothing. If the ID differs from the last one, every item with another ID is unchecked. Then
     * this item is checked, the list is redrawn and the button is rebound to this position. For
     * example, picking the free item after a paid one unchecks the paid item and shows the free
     * label.
     */
    @Override
    public void onCoinTopupSelected(int position, boolean isSelected, String purchaseId) {

        if (isSelected && position < coinItems.size()) {

            if (!selectedItemId.equals(purchaseId)) {

                // Jika item yang dipilih berbeda dari sebelumnya,
                // maka matikan centang item lainnya

                for (int a = 0; a < coinItems.size(); a++) {

                        // Items sharing the chosen purchase ID stay checked.
                        if (!coinItems.get(a).getPurchaseId().equals(purchaseId)) {
                            coinItems.get(a).setSelected(false);
                        }

                }

            }

            this.selectedItemId = purchaseId;
            coinItems.get(position).setSelected(true);
            coinAdapter.notifyDataSetChanged();

            updatePaymentButton(position);

        }

    }
}
