/*
 * Shows one sticker pack's details and preview images and lets the user get it, spending coins
 * when it has a price. setupViews reads the id, names, price, coin balance and owned flag from the
 * launching intent and builds a three-column preview grid. onCreate fills the views, starts
 * loadPreviewImages, and either locks the button as owned or wires it to onGetStickerClicked. A
 * successful purchase takes the new balance from the server and marks the item owned. A short
 * balance opens a sheet that can start the top-up screen, whose result refreshes the balance; back
 * returns balance, owned flag and id to the caller.
 */
package com.daltetec.sestyc.Activities.SestycShop;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.RewardedAdHelper;
import app.adapter.StickerPickerAdapter;
import app.dialogs.ConfirmationSheet;
import app.purchase.PurchasePrefs;
import app.util.CustomToast;
import app.util.CustomToast2;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SestycStickerDetailActivity extends AppCompatActivity {

    // VIEWS
    ImageView thumbnailView , backButton;
    TextView  nameView , creatorView , priceView , getButton , coinView;
    RecyclerView previewList;
    StickerPickerAdapter previewAdapter;
    RelativeLayout buttonContainer;
    ProgressBar buttonProgress;

    // DATA
    private String stickerId ,thumbnailUrl , stickerName , creatorName;
    /**
     * Starts from the intent and becomes true only after a successful purchase; returned to the
     * caller as sticker_purchased.
     */
    boolean owned = false;
    /**
     * A price of 0 or less means free. coinBalance is replaced by the server's figure after a
     * purchase and by the top-up result.
     */
    int price ,coinBalance;
    PurchasePrefs sessionManager;
    private UserPrefs themeHelper;
    /**
     * Preview file names appended by loadPreviewImages; the grid adapter holds this list, and the
     * click handler prefixes the storage path to each name.
     */
    final ArrayList<String> previewUrls = new ArrayList<>();

    private void onGetStickerClicked(View v) {
        // A paid sticker is sent to the server only when the local balance covers the price. For
        // example, a price of 50 with a balance of 30 shows the not-enough-coins sheet. Free
        // stickers go straight to purchase, and the server can still refuse with result 2.
        if (price > 0) {
            if (price <= coinBalance) {
                purchaseSticker();
            } else showNotEnoughCoinDialog();
        } else purchaseSticker();
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    // LOAD IMAGES
    private void loadPreviewImages() {
        JsonRequestBuilder requestBuilder = JsonRequestBuilder.create(getApplicationContext());
        requestBuilder.setUrl("https://api.example/apis/global/shop/get_sticker_item_script.php")
                .addParam("sticker_id" , stickerId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            // The response is a bare JSON array of objects with a sticker_url file
                            // name. The adapter is notified after each element, so on a parse
                            // error the names added before it stay visible.
                            JSONArray array = new JSONArray(response);
                            for (int i = 0 ; i < array.length() ;i++) {
                                JSONObject object = array.getJSONObject(i);
                                previewUrls.add(object.getString("sticker_url"));
                                previewAdapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Request errors are ignored, which leaves the preview grid empty.
                    @Override
                    public void onError(Context context, VolleyError error) {

                    }
                }).send();
    }

    /**
     * Rewarded-ad callback: a loaded ad re-enables the button and hides its spinner, and a granted
     * reward runs the same purchase as a tap.
     */
    RewardedAdHelper.RewardedCallback adListener = new RewardedAdHelper.RewardedCallback() {
        @Override
        public void onAdLoaded() {
            getButton.setClickable(true);
            buttonContainer.setAlpha(1f);
            buttonProgress.setVisibility(View.GONE);
        }

        @Override
        public void onRewardGranted() {
            purchaseSticker();
        }

        @Override
        public void onAdClosed() {

        }
    };

    private void showNotEnoughCoinDialog() {
        // The message and title embed HTML bold and font tags around the price and the balance.
        // For example, a price of 50 and a balance of 30 put 50 coins in bold and 30 in blue.
        String msg = getString(R.string.bs_message1_not_enough_coin) + " <b>" + String.valueOf(price) + " " + getString(R.string.coins) + "</b>. " + getString(R.string.bs_message2_not_enough_coin);
        String title = getString(R.string.bs_title_not_enough_coin) + " <font color= #2E80EB >" + String.valueOf(coinBalance) + "</font>.";

        ConfirmationSheet.create(getApplicationContext() , msg)
                .setTitle(true,title)
                .setPositiveText(getString(R.string.top_up))
                .setCancelTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_blue))
                .setCancelBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_transparent_border_blue_radius_50dp))
                .setListener(new ConfirmationSheet.ConfirmationListener() {
                    @SuppressLint("NonConstantResourceId")
                    @Override
                    public void onConfirmed() {
                        // The top-up screen opens only when a non-empty purchase key is stored;
                        // otherwise confirming does nothing. Its result returns under request code
                        // 101.
                        if (sessionManager.getPurchaseKey().length() > 0) {
                            Intent intent = new Intent(getApplicationContext(), SestycCoinTopupActivity.class);
                            intent.putExtra(SestycCoinTopupActivity.COIN_COUNT_KEY , coinBalance);
                            startActivityForResult(intent,101);
                            overridePendingTransition(R.anim.slide_in_up , R.anim.slide_out_up);
                        }
                    }

                    @Override
                    public void onCanceled() {

                    }
                }).show(getSupportFragmentManager());
    }

    private void purchaseSticker() {
        // The dialog cannot be cancelled, so the screen stays blocked until the success or error
        // handler dismisses it.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.purchasing_sticker));
        dialog.setCancelable(false);
        dialog.show();
        JsonRequestBuilder requestBuilder = JsonRequestBuilder.create(getApplicationContext());
        requestBuilder.setUrl("https://api.example/apis/global/shop/purchase_sticker.php")
                .addParam("sticker_id" , stickerId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        dialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            // Result 0 means success, 2 shows the not-enough-coins sheet, and 3
                            // shows its own message. Any other code, a parse failure or a request
                            // error shows the generic purchase error.
                            if (object.getInt("result") == 0) {

                                CustomToast.make(getApplicationContext())
                                        .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                                        .setMessage(getString(R.string.sticker_purchase_success))
                                        .setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.custom_toast_font_success))
                                        .withGravity(Gravity.TOP)
                                        .show();

                                // The balance comes from the server's current_coin instead of
                                // subtracting the price locally. The button then takes the same
                                // owned look that onCreate gives an owned item.
                                coinBalance = object.getInt("current_coin");
                                coinView.setText(getString(R.string.my_coins) + ": " + String.valueOf(coinBalance));
                                owned = true;
                                getButton.setText(getString(R.string.item_owned));

                                if (themeHelper.isDarkMode()) buttonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_gray_hard_radius_50dp));
                                else buttonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_soft_blue_radius_50dp));

                                // Stops further taps, so a second purchase of the same item cannot
                                // be started from this screen.
                                getButton.setClickable(false);

                            }

                            else if (object.getInt("result") == 2) {
                                showNotEnoughCoinDialog();
                            }

                            else if (object.getInt("result") == 3) {
                                CustomToast2.makeToast(getApplicationContext() , getString(R.string.sticker_purchase_error_3) , 1).show();
                            }

                            else {
                                CustomToast2.makeToast(getApplicationContext() , getString(R.string.sticker_purchase_error_1) , 1).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.makeToast(getApplicationContext() , getString(R.string.sticker_purchase_error_1) , 1).show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        dialog.dismiss();
                        CustomToast2.makeToast(getApplicationContext() , getString(R.string.sticker_purchase_error_1) , 1).show();
                    }
                }).send();
    }

    // INITIALIZE VIEWS
    private void setupViews() {
        Intent intent = getIntent();
        sessionManager = new PurchasePrefs(this);
        // stickerId is sent with both server requests and returned to the caller. A missing price
        // defaults to 0, which makes the item free.
        stickerId = intent.getStringExtra("sticker_id");
        thumbnailUrl = intent.getStringExtra("sticker_thumbnail");
        stickerName = intent.getStringExtra("sticker_name");
        creatorName = intent.getStringExtra("sticker_creator");
        price = intent.getIntExtra("sticker_price", 0);
        coinBalance = intent.getIntExtra("current_coin", 0);
        owned = intent.getBooleanExtra("sticker_owned" , false);

        thumbnailView = findViewById(R.id.stickerThumbnail);
        nameView = findViewById(R.id.stickerName);
        creatorView = findViewById(R.id.stickerCreator);
        priceView = findViewById(R.id.stickerPrice);
        getButton = findViewById(R.id.getStickerButton);
        buttonContainer = findViewById(R.id.getStickerButtonContainer);
        buttonProgress = findViewById(R.id.getStickerButtonProgressBar);
        backButton = findViewById(R.id.actionBarBack);
        previewList = findViewById(R.id.recyclerView);
        coinView = findViewById(R.id.displayCoin);


        // RECYCLERVIEW
        previewAdapter = new StickerPickerAdapter(this , previewUrls);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Previews are laid out in a grid of three columns.
        previewList.setLayoutManager(new GridLayoutManager(this , 3));
        previewList.setItemAnimator(new DefaultItemAnimator());
        previewList.setAdapter(previewAdapter);
        previewList.addOnItemTouchListener(new StickerPickerAdapter.StickerPickerTouchListener(this, previewList, new StickerPickerAdapter.StickerPickerItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Builds the full image address from the tapped file name and shows it in a popup.
                String imageUrl = "https://storage.example/stickers/" + previewUrls.get(position);
                showImagePopup(imageUrl);
            }

            @Override
            public void onItemLongPress(View view, int position) {

            }
        }));
    }

    private void showImagePopup(String imageUrl) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_popup_image);
        // A transparent window background leaves only the popup layout visible, without the
        // default dialog frame.
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView imageView = dialog.findViewById(R.id.stickerDisplay);
        ImageLoader.with(getApplicationContext()).setUrl(imageUrl).into(imageView);

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Keeps the old balance when the top-up result lacks the count key, then
                    // refreshes the label.
                    coinBalance = data.getIntExtra(SestycCoinTopupActivity.COIN_COUNT_KEY, coinBalance);
                    coinView.setText(getString(R.string.my_coins) + ": " + String.valueOf(coinBalance));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Lowercase keys match what the sticker list reads for request code 102. sticker_purchased
        // is also true when the item was already owned on arrival.
        intent.putExtra("coin_count" , coinBalance);
        intent.putExtra("sticker_purchased" , owned);
        intent.putExtra("sticker_id" , stickerId);
        setResult(RESULT_OK , intent);
        finish();
        super.onBackPressed();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sestyc_sticker_detail);
        themeHelper = new UserPrefs(getApplicationContext());

        setupViews();
        coinView.setText(getString(R.string.my_coins) + ": " + String.valueOf(coinBalance));
        // The thumbnail extra is a file name joined to the same storage base as the previews.
        ImageLoader.with(this).setUrl("https://storage.example/stickers/" + thumbnailUrl).into(thumbnailView);
        nameView.setText(stickerName);
        creatorView.setText(creatorName);
        // A price of zero or below shows the free label instead of a number.
        if (price > 0) priceView.setText(String.valueOf(price));
        else priceView.setText(getString(R.string.sestyc_shop_free));
        loadPreviewImages();

        // Owned items get a gray or soft-blue button depending on dark mode and no click listener;
        // only unowned items are wired to onGetStickerClicked.
        if (owned) {
            getButton.setText(getString(R.string.item_owned));
            if (themeHelper.isDarkMode()) buttonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_gray_hard_radius_50dp));
            else buttonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_soft_blue_radius_50dp));
            getButton.setClickable(false);
        } else {
            buttonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_blue_radius_50dp));
            getButton.setOnClickListener(this::onGetStickerClicked);
        }

        backButton.setOnClickListener(this::onBackClicked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the ad callback reference when the activity is destroyed.
        adListener = null;
    }
}
