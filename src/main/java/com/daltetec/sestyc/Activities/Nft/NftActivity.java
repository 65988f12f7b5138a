/*
 * Serves as the NFT section's home screen and its gate: on creation it asks an init endpoint
 * whether the user has agreed to the NFT terms. If not, it opens onboarding or the agreement
 * screen with request code 101. It re-runs init once the user agrees, or closes if they decline.
 * If agreed, it records the opening in shared preferences, forwards to the screen named by the
 * ACTION extra and shows the wallet balance. The same reply chooses between a clickable poster and
 * a banner ad, while three tabs sit in a ViewPager and an interstitial may show on leaving.
 */
package com.daltetec.sestyc.Activities.Nft;

import app.ads.BannerAds;
import app.ads.InterstitialAdHelper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.intents.NftIntents;
import app.nft.ui.NftTabPagerAdapter;
import app.util.AppPreferences;
import app.util.CurrencyFormatter;
import app.util.DeeplinkRouter;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Faq.FaqActivity;
import com.daltetec.sestyc.Objects.Nft;
import com.daltetec.sestyc.R;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class NftActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Constructed with the activity during field initialisation. It is read in onCreate and
     * openOwnerProfile for the signed-in user's id, name and picture.
     */
    private final UserPrefs userSession = new UserPrefs(this);
    private TextView walletBalanceView;
    private ProgressBar progressBar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView posterView;
    private CircleImageView displayPictureView;
    RelativeLayout displayPictureClickArea;
    private TextView posterButtonView;
    private LinearLayout posterContainer;
    private RelativeLayout bannerAdContainer;
    private InterstitialAdHelper adManager;

    /**
     * ACTION codes handled in init: 1 creates an NFT from POST_ID, 2 opens the detail of the NFT
     * extra, 3 opens the profile of USER_ID, and 4 opens the inbox. 0, the default, and any other
     * value open nothing further.
     */
    private int action = 0;
    private String postId;
    private String userId;
    private String userName;
    private String displayPicture;
    private Nft nft;


    private boolean darkModeEnabled = false;

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void openInbox(View view) {
        Intent intent = NftIntents.createInboxIntent(this);
        startActivity(intent);
    }

    private void openHelp(View view) {
        FaqActivity.launch(this, 1);
    }

    /**
     * Always shows the signed-in user's own profile and waits for no result, unlike the ACTION 3
     * path, which uses the ids passed in.
     */
    private void openOwnerProfile(View view) {
        Intent intent = new Intent(getApplicationContext(), NftProfileActivity.class);
        intent.putExtra("OWNER_ID", userSession.getUserId());
        intent.putExtra("OWNER_USER_NAME", userSession.getUserName());
        intent.putExtra("OWNER_DISPLAY_PICTURE", userSession.getDisplayPicture());
        startActivity(intent);
    }

    /**
     * Static and context-based, so it can be called without an instance. apply() stores the
     * NFT_OPENED flag asynchronously; init calls this each time it finds the terms agreed.
     */
    public static void markNftOpened(Context context) {
        SharedPreferences.Editor editor = AppPreferences.sharedPreferences(context).edit();
        editor.putBoolean("NFT_OPENED", true);
        editor.apply();
    }

    /**
     * Onboarding and agreement share request code 101, so onActivityResult handles both replies
     * alike through the boolean agree extra.
     */
    private void openOnBoarding() {
        Intent intent = new Intent(this, NftOnBoardingActivity.class);
        startActivityForResult(intent, 101);
    }

    private void openAgreement() {
        Intent intent = new Intent(this, NftAgreementActivity.class);
        startActivityForResult(intent, 101);
    }

    private void init() {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://app.example/apis/android/nft/nft_init.php")
                .addParam("lang", getString(R.string.lang))
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);

                        try {
                            JSONObject responseObj = new JSONObject(response);
                            // nft_agreed gates the deep action and balance: 1 means the terms were
                            // accepted, and any other value sends the user to onboarding or the
                            // agreement. A missing key throws here and, through the catch, skips
                            // the poster setup as well.
                            int agreementStatus = responseObj.getInt("nft_agreed");
                            if (agreementStatus == 1) {
                                markNftOpened(getApplicationContext());

                                // The forward happens only after the gate passes, so a user
                                // arriving with ACTION set still goes through onboarding or
                                // agreement first. In that case the forward happens on the init
                                // re-run that follows agreement.
                                if (action == 1) {
                                    Intent intent = new Intent(getApplicationContext(), CreateNftActivity.class);
                                    intent.putExtra("POST_ID", postId);
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                } else if (action == 2) {
                                    startActivity(NftIntents.createDetailIntent(getApplicationContext(), nft));
                                    overridePendingTransition(0, 0);
                                } else if (action == 3) {
                                    Intent intent = new Intent(getApplicationContext(), NftProfileActivity.class);
                                    intent.putExtra("OWNER_ID", userId);
                                    intent.putExtra("OWNER_USER_NAME", userName);
                                    intent.putExtra("OWNER_DISPLAY_PICTURE", displayPicture);
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                } else if (action == 4) {
                                    startActivity(NftIntents.createInboxIntent(getApplicationContext()));
                                }

                                // The balance arrives as an int and is formatted by
                                // CurrencyFormatter. It is filled only when the terms are agreed.
                                walletBalanceView.setText(CurrencyFormatter.formatCurrency(getApplicationContext(), responseObj.getInt("lo_wallet_balance")));

                            } else {
                                // display_on_boarding picks the entry point: 1 opens the
                                // onboarding flow, and any other value goes straight to the
                                // agreement. Both report back under request code 101.
                                int displayOnBoarding = responseObj.getInt("display_on_boarding");
                                if (displayOnBoarding == 1) {
                                    openOnBoarding();
                                } else {
                                    openAgreement();
                                }
                            }

                            // Poster handling runs whatever the agreement status, so the poster or
                            // banner is set up even while onboarding or agreement is opening.
                            int usePoster = responseObj.getInt("use_poster");
                            if (usePoster == 1) {
                                posterContainer.setVisibility(View.VISIBLE);
                                posterButtonView.setText(responseObj.getJSONObject("poster_action").getString(getString(R.string.lang)));

                                ImageLoader.with(getApplicationContext())
                                        .setUrl(responseObj.getString("poster_url"))
                                        .into(posterView);

                                // One deep link string serves both the button and the image.
                                // ActivityNotFoundException is caught, so a link with no activity
                                // to handle it is only logged.
                                String callToAction = responseObj.getString("poster_call_to_action");
                                posterButtonView.setOnClickListener(view -> {
                                    try {
                                        DeeplinkRouter.openDeeplink(getApplicationContext(), callToAction);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                });

                                posterView.setOnClickListener(view -> {
                                    try {
                                        DeeplinkRouter.openDeeplink(getApplicationContext(), callToAction);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                });
                            } else {
                                // The banner is loaded only in this branch, so a screen showing
                                // the poster carries no banner ad.
                                bannerAdContainer.setVisibility(View.VISIBLE);
                                BannerAds.loadBanner(NftActivity.this, bannerAdContainer);
                                posterContainer.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            // A JSONException leaves the screen as far as parsing got, with no
                            // message shown. The progress bar was already hidden at the top of
                            // onSuccess.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // A network failure only hides the progress bar; neither the gate, the
                        // deep action nor the poster setup runs.
                        progressBar.setVisibility(View.GONE);
                    }
                })
                .send();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles replies from both onboarding and agreement. A result other than RESULT_OK, or a
        // null data intent, leaves this screen as it is. agree true re-runs init so the gate is
        // checked again, and false, the default when the extra is missing, closes this screen.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (data != null) {
                boolean agreed = data.getBooleanExtra("agree", false);
                if (agreed) {
                    init();
                } else {
                    onBackPressed();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, so the activity is already finishing when a loaded interstitial is
        // shown. With no ad loaded, the back press behaves normally.
        super.onBackPressed();
        if (adManager != null && adManager.isLoaded()) {
            adManager.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        darkModeEnabled = StatusBarHelper.applyTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nft);

        // Created here and released and nulled in onDestroy. onBackPressed checks it for null and
        // isLoaded before showing it.
        adManager = InterstitialAdHelper.create(this);
        bannerAdContainer = findViewById(R.id.bannerAdContainer);

        action = getIntent().getIntExtra("ACTION", 0);
        postId = getIntent().getStringExtra("POST_ID");
        userId = getIntent().getStringExtra("USER_ID");
        userName = getIntent().getStringExtra("USER_NAME");
        displayPicture = getIntent().getStringExtra("DISPLAY_PICTURE");
        // getSerializableExtra returns null when no NFT was passed. The value is used only when
        // ACTION is 2.
        nft = (Nft) getIntent().getSerializableExtra("NFT");

        progressBar = findViewById(R.id.progressBar);
        walletBalanceView = findViewById(R.id.loWalletBalance);
        posterView = findViewById(R.id.poster);
        displayPictureView = findViewById(R.id.display_picture);
        displayPictureClickArea = findViewById(R.id.displayPictureClickArea);
        posterButtonView = findViewById(R.id.posterButton);
        posterContainer = findViewById(R.id.posterContainer);

        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(this::onBackClicked);

        ImageView inboxButton = findViewById(R.id.actionBarInbox);
        inboxButton.setOnClickListener(this::openInbox);

        ImageView helpButton = findViewById(R.id.actionBarHelp);
        helpButton.setOnClickListener(this::openHelp);

        // setup tabs---------------------------------------------------

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        // Three titles are added in tab order (explore, offer, favourite), and setupWithViewPager
        // then builds the tabs from this adapter.
        NftTabPagerAdapter tabPagerAdapter = new NftTabPagerAdapter(getSupportFragmentManager(), this);
        tabPagerAdapter.addTitle(getString(R.string.nft_explore));
        tabPagerAdapter.addTitle(getString(R.string.nft_offer));
        tabPagerAdapter.addTitle(getString(R.string.nft_favourite));

        viewPager.setAdapter(tabPagerAdapter);
        viewPager.setOffscreenPageLimit(3);  // pre-initialize all nft fragments
        tabLayout.setupWithViewPager(viewPager);

        // setup default profile picture----------------------------------------------

        if (userSession.getDisplayPicture().length() > 0) {
            ImageLoader.with(this)
                    .setUrl("https://cdn.example/app-main/compressed-display-picture/" + userSession.getDisplayPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(displayPictureView);
        } else {
            displayPictureView.setImageResource(R.drawable.default_profile);
        }
        displayPictureClickArea.setOnClickListener(this::openOwnerProfile);

        // init runs last, after every view its callbacks touch has been found.
        init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulled after release so the null check in onBackPressed skips it once the activity is
        // destroyed.
        if (adManager != null) {
            adManager.release();
            adManager = null;
        }
    }
}
