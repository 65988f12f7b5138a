/*
 * Lists gifts in a three-column grid and lets the user pick one to send to a friend passed in by
 * the launching intent. onCreate reads the friend extras and binds the views, then loadGifts posts
 * the user name and stored purchase key to the server. Its success callback stores any new
 * purchase key, shows the coin balance and fills the gifts list that the adapter displays.
 * coinCount ties the flow together: onGiftSelected compares it with the gift price, and the top-up
 * screen, started with request code 101, returns an updated count through onActivityResult.
 */
package com.daltetec.sestyc.Activities.SestycShop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GiftAdapter;
import app.purchase.PurchasePrefs;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.SestycGift;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SestycGiftActivity extends AppCompatActivity implements GiftAdapter.GiftListener {

    private UserPrefs sessionManager;
    private PurchasePrefs purchaseKeyStore;
    private ProgressBar progressBar;

    private RecyclerView recyclerView;
    private GiftAdapter giftAdapter;
    /**
     * Handed to the adapter once in setupViews and then filled in place by loadGifts, followed by
     * notifyDataSetChanged, so the adapter keeps seeing the same instance.
     */
    private final ArrayList<SestycGift> gifts = new ArrayList<>();

    /**
     * Coin balance, set by loadGifts and by a returning top-up; read by onGiftSelected and passed
     * to the top-up screen.
     */
    private int coinCount = 0;
    private RelativeLayout coinContainer;
    private TextView coinCountText;
    private TextView coinPurchaseButton;

    private ImageView backButton;

    // sestyc_gift variables
    private String friendUserId;
    private String friendName;
    private String friendPicture;
    /**
     * Only when true does picking an affordable gift open the send screen; the three friend fields
     * stay null otherwise.
     */
    private boolean friendSelected = false;

    private ImageView notificationImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the inflated layout uses the chosen
        // theme.
        applyTheme();
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_sestyc_gift);
        sessionManager = new UserPrefs(getApplicationContext());
        purchaseKeyStore = new PurchasePrefs(this);
        setupViews();

        // The indicator follows the stored promo flag.
        if (purchaseKeyStore.isPurchasePromo()) {
            notificationImage.setVisibility(View.VISIBLE);
        } else {
            notificationImage.setVisibility(View.GONE);
        }

        coinPurchaseButton.setOnClickListener(this::openCoinTopup);
        backButton.setOnClickListener(this::onBackClicked);

        loadGifts();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read again on every resume so the indicator reflects the flag as it is after another
        // screen, such as top-up, was in front.
        if (notificationImage != null) {
            if (purchaseKeyStore.isPurchasePromo()) {
                notificationImage.setVisibility(View.VISIBLE);

            } else {
                notificationImage.setVisibility(View.GONE);
            }
        }
    }

    private void setupViews() {
        // receive the selected friend, if any
        friendSelected = getIntent().getBooleanExtra("FRIEND_SELECTED", false);
        // The friend extras are read only when the boolean extra is true.
        if (friendSelected) {
            friendUserId = getIntent().getStringExtra("USER_ID");
            friendName = getIntent().getStringExtra("DISPLAY_NAME");
            friendPicture = getIntent().getStringExtra("DISPLAY_PICTURE");
        }
        backButton = findViewById(R.id.actionBarBack);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        notificationImage = findViewById(R.id.sestycShopNotification);

        coinCountText = findViewById(R.id.sestycCoinCount);
        coinPurchaseButton = findViewById(R.id.sestycCoinPurchase);
        coinContainer = findViewById(R.id.sestycCoinContainer);

        giftAdapter = new GiftAdapter(this, gifts);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Three items per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(giftAdapter);
    }

    private void openCoinTopup(View view) {
        String purchaseKey = purchaseKeyStore.getPurchaseKey();
        // With an empty purchase key, for example before loadGifts has stored one, the tap does
        // nothing.
        if (purchaseKey.length() > 0) {
            Intent intent = new Intent(SestycGiftActivity.this, SestycCoinTopupActivity.class);
            intent.putExtra(SestycCoinTopupActivity.COIN_COUNT_KEY, coinCount);
            // Request code 101 is the one onActivityResult checks to take back the new balance.
            startActivityForResult(intent, 101);
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void loadGifts() {
        // Hidden again in both onSuccess and onError.
        progressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder
                .create(getApplicationContext())
                .setUrl("https://api.example/apis/global/shop/gift_init.php")
                .addParam("user_name", sessionManager.getUserName())
                .addParam("purchase_key", purchaseKeyStore.getPurchaseKey())
                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // Only a non-empty key overwrites the stored key and id; an empty
                            // value keeps what is already saved.
                            if (jsonObject.getString("purchase_key").length() > 0) {
                                purchaseKeyStore.setPurchaseKey(jsonObject.getString("purchase_key"));
                                purchaseKeyStore.setPurchaseId(jsonObject.getString("purchase_id"));
                            }

                            JSONArray giftList = jsonObject.getJSONArray("sestyc_gift");
                            // A missing coin_count or gift_list throws JSONException, which skips
                            // the rest of this block.
                            coinCount = jsonObject.getInt("coin_count");
                            coinCountText.setText(String.valueOf(coinCount));

                            // Each array entry becomes one gift; a missing field throws, leaving
                            // earlier entries in the list while the notify and visibility steps
                            // below are skipped.
                            for (int i = 0; i < giftList.length(); i++) {
                                JSONObject giftObject = giftList.getJSONObject(i);
                                SestycGift sestycGift = new SestycGift();
                                sestycGift.setGiftId(giftObject.getString("gift_id"));
                                sestycGift.setGiftName(giftObject.getString("gift_name"));
                                sestycGift.setGiftUrl(giftObject.getString("gift_url"));
                                sestycGift.setGiftPrice(giftObject.getInt("gift_price"));
                                gifts.add(sestycGift);
                            }

                            giftAdapter.notifyDataSetChanged();
                            // The coin row and grid are made visible only after the whole response
                            // parsed.
                            coinContainer.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // A network failure only hides the progress bar; the list stays empty.
                        progressBar.setVisibility(View.GONE);
                    }
                })
                .send();
    }

    private void applyTheme() {
        // The app's own dark-mode preference wins; otherwise the global night mode decides.
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            int nightMode = AppCompatDelegate.getDefaultNightMode();
            if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    @Override
    public void onGiftSelected(SestycGift sestycGift) {
        // With 50 coins, a 30-coin gift passes and a 80-coin gift shows the error toast and opens
        // top-up.
        if (coinCount >= sestycGift.getGiftPrice()) {
            if (friendSelected) {
                Intent intent = new Intent(SestycGiftActivity.this, SendSestycGiftActivity.class);
                intent.putExtra("USER_ID", friendUserId);
                intent.putExtra("DISPLAY_NAME", friendName);
                intent.putExtra("DISPLAY_PICTURE", friendPicture);
                intent.putExtra("GIFT_ID", sestycGift.getGiftId());
                intent.putExtra("GIFT_PICTURE", sestycGift.getGiftUrl());
                startActivity(intent);
                // Finishing removes this screen from the back stack, so leaving the send screen
                // does not return to the gift list.
                finish();
            }
        } else {
            // The same top-up path as openCoinTopup follows, again skipped when no purchase key is
            // stored.
            CustomToast2.makeToast(SestycGiftActivity.this, getString(R.string.sticker_purchase_error_2), 1).show();
            String purchaseKey = purchaseKeyStore.getPurchaseKey();
            if (purchaseKey.length() > 0) {
                Intent intent = new Intent(SestycGiftActivity.this, SestycCoinTopupActivity.class);
                intent.putExtra(SestycCoinTopupActivity.COIN_COUNT_KEY, coinCount);
                startActivityForResult(intent, 101);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) { // request code from coin top-up
            if (resultCode == RESULT_OK && data != null) {
                // The current count is the default, so a result without the extra leaves the
                // balance unchanged.
                coinCount = data.getIntExtra(SestycCoinTopupActivity.COIN_COUNT_KEY, coinCount);
                coinCountText.setText(String.valueOf(coinCount));
            }
        }
    }
}
