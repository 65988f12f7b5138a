/*
 * Runs the in-app shop screen where stickers and picture frames are bought with coins. On opening,
 * init fetches the coin balance and purchase key; only on success does loadStickers fetch the
 * sticker categories, and only after that succeeds does loadFrames fetch the frame categories. The
 * content is revealed only when both load flags report success, and any failure shows a reload
 * panel that restarts the whole chain. The balance and the two category lists are shared fields,
 * used by the tab adapter, passed to the collection screen and updated by onActivityResult, which
 * refreshes the balance and marks returned ids as owned.
 */
package com.daltetec.sestyc.Activities.SestycShop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.StickerFramePagerAdapter;
import app.purchase.PurchasePrefs;
import app.util.JsonRequestBuilder;
import app.util.LocaleUtils;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.SestycPictureFrame;
import com.daltetec.sestyc.Objects.SestycPictureFrameMain;
import com.daltetec.sestyc.Objects.SestycSticker;
import com.daltetec.sestyc.Objects.SestycStickerMain;
import com.daltetec.sestyc.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SestycShopActivity extends androidx.appcompat.app.AppCompatActivity {

    TextView coinCountText;
    LinearLayout coinPurchaseContainer;
    RelativeLayout contentContainer;
    LinearLayout historyButton;
    ProgressBar progressBar;
    UserPrefs account;
    PurchasePrefs purchaseManager;
    ImageView actionBarBack, shopThumbnail, collectionButton;
    TextView promotionText;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    StickerFramePagerAdapter pagerAdapter;
    /**
     * Current coin balance, as last reported by the server or by a returning screen; it is passed
     * on to the top-up and collection screens and to the tab adapter.
     */
    int coinCount;

    /**
     * Sticker categories filled by loadStickers. The field is final, so the list handed to the
     * adapter in setupTabs is the same one later filled by the callback and searched by
     * markStickerOwned.
     */
    final ArrayList<SestycStickerMain> stickerList = new ArrayList<>();
    /**
     * Frame categories filled by loadFrames. Like stickerList, the same list object is given to
     * the adapter and searched by markFrameOwned.
     */
    final ArrayList<SestycPictureFrameMain> frameList = new ArrayList<>();

    /**
     * Set only after sticker parsing finishes; updateContentState needs both this flag and
     * framesLoaded before it shows the content.
     */
    private boolean stickersLoaded = false;
    private boolean framesLoaded = false;

    /**
     * Handler for the reload button. It hides the error panel and restarts the whole init chain,
     * so the balance and both category sets are requested again.
     */
    private void retryLoad(RelativeLayout blankContainer, View view) {
        blankContainer.setVisibility(View.GONE);
        init();
    }

    private void openHistory(View view) {
        Intent intent = new Intent(getApplicationContext(), SestycShopHistoryActivity.class);
        startActivity(intent);
    }

    private void goBack(View view) {
        onBackPressed();
    }

    /**
     * The top-up screen opens only when a purchase key is stored, and with an empty key the tap
     * does nothing. The new balance comes back under request code 101 in onActivityResult.
     */
    private void openCoinTopup(View view) {
        if (purchaseManager.getPurchaseKey().length() > 0) {
            Intent intent = new Intent(SestycShopActivity.this, SestycCoinTopupActivity.class);
            intent.putExtra(SestycCoinTopupActivity.COIN_COUNT_KEY, coinCount);
            startActivityForResult(intent, 101);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }

    }

    /**
     * Hands the current balance and both category lists to the collection screen, which always
     * opens on tab 0 (stickers); its result comes back under request code 301.
     */
    private void openCollection(View view) {
        Intent intent = new Intent(getApplicationContext(), SestycShopCollectionActivity.class);
        intent.putExtra(SestycCoinTopupActivity.COIN_COUNT_KEY, coinCount);
        intent.putExtra("STICKER_DATA", stickerList);
        intent.putExtra("FRAME_DATA", frameList);
        intent.putExtra("DATA_ORIGIN", 0);
        intent.putExtra("SELECTED_TAB", 0);
        startActivityForResult(intent, 301);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Builds a two-page adapter, stickers first and frames second, with the titles added in the
     * same order as the pages. An offscreen limit of 2 is more than the single neighbouring page,
     * so neither page is destroyed when the user switches tabs.
     */
    private void setupTabs() {
        pagerAdapter = new StickerFramePagerAdapter(getSupportFragmentManager(), SestycShopActivity.this, coinCount, stickerList, frameList);
        pagerAdapter.addTitle(getString(R.string.sticker));
        pagerAdapter.addTitle(getString(R.string.frame));


        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * Each request code carries its balance under a different extra key ("coin_count",
     * "COIN_COUNT" or the top-up screen's key), and every branch keeps the old balance when that
     * key is absent. Single-id results (102, 103) pass false, so the mark method refreshes the
     * pager itself. List results (201, 202, 301) pass true and refresh the pager once after the
     * loop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == RESULT_OK && data != null) {
                coinCount = data.getIntExtra(SestycCoinTopupActivity.COIN_COUNT_KEY, coinCount);
                coinCountText.setText(String.valueOf(coinCount));
            }
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK && data != null) {
                coinCount = data.getIntExtra("coin_count", coinCount);
                coinCountText.setText(String.valueOf(coinCount));

                if (data.getBooleanExtra("sticker_purchased", false)) {
                    markStickerOwned(data.getStringExtra("sticker_id"), false);
                }
            }
        } else if (requestCode == 103) {
            if (resultCode == RESULT_OK && data != null) {
                coinCount = data.getIntExtra("COIN_COUNT", coinCount);
                coinCountText.setText(String.valueOf(coinCount));

                if (data.getBooleanExtra("PICTURE_FRAME_PURCHASED", false)) {
                    markFrameOwned(data.getStringExtra("PICTURE_FRAME_ID"), false);
                }
            }
        } else if (requestCode == 201) {
            if (resultCode == RESULT_OK && data != null) {
                coinCount = data.getIntExtra("COIN_COUNT", coinCount);
                coinCountText.setText(String.valueOf(coinCount));

                ArrayList<String> purchasedStickers = data.getStringArrayListExtra("PURCHASED_STICKER");

                // An empty list leaves the pager untouched, because no item changed.
                if (purchasedStickers.size() > 0) {
                    for (String sticker: purchasedStickers) {
                        markStickerOwned(sticker, true);
                    }
                    pagerAdapter.notifyDataSetChanged();
                }
            }


        } else if (requestCode == 202) {
            if (resultCode == RESULT_OK && data != null) {
                coinCount = data.getIntExtra("COIN_COUNT", coinCount);
                coinCountText.setText(String.valueOf(coinCount));

                ArrayList<String> purchasedFrames = data.getStringArrayListExtra("PURCHASED_FRAME");

                // There is no size check here, so an empty list still refreshes the pager once.
                for (String frame: purchasedFrames) {
                    markFrameOwned(frame, true);
                }
                pagerAdapter.notifyDataSetChanged();

            }
        } else if (requestCode == 301) {
            if (resultCode == RESULT_OK && data != null) {
                coinCount = data.getIntExtra(SestycShopCollectionActivity.EXTRA_COIN_COUNT, coinCount);
                coinCountText.setText(String.valueOf(coinCount));

                // The collection screen sends a null data type when nothing was bought there, and
                // in that case this whole block is skipped.
                if (data.getStringExtra(SestycShopCollectionActivity.EXTRA_DATA_TYPE) != null) {
                    ArrayList<String> purchasedIds = data.getStringArrayListExtra(SestycShopCollectionActivity.EXTRA_DATA_PURCHASED);
                    if (purchasedIds.size() > 0) {
                        if (data.getStringExtra(SestycShopCollectionActivity.EXTRA_DATA_TYPE).equals("STICKER")) {
                            for (String id: purchasedIds) {
                                markStickerOwned(id,true);
                            }
                            pagerAdapter.notifyDataSetChanged();
                        } else if (data.getStringExtra(SestycShopCollectionActivity.EXTRA_DATA_TYPE).equals("FRAME")) {
                            for (String id: purchasedIds) {
                                markFrameOwned(id,true);
                            }
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks every frame with a matching id as owned. The break leaves only the inner loop, so
     * every category is still searched; an id listed under both "premium" and another category is
     * marked in both. A null or empty id marks nothing, but the pager is still refreshed when
     * pagerAlreadyUpdated is false. Passing true lets a caller that marks a batch notify the
     * adapter once at the end instead of once per id.
     */
    private void markFrameOwned(String frameId, boolean pagerAlreadyUpdated) {
        if (frameId != null && !frameId.isEmpty()) {
            for (SestycPictureFrameMain main : frameList) {
                for (SestycPictureFrame frame : main.getSestycPictureFrameArrayList()) {
                    if (frame.getFrameId().equals(frameId)) {
                        frame.setFrameOwned(true);
                        break;
                    }
                }
            }
        }


        if (!pagerAlreadyUpdated) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sticker counterpart of markFrameOwned, with the same search across all categories and the
     * same refresh rule.
     */
    private void markStickerOwned(String stickerId, boolean pagerAlreadyUpdated) {
        if (stickerId != null && !stickerId.isEmpty()) {
            for (SestycStickerMain main : stickerList) {
                for (SestycSticker sticker : main.getStickerArrayList()) {
                    if (sticker.getStickerId().equals(stickerId)) {
                        sticker.setStickerOwned(true);
                        break;
                    }
                }
            }
        }


        if (!pagerAlreadyUpdated) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the progress bar and hides the content, then sends the stored purchase key, which may
     * be empty, to request the balance. The sticker and frame requests are started from the
     * success callback, only after any returned key has been handed to purchaseManager.
     */
    private void init() {
        progressBar.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/apis/global/shop/shop_init.php")
                .addParam("purchase_key", purchaseManager.getPurchaseKey())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject data = new JSONObject(response);

                            coinCount = data.getInt("coin_count");
                            coinCountText.setText(String.valueOf(coinCount));

                            // An empty returned key leaves the stored key and id unchanged. A
                            // missing "purchase_key" field throws and ends in the reload panel.
                            if (data.getString("purchase_key").length() > 0) {
                                purchaseManager.setPurchaseKey(data.getString("purchase_key"));
                                purchaseManager.setPurchaseId(data.getString("purchase_id"));
                            }

                            // setupTabs runs right after the sticker request is sent, before any
                            // category has arrived, so the adapter receives the field lists while
                            // they are still empty; the callbacks fill them later.
                            loadStickers();
                            setupTabs();

                        } catch (JSONException e) {
                            e.printStackTrace();

                            // Malformed JSON or a missing "coin_count" shows the reload panel, and
                            // the sticker and frame requests are never started.
                            setContentState(true);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        setContentState(true);
                    }
                })
                .send();
    }

    /**
     * Called when frame loading succeeds. The content becomes visible only if the sticker flag is
     * also set; otherwise the error panel is shown.
     */
    private void updateContentState() {
        if (stickersLoaded && framesLoaded) {
            setContentState(false);
        } else {
            setContentState(true);
        }
    }

    /**
     * true shows the reload panel and rebinds its click handler to retryLoad. false hides the
     * panel and reveals both the content and the coin card. The progress bar is hidden in both
     * cases, which ends the spinner started by init. The error branch leaves contentContainer as
     * it was.
     */
    private void setContentState(boolean error) {
        RelativeLayout blankContainer = findViewById(R.id.blank_container);
        TextView reloadButton = findViewById(R.id.reload_button);

        CardView coinContainer = findViewById(R.id.sestycCoinContainer);

        if (error) {
            blankContainer.setVisibility(View.VISIBLE);
            reloadButton.setOnClickListener(view -> retryLoad(blankContainer, view));
        } else {
            blankContainer.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);

            coinContainer.setVisibility(View.VISIBLE);
        }

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Requests every frame category for the user, then builds one SestycPictureFrameMain for each
     * category key other than "collection" and appends it to the activity's frameList. A frame is
     * owned if its id appears in "frames_owned", and premium if its category key is "premium". For
     * example, frame "f7" under key "premium" with "frames_owned" = ["f7"] ends up both owned and
     * premium.
     */
    private void loadFrames() {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/apis/global/shop/get_frame_all_category.php")
                .addParam("user_name", account.getUserName())
                .addParam("purchase_key", purchaseManager.getPurchaseKey())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject data = new JSONObject(response);
                            if (data.getString("purchase_key").length() > 0) {
                                purchaseManager.setPurchaseKey(data.getString("purchase_key"));
                                purchaseManager.setPurchaseId(data.getString("purchase_id"));
                            }

                            JSONObject jsonObjectRoot = data.getJSONObject("frames");

                            Iterator<String> keys = jsonObjectRoot.keys();

                            while (keys.hasNext()) {
                                // This local list shadows the field of the same name, so the
                                // activity's category list is reached through
                                // SestycShopActivity.this.frameList below.
                                ArrayList<SestycPictureFrame> frameList = new ArrayList<>();
                                String key = keys.next();
                                // A parse error inside this block drops only the current category,
                                // including frames already read for it, and the loop moves on to
                                // the next key.
                                try {
                                    // The owned-id array is read again for every category; if it
                                    // is missing, each category fails in turn and frameList gains
                                    // nothing.
                                    JSONArray ownedFrames = data.getJSONArray("frames_owned");
                                    ArrayList<String> ownedFramesList = new ArrayList<>();
                                    for (int i = 0; i < ownedFrames.length(); i++) {
                                        ownedFramesList.add(ownedFrames.getString(i));
                                    }

                                    JSONArray frames = data.getJSONObject("frames").getJSONArray(key);
                                    for (int i = 0; i < frames.length(); i++) {
                                        JSONObject frameData = frames.getJSONObject(i);

                                        SestycPictureFrame frame = new SestycPictureFrame();
                                        frame.setFrameId(frameData.getString("frame_id"));
                                        frame.setFrameName(frameData.getString("frame_name"));
                                        frame.setFrameCreator(frameData.getString("frame_creator"));
                                        frame.setFrameUrl(frameData.getString("frame_url"));
                                        frame.setFramePrice(frameData.getInt("frame_price"));
                                        // Ownership is fixed from the server's list at parse time;
                                        // purchases made later are applied through markFrameOwned.
                                        frame.setFrameOwned(ownedFramesList.contains(frameData.getString("frame_id")));
                                        frame.setFramePremium(key.equals("premium"));

                                        frameList.add(frame);
                                    }

                                    // the "collection" category is not listed as a shop category
                                    if (!key.equals("collection")) {
                                        SestycPictureFrameMain stickerCategory = new SestycPictureFrameMain();
                                        stickerCategory.setOwnedFrames(ownedFramesList);
                                        stickerCategory.setSestycPictureFrameArrayList(frameList);
                                        stickerCategory.setCategoryName(key);
                                        SestycShopActivity.this.frameList.add(stickerCategory);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // This is reached even when every category failed inside the loop, so
                            // the content can be shown with no frames.
                            framesLoaded = true;
                            updateContentState();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            framesLoaded = false;
                            setContentState(true);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        framesLoaded = false;
                        setContentState(true);
                    }
                })
                .send();
    }

    /**
     * Uses the same parsing as loadFrames, but reads "stickers" and "stickers_owned" and builds
     * SestycStickerMain categories; "collection" is again left out. On success it starts
     * loadFrames, so the frame request is sent only after sticker parsing has finished.
     */
    private void loadStickers() {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/apis/global/shop/get_sticker_all_category.php")
                .addParam("user_name", account.getUserName())
                .addParam("purchase_key", purchaseManager.getPurchaseKey())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject data = new JSONObject(response);
                            if (data.getString("purchase_key").length() > 0) {
                                purchaseManager.setPurchaseKey(data.getString("purchase_key"));
                                purchaseManager.setPurchaseId(data.getString("purchase_id"));
                            }

                            JSONObject jsonObjectRoot = data.getJSONObject("stickers");

                            Iterator<String> keys = jsonObjectRoot.keys();

                            while (keys.hasNext()) {
                                // This local list shadows the field, so the activity's list is
                                // reached through SestycShopActivity.this.stickerList.
                                ArrayList<SestycSticker> stickerList = new ArrayList<>();
                                String key = keys.next();
                                try {
                                    JSONArray ownedStickers = data.getJSONArray("stickers_owned");
                                    ArrayList<String> ownedStickersList = new ArrayList<>();
                                    for (int i = 0; i < ownedStickers.length(); i++) {
                                        ownedStickersList.add(ownedStickers.getString(i));
                                    }

                                    JSONArray stickers = data.getJSONObject("stickers").getJSONArray(key);
                                    for (int i = 0; i < stickers.length(); i++) {
                                        JSONObject stickerData = stickers.getJSONObject(i);

                                        SestycSticker sticker = new SestycSticker();
                                        sticker.setStickerId(stickerData.getString("sticker_id"));
                                        sticker.setStickerThumbnail(stickerData.getString("sticker_thumbnail"));
                                        sticker.setStickerCreator(stickerData.getString("sticker_creator"));
                                        sticker.setStickerName(stickerData.getString("sticker_name"));
                                        sticker.setStickerPrice(stickerData.getInt("sticker_price"));
                                        sticker.setStickerOwned(ownedStickersList.contains(stickerData.getString("sticker_id")));
                                        sticker.setStickerPremium(key.equals("premium"));

                                        stickerList.add(sticker);
                                    }


                                    if (!key.equals("collection")) {
                                        SestycStickerMain stickerCategory = new SestycStickerMain();
                                        stickerCategory.setOwnedStickers(ownedStickersList);
                                        stickerCategory.setStickerArrayList(stickerList);
                                        stickerCategory.setCategoryName(key);
                                        SestycShopActivity.this.stickerList.add(stickerCategory);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The flag is set in the same callback that sends the frame request;
                            // updateContentState reads it only when that request succeeds.
                            loadFrames();
                            stickersLoaded = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            stickersLoaded = false;
                            setContentState(true);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        stickersLoaded = false;
                        setContentState(true);
                    }
                })
                .send();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sestyc_shop);

        account = new UserPrefs(getApplicationContext());
        purchaseManager = new PurchasePrefs(SestycShopActivity.this);

        coinCountText = findViewById(R.id.sestycCoinCount);
        coinPurchaseContainer = findViewById(R.id.sestycCoinPurchase);
        contentContainer = findViewById(R.id.contentContainer);
        progressBar = findViewById(R.id.progressBar);
        actionBarBack = findViewById(R.id.actionBarBack);
        promotionText = findViewById(R.id.promotionText);
        historyButton = findViewById(R.id.sestycHistory);
        collectionButton = findViewById(R.id.collection);
        tabLayout = findViewById(R.id.tabLayout);
        shopThumbnail = findViewById(R.id.shopThumbnail);
        viewPager = findViewById(R.id.viewPager);

        // init is called only after every view is bound, because it uses progressBar and
        // contentContainer at once and its callbacks write to coinCountText.
        init();

        // The promotion line is built as HTML so that Html.fromHtml renders the two hashtags in
        // colour. The Indonesian or English version is chosen by LocaleUtils.isIndonesian.
        String chatTag = "<font color= #2E80EB >#ChattingJadiSeru</font>";
        String phrase = "Segera dapatkan stiker untuk " + chatTag + " dan bingkai untuk " + "<font color= #2E80EB >#FotoJadiMenarik</font>" + "!";
        String phraseEng = "Immediately get stickers for " + chatTag + " and frames for " + "<font color= #2E80EB >#FotoJadiMenarik</font>" + "!";
        promotionText.setText(Html.fromHtml((LocaleUtils.isIndonesian(getApplicationContext()) ? phrase : phraseEng)));

        historyButton.setOnClickListener(this::openHistory);
        actionBarBack.setOnClickListener(this::goBack);
        coinPurchaseContainer.setOnClickListener(this::openCoinTopup);
        collectionButton.setOnClickListener(this::openCollection);

        // Opening the shop clears the shop notification flag held by PurchasePrefs.
        purchaseManager.setShopNotification(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
