/*
 * Shows the owned collection of stickers and frames in two tabs and reports back what was bought
 * while the screen was open. The caller's balance and starting tab arrive through the intent.
 * Purchase results from child screens replace purchasedIds and dataType and rebuild the tabs.
 * onBackPressed always returns the latest balance, type and ids with RESULT_OK.
 */
package com.daltetec.sestyc.Activities.SestycShop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.adapter.ShopPagerAdapter2;
import app.util.StatusBarHelper;

import com.daltetec.sestyc.Objects.SestycPictureFrameMain;
import com.daltetec.sestyc.Objects.SestycStickerMain;
import com.daltetec.sestyc.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class SestycShopCollectionActivity extends androidx.appcompat.app.AppCompatActivity {

    ImageView actionBarBack;
    /**
     * Extra keys shared with the shop screen, which reads this screen's result under these same
     * names.
     */
    public static String EXTRA_COIN_COUNT = "coin_count";
    public static String EXTRA_DATA_TYPE = "DATA_TYPE";
    public static String EXTRA_DATA_PURCHASED = "DATA_PURCHASED";
    int coinCount = 0;
    int selectedTab = 0;
    /**
     * Stays null until a purchase result arrives; when the shop screen receives null, it skips its
     * ownership update.
     */
    String dataType = null;
    private ArrayList<String> purchasedIds = new ArrayList<>();
    private ArrayList<SestycStickerMain> stickerList = new ArrayList<>();
    private ArrayList<SestycPictureFrameMain> frameList = new ArrayList<>();

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ShopPagerAdapter2 pagerAdapter;

    private void onBackClicked(View view) {
        onBackPressed();
    }
    /**
     * Rebuilds the adapter from the current balance and lists, then selects the given tab. Valid
     * indexes are 0 (stickers) and 1 (frames), matching the two titles.
     */
    private void setupTabs(int selectedTab) {
        pagerAdapter = new ShopPagerAdapter2(getSupportFragmentManager(), getApplicationContext(),coinCount, stickerList , frameList);
        pagerAdapter.addTitle(getString(R.string.sticker));
        pagerAdapter.addTitle(getString(R.string.frame));

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(selectedTab).select();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch clears purchasedIds first, so only the most recent batch is returned. The
        // tabs are then rebuilt with the new balance and opened on the tab for the item type just
        // bought.
        if (requestCode == 201) {
            if (resultCode == RESULT_OK && data != null) {
                coinCount = data.getIntExtra(SestycCoinTopupActivity.COIN_COUNT_KEY, coinCount);

                dataType = "STICKER";
                purchasedIds.clear();
                ArrayList<String> stickers = data.getStringArrayListExtra("PURCHASED_STICKER");


                purchasedIds.addAll(stickers);
                setupTabs(0);
            }
        } else if (requestCode == 202) {
            if (resultCode == RESULT_OK && data != null) {
                coinCount = data.getIntExtra(SestycCoinTopupActivity.COIN_COUNT_KEY, coinCount);

                purchasedIds.clear();
                ArrayList<String> frames = data.getStringArrayListExtra("PURCHASED_FRAME");

                purchasedIds.addAll(frames);
                dataType = "FRAME";
                setupTabs(1);
            }
        }
    }


    /**
     * Replaces the default back behaviour: the result is always RESULT_OK, even when nothing
     * changed. The slide-down animation mirrors the slide-up used when the shop opened this
     * screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_COIN_COUNT, coinCount);
        intent.putExtra(EXTRA_DATA_TYPE, dataType);
        intent.putExtra(EXTRA_DATA_PURCHASED, purchasedIds);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sestyc_shop_collection);
        Intent intent = getIntent();
        // A missing balance extra defaults to 0, and a missing tab extra defaults to the sticker
        // tab.
        coinCount = intent.getIntExtra(EXTRA_COIN_COUNT,0);
        selectedTab = intent.getIntExtra("SELECTED_TAB",0);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        actionBarBack = findViewById(R.id.actionBarBack);

        actionBarBack.setOnClickListener(this::onBackClicked);

        setupTabs(selectedTab);

    }
}
