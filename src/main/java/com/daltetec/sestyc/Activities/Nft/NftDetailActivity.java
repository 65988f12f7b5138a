/*
 * Shows one NFT passed in under the "nft" intent extra, then asks the server for its current sale
 * state and rebuilds the action area from the reply. onCreate binds views and listeners, sets
 * loaded, then fires loadLikeStatus and init. onResume repeats init, so returning from screens
 * this one starts reloads the state. init hides every action container and shows the loader. Its
 * success callback then picks the buttons and messages to show from the listed, reviewed, offered
 * and offer_accepted flags and from whether the signed-in user owns the NFT. cancelSell is reached
 * through CancelSellDialogListener once the user confirms, and it reloads the screen through init
 * when the server accepts.
 */
package com.daltetec.sestyc.Activities.Nft;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.links.NftLinks;

import app.nft.ui.NftDetailPagerAdapter;
import app.nft.ui.NftHorizontalAdapter;
import app.nft.NftReportDialog;
import app.util.DeeplinkRouter;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.CustomToast2;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileByIdActivity;
import com.daltetec.sestyc.Objects.Nft;
import com.daltetec.sestyc.Objects.NftOffer;
import com.daltetec.sestyc.R;
import com.google.android.material.tabs.TabLayout;

import app.dialogs.ConfirmationSheet;
import app.dialogs.NotificationSheet;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.intents.NftUtil;
import app.intents.NftIntents;

public class NftDetailActivity extends AppCompatActivity {

    // DATA MODELS
    private Nft nft;
    /**
     * Offers for this NFT, filled by init only when the NFT is listed and reviewed. The list is
     * final and is cleared and refilled in place, because the pager adapter was built with this
     * same list reference in onCreate.
     */
    private final ArrayList<NftOffer> offers = new ArrayList<>();
    /**
     * Other NFTs of the same owner, taken from nft_list in the init reply. The list is refilled in
     * place because moreNftAdapter was built over this instance.
     */
    private final ArrayList<Nft> nftList = new ArrayList<>();

    // UI COMPONENTS
    private ImageView likeIcon;
    private TextView buyButton;
    private TextView moreNftTitle;
    private TextView ownerUserNameText;
    private TextView priceText;
    private TextView messageText;
    private View separator;
    private View emptyContainer;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private NftDetailPagerAdapter tabAdapter;
    private RecyclerView moreNftRecyclerView;
    private RelativeLayout loadingContainer;
    private RelativeLayout sellButtonContainer;
    private RelativeLayout buyButtonContainer;
    private RelativeLayout reviewButtonContainer;
    private RelativeLayout acceptOfferButtonContainer;
    private RelativeLayout cancelSellButtonContainer;
    private CardView messageContainer;
    private ProgressBar progressBar;
    private NftHorizontalAdapter moreNftAdapter;

    // DATA TYPE
    private boolean reviewed;
    /**
     * Like state from the server or from the last tap. onLikeClick flips it right after calling
     * NftUtil, and no reply from that call is read.
     */
    private boolean liked = false;
    /**
     * Localized title for the under-review sheet, read in init. It stays null until the first
     * successful init reply.
     */
    private String underReviewTitle;
    /**
     * Localized body for the under-review sheet, read in init at the same time as the title.
     */
    private String underReviewMessage;
    /**
     * Server share text. It stays empty until init succeeds, and while it is empty getShareMessage
     * builds a fallback.
     */
    private String shareMessage = "";
    /**
     * Set only after every view in onCreate is bound. If setup stops early on OutOfMemoryError it
     * stays false, so onResume skips init, which uses those views.
     */
    private boolean loaded = false;

    /**
     * Supplies the current user id for every owner check and the dark-mode flag for the status
     * message colours.
     */
    private final UserPrefs userSession = new UserPrefs(this);

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any OutOfMemoryError during setup is caught here and the screen closes through
        // onBackPressed instead of crashing.
        try {
            StatusBarHelper.applyTheme(this);

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_nft_detail);

            // Precondition: the launching intent carries a Serializable Nft under "nft", and
            // almost every later line dereferences it.
            nft = (Nft) this.getIntent().getSerializableExtra("nft");

            // Back Button
            ((ImageView) findViewById(R.id.actionBarBack)).setOnClickListener(this::onBackClick);

            // Status Message
            messageContainer = findViewById(R.id.messageContainer);
            messageText = findViewById(R.id.message);

            // NFT Title
            ((TextView) findViewById(R.id.nftTitle)).setText(nft.getNftTitle());

            // Report Button and Empty
            ImageView actionBarReport = findViewById(R.id.actionBarReport);
            actionBarReport.setOnClickListener(this::onReportClick);
            // Both lines use the same owner test with opposite outcomes. Owners see the empty
            // placeholder, everyone else sees the report button, and only one of the two is ever
            // visible.
            findViewById(R.id.actionBarEmpty).setVisibility(nft.getNftOwner().equals(userSession.getUserId()) ? View.VISIBLE : View.GONE);
            actionBarReport.setVisibility(nft.getNftOwner().equals(userSession.getUserId()) ? View.GONE : View.VISIBLE);

            // Share Button
            ((ImageView) findViewById(R.id.actionBarShare)).setOnClickListener(this::onShareClick);

            // NFT Preview
            ImageView nftPreview = findViewById(R.id.nftPreview);
            ImageLoader.with(this)
                    .setUrl(nft.getNftPreview())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(nftPreview);

            // OpenSea Button
            LinearLayout openSeaButtonContainer = findViewById(R.id.openSeaButtonContainer);
            LinearLayout openSeaButton = findViewById(R.id.openSeaButton);
            // The external link button shows only for a non-empty URL, and its click handler is
            // attached only in that case. The URL must not be null, because length() is called on
            // it.
            openSeaButtonContainer.setVisibility(nft.getOpenseaUrl().length() > 0 ? View.VISIBLE : View.GONE);
            if (nft.getOpenseaUrl().length() > 0) {
                openSeaButton.setOnClickListener(this::onOpenSeaClick);
            }

            // Owner
            ownerUserNameText = findViewById(R.id.nftOwnerUserName);
            ownerUserNameText.setOnClickListener(this::onOwnerClick);

            // Price
            priceText = findViewById(R.id.nftPrice);
            // Initial price from the intent's copy of the NFT. A price of 0 or less hides the
            // label, and init later overwrites both text and visibility with the server's price.
            priceText.setText(NftUtil.formatPrice(this, nft.getNftPrice()));
            priceText.setVisibility(nft.getNftPrice() > 0 ? View.VISIBLE : View.GONE);

            // Loading
            loadingContainer = findViewById(R.id.loadingContainer);

            // Sell Button
            sellButtonContainer = findViewById(R.id.sellButtonContainer);
            ((TextView) findViewById(R.id.sellButton)).setOnClickListener(this::onSellClick);

            // Buy Button
            buyButtonContainer = findViewById(R.id.buyButtonContainer);
            buyButton = findViewById(R.id.buyButton);
            buyButton.setOnClickListener(this::onBuyClick);

            // Review Button
            reviewButtonContainer = findViewById(R.id.reviewButtonContainer);
            ((TextView) findViewById(R.id.reviewButton)).setOnClickListener(this::onReviewClick);

            // Tab
            tabLayout = findViewById(R.id.tabLayout);
            separator = findViewById(R.id.separator);
            viewPager = findViewById(R.id.viewPager);
            // The pager adapter gets the nft object and the offers list. init mutates both and
            // then calls tabAdapter.refresh().
            tabAdapter = new NftDetailPagerAdapter(getSupportFragmentManager(), this, nft, offers);
            viewPager.setAdapter(tabAdapter);
            tabLayout.setupWithViewPager(viewPager);

            // More NFT
            moreNftRecyclerView = findViewById(R.id.recyclerView);
            moreNftTitle = findViewById(R.id.moreNftTitle);
            // Built once from the user name in the intent. init updates the model and the owner
            // label but does not rewrite this title.
            moreNftTitle.setText(getString(R.string.nft_more_nft) + " @" + nft.getNftOwnerUserName());
            // Tapping an item opens a separate detail screen for that NFT through openNftDetail.
            moreNftAdapter = new NftHorizontalAdapter(this, nftList, this::openNftDetail);
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this);
            // LinearLayoutManager defaults to vertical, so the orientation is switched here to
            // make the row scroll sideways.
            horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            moreNftRecyclerView.setLayoutManager(horizontalLayoutManager);
            moreNftRecyclerView.setAdapter(moreNftAdapter);

            // Empty Container
            emptyContainer = findViewById(R.id.emptyContainer);

            // Accept Offer Button Container
            TextView acceptOfferButton = findViewById(R.id.acceptOfferButton);
            acceptOfferButtonContainer = findViewById(R.id.acceptOfferButtonContainer);
            acceptOfferButton.setOnClickListener(this::onAcceptOfferClick);

            // Cancel Sell Button Container
            TextView cancelSellButton = findViewById(R.id.cancelSellButton);
            cancelSellButtonContainer = findViewById(R.id.cancelSellButtonContainer);
            cancelSellButton.setOnClickListener(this::onCancelSellClick);

            // Progress Bar
            progressBar = findViewById(R.id.progressBar);

            // Like Icon
            likeIcon = findViewById(R.id.likeIcon);
            likeIcon.setOnClickListener(this::onLikeClick);

            // Flag set before the first network calls so onResume may reload.
            loaded = true;

            loadLikeStatus();
            init();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Leaves the screen; views not yet bound stay null and loaded stays false.
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the sale state whenever the screen comes back to the foreground, so changes made
        // in the sell, buy or offer screens appear here.
        if (loaded) {
            init();
        }
    }

    /**
     * Asks the server whether the current user likes this NFT. Any success reply makes the icon
     * visible, even if the JSON then fails to parse. A network error leaves the icon untouched.
     */
    private void loadLikeStatus() {
        JsonRequestBuilder.create(this)
                .setUrl("https://backend.example/apis/android/nft/check_nft_like.php")
                .addParam("nft_id", nft.getNftId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        likeIcon.setVisibility(View.VISIBLE);

                        try {
                            JSONObject data = new JSONObject(response);

                            // Only 1 counts as liked. Any other value, such as 0, shows the
                            // outline icon.
                            liked = data.getInt("result") == 1;
                            likeIcon.setImageResource(liked ? R.drawable.ui_nft_like_fill : R.drawable.ui_nft_like);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {}
                })
                .send();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onReportClick(View v) {
        NftReportDialog.newInstance(this, nft.getNftId()).showDialog(getSupportFragmentManager());
    }

    /**
     * Confirming runs CancelSellDialogListener.onConfirmed, which calls cancelSell. Choosing the
     * cancel text does nothing.
     */
    private void onCancelSellClick(View v) {
        ConfirmationSheet.create(this, getString(R.string.cancel_sell_message))
                .setPositiveText(getString(R.string.cancel_sell))
                .setCancelText(getString(R.string.text_no))
                .setListener(new CancelSellDialogListener(this))
                .show(getSupportFragmentManager());
    }

    private void onLikeClick(View v) {
        // The icon changes before the request is sent. When liked is true it switches to the
        // outline drawable, otherwise to the filled one.
        likeIcon.setImageResource(liked ? R.drawable.ui_nft_like : R.drawable.ui_nft_like_fill);
        likeIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.like_animation));

        // Branches on the old value of liked, which is flipped only after the call. liked
        // therefore follows the tap, not a server reply.
        if (liked) {
            NftUtil.unlikeNft(this, nft.getNftId());
        } else {
            NftUtil.likeNft(this, nft.getNftId());
        }

        liked = !liked;
    }

    /**
     * Package-private, which lets CancelSellDialogListener call it. The progress bar works as an
     * in-flight guard: while it is visible, repeat calls return at once. Every outcome hides it
     * again: success, a result other than 1, bad JSON, or a network error.
     */
    final void cancelSell() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        JsonRequestBuilder.create(this)
                .setUrl("https://backend.example/apis/android/nft/cancel_nft_sell.php")
                .addParam("nft_id", nft.getNftId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);

                        try {
                            JSONObject data = new JSONObject(response);

                            // Only result 1 counts as success, and init then reloads the state and
                            // rebuilds the buttons. Any other value, for example 0, shows the
                            // connection warning.
                            if (data.getInt("result") == 1) {
                                CustomToast2.showToast(context, getString(R.string.cancel_sell_success));
                                init();
                            } else {
                                CustomToast2.showConnectionWarning(context);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.showConnectionWarning(context);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        CustomToast2.showConnectionWarning(context);
                    }
                })
                .send();
    }

    private void onOpenSeaClick(View v) {
        // Hands the stored URL to DeeplinkRouter with the application context, and the router
        // decides how it is opened.
        DeeplinkRouter.openDeeplink(getApplicationContext(), nft.getOpenseaUrl());
    }

    private void onOwnerClick(View v) {
        // Tapping your own user name does nothing. For any other owner, the profile opens by user
        // id, and overridePendingTransition(0, 0) turns off the transition animation.
        if (!nft.getNftOwner().equals(userSession.getUserId())) {
            Intent intent = new Intent(this, OtherProfileByIdActivity.class);
            intent.putExtra("user_id", nft.getNftOwner());
            startActivity(intent);
            this.overridePendingTransition(0,0);
        }
    }

    /**
     * Resets the action area and then loads nft_detail_init for this NFT. Every container the
     * reply can reveal is hidden first, so a repeat call from onResume or cancelSell never leaves
     * buttons from an earlier state showing. The loader is hidden on any reply.
     */
    @SuppressLint("SetTextI18n")
    private void init() {
        sellButtonContainer.setVisibility(View.GONE);
        buyButtonContainer.setVisibility(View.GONE);
        reviewButtonContainer.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        separator.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.GONE);
        messageContainer.setVisibility(View.GONE);
        acceptOfferButtonContainer.setVisibility(View.GONE);
        cancelSellButtonContainer.setVisibility(View.GONE);

        loadingContainer.setVisibility(View.VISIBLE);

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://backend.example/apis/android/nft/nft_detail_init.php")
                .addParam("nft_id", nft.getNftId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        loadingContainer.setVisibility(View.GONE);

                        try {
                            JSONObject data = new JSONObject(response);

                            // Each localized value is an object keyed by the language code in
                            // R.string.lang. A missing key throws JSONException, which skips
                            // everything after it, including the tabs, the buttons and the
                            // more-NFT row.
                            underReviewMessage = data.getJSONObject("under_review_message").getString(getString(R.string.lang));
                            underReviewTitle = data.getJSONObject("under_review_title").getString(getString(R.string.lang));
                            shareMessage = data.getJSONObject("share_message").getString(getString(R.string.lang));

                            tabLayout.setVisibility(View.VISIBLE);
                            separator.setVisibility(View.VISIBLE);
                            viewPager.setVisibility(View.VISIBLE);

                            // The server's owner replaces the intent's copy. Every later owner
                            // check, including the one in onOwnerClick, uses the updated value.
                            nft.setNftOwner(data.getString("nft_owner"));
                            nft.setNftOwnerUserName(data.getString("nft_owner_user_name"));

                            ownerUserNameText.setText("@" + nft.getNftOwnerUserName());

                            // Example: a price of 0 still sets the formatted text but hides the
                            // label, while a price of 250 shows it.
                            priceText.setText(NftUtil.formatPrice(getApplicationContext(), data.getInt("price")));
                            priceText.setVisibility(data.getInt("price") > 0 ? View.VISIBLE : View.GONE);

                            // The layouts work as follows. When not listed, the owner gets the
                            // success message and the sell button, and others get the empty view
                            // and the not-for-sale message. When listed but not reviewed, the
                            // owner gets the review button, and others get a gray buy button. When
                            // listed and reviewed, others get a blue buy button, and the owner
                            // gets cancel-sell (plus accept-offer when offers exist), or the empty
                            // view if an offer was accepted.
                            if (data.getInt("listed") == 1) {
                                // Read later by onBuyClick. It is not updated when listed is not
                                // 1.
                                reviewed = data.getInt("reviewed") == 1;

                                if (data.getInt("reviewed") == 1) {
                                    JSONArray offerJsonArray = data.getJSONArray("offer_list");
                                    // Cleared before refilling, so repeated init calls do not add
                                    // the same offers twice.
                                    offers.clear();

                                    for (int i = 0; i < offerJsonArray.length(); i++) {
                                        offers.add(new NftOffer(getApplicationContext(), offerJsonArray.getJSONObject(i)));
                                    }

                                    if (!nft.getNftOwner().equals(userSession.getUserId())) {
                                        // offered equal to 1 switches the label to the second buy
                                        // text. Any other value, including 0, keeps the first.
                                        if (data.getInt("offered") != 1) {
                                            buyButton.setText(getString(R.string.buy_nft_button));
                                        } else {
                                            buyButton.setText(getString(R.string.buy_nft_button_2));
                                        }

                                        buyButtonContainer.setVisibility(View.VISIBLE);
                                        buyButtonContainer.setBackgroundResource(R.drawable.background_blue_radius_20dp);
                                    } else {
                                        // offer_accepted 0 lets the owner cancel the sale, and
                                        // accept-offer appears only with at least one offer, so an
                                        // empty offer_list hides it. Any other value shows the
                                        // empty view instead.
                                        if (data.getInt("offer_accepted") == 0) {
                                            cancelSellButtonContainer.setVisibility(View.VISIBLE);
                                            acceptOfferButtonContainer.setVisibility(offers.size() > 0 ? View.VISIBLE : View.GONE);
                                        } else {
                                            emptyContainer.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    if(nft.getNftOwner().equals(userSession.getUserId())) {
                                        reviewButtonContainer.setVisibility(View.VISIBLE);
                                    } else {
                                        buyButton.setText(getString(R.string.buy_nft_button));
                                        buyButtonContainer.setVisibility(View.VISIBLE);
                                        buyButtonContainer.setBackgroundResource(R.drawable.background_gray_radius_20dp);
                                    }
                                }
                            } else {
                                if (nft.getNftOwner().equals(userSession.getUserId())) {
                                    showStatusMessage("MESSAGE_SUCCESS", View.VISIBLE);
                                    sellButtonContainer.setVisibility(View.VISIBLE);
                                } else {
                                    emptyContainer.setVisibility(View.VISIBLE);
                                    showStatusMessage("MESSAGE_NOT_SALE", View.VISIBLE);
                                }
                            }

                            // Runs for every listing state. If an earlier key was missing, this
                            // code is not reached and the row keeps its previous contents.
                            JSONArray nftJsonArray = data.getJSONArray("nft_list");
                            nftList.clear();

                            for (int i = 0; i < nftJsonArray.length(); i++) {
                                nftList.add(new Nft(getApplicationContext(), nftJsonArray.getJSONObject(i)));
                            }

                            // The row and its title are hidden together when the reply lists no
                            // other NFTs.
                            moreNftRecyclerView.setVisibility(nftList.size() > 0 ? View.VISIBLE : View.GONE);
                            moreNftTitle.setVisibility(nftList.size() > 0 ? View.VISIBLE : View.GONE);
                            moreNftAdapter.notifyDataSetChanged();

                            // Tells the pager that nft and offers changed. It runs last, after
                            // both have been updated.
                            tabAdapter.refresh();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // On a network failure only the loader is hidden, so every action
                        // container stays hidden from the reset above.
                        loadingContainer.setVisibility(View.GONE);
                    }
                })
                .send();
    }

    private void onShareClick(View v) {
        shareNft();
    }

    private void onSellClick(View v) {
        startActivity(NftIntents.createSellIntent(this, nft.getNftId(), nft.getNftTitle(), nft.getNftDescription()));
    }

    private void onBuyClick(View v) {
        // reviewed is false until init reports a listed and reviewed NFT. Until then, and for the
        // gray buy button, a tap shows the under-review sheet instead of the buy screen.
        if (reviewed) {
            startActivity(NftIntents.createBuyIntent(this, nft.getNftId()));
        } else {
            NotificationSheet.create()
                    .setImageResId(R.drawable.ui_nft_review)
                    .setTitle(underReviewTitle)
                    .setMessage(underReviewMessage)
                    .showSafely(getSupportFragmentManager());
        }
    }

    /**
     * Shows the same sheet as the unreviewed buy path. This is the owner's route to it.
     */
    private void onReviewClick(View v) {
        NotificationSheet.create()
                .setImageResId(R.drawable.ui_nft_review)
                .setTitle(underReviewTitle)
                .setMessage(underReviewMessage)
                .showSafely(getSupportFragmentManager());
    }

    /**
     * Starts a new detail screen on top of this one instead of reloading this one. The parameter
     * shadows the nft field.
     */
    private void openNftDetail(Nft nft) {
        startActivity(NftIntents.createDetailIntent(this, nft));
    }

    private void onAcceptOfferClick(View v) {
        // Passes only the NFT id to the offer screen, and onResume reloads the state when the user
        // returns.
        startActivity(NftIntents.createOfferIntent(this, nft.getNftId()));
    }

    /**
     * Only the VISIBLE path sets the text and colours, picked by the status key and the dark-mode
     * preference. An unknown key hides the container, and any other visibility value is applied
     * directly. Example: MESSAGE_NOT_SALE in dark mode uses the not_sale_dark background and font
     * colours.
     */
    private void showStatusMessage(String status, int visibility) {
        if (visibility == View.VISIBLE) {
            messageContainer.setVisibility(visibility);

            if (Objects.equals(status, "MESSAGE_SUCCESS")) {
                messageText.setText(getApplicationContext().getText(R.string.nft_status_message_success));

                if (!userSession.isDarkMode()) {
                    messageContainer.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.nft_message_success_light));
                    messageText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.nft_message_font_success_light));
                } else {
                    messageContainer.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.nft_message_success_dark));
                    messageText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.nft_message_font_success_dark));
                }
            } else if (Objects.equals(status, "MESSAGE_FAILED")) {
                messageText.setText(getApplicationContext().getText(R.string.nft_status_message_failed));

                if (!userSession.isDarkMode()) {
                    messageContainer.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.nft_message_failed_light));
                    messageText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.nft_message_font_failed_light));
                } else {
                    messageContainer.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.nft_message_failed_dark));
                    messageText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.nft_message_font_failed_dark));
                }
            } else if (Objects.equals(status, "MESSAGE_NOT_SALE")) {
                messageText.setText(getApplicationContext().getText(R.string.nft_status_message_not_sale));

                if (!userSession.isDarkMode()) {
                    messageContainer.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.nft_message_not_sale_light));
                    messageText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.nft_message_font_not_sale_light));
                } else {
                    messageContainer.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.nft_message_not_sale_dark));
                    messageText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.nft_message_font_not_sale_dark));
                }
            } else {
                messageContainer.setVisibility(View.GONE);
            }
        } else {
            messageContainer.setVisibility(visibility);
        }
    }

    /**
     * Uses the server's share text when it is non-empty. Otherwise it picks one of two built-in
     * texts by whether R.string.lang equals "id", and appends the NFT link from NftLinks.nftUrl.
     */
    private String getShareMessage() {
        if (shareMessage.length() > 0) {
            return shareMessage;
        }

        if (getString(R.string.lang).equals("id")) {
            return "Hey! Kamu sudah lihat NFT keren ini? Cek NFT ini di Woilo sekarang "
                    + NftLinks.nftUrl(nft.getNftId());
        } else {
            return "Hey! Have you seen this cool NFT? Check out this NFT on Woilo now "
                    + NftLinks.nftUrl(nft.getNftId());
        }
    }

    /**
     * Sends the share text as a plain-text ACTION_SEND intent, started directly without a chooser
     * wrapper.
     */
    private void shareNft() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getShareMessage());
        startActivity(shareIntent);
    }
}
