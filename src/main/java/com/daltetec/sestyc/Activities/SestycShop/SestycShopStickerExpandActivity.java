/*
 * Shows a tabbed shop page of stickers and hands the coin count and any stickers bought here back
 * to the caller on leaving. onCreate reads the starting coin count and tab from the intent.
 * setupPages builds a four-page collection adapter bound to the tab strip, and updateTabSpacing
 * spaces the tabs on creation and on each resume. onActivityResult handles request code 102
 * results from the sticker detail screen: it updates the count and, for a reported purchase,
 * records the sticker id and rebuilds the pages. onBackPressed returns the count and ids.
 */
package com.daltetec.sestyc.Activities.SestycShop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.adapter.ShopCollectionPagerAdapter;
import app.purchase.PurchasePrefs;
import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class SestycShopStickerExpandActivity extends AppCompatActivity {

    // VIEWS
    private ImageView collectionButton;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    // DATA OBJECT
    private int coinCount = 0, selectedTab = 0;
    /**
     * Sticker ids reported as bought, in arrival order and without a duplicate check; returned
     * under PURCHASED_STICKER.
     */
    private final ArrayList<String> purchasedStickerIds = new ArrayList<>();

    // ADAPTER
    private ShopCollectionPagerAdapter pagerAdapter;

    // LOCAL DATA SAVE
    private PurchasePrefs purchasePrefs;


    /// VIEW LISTENER
    private void openCollection(View view) {
        Intent intent = new Intent(getApplicationContext() , SestycShopCollectionActivity.class);
        intent.putExtra(SestycCoinTopupActivity.COIN_COUNT_KEY , coinCount);
        // Opens the collection with DATA_ORIGIN 1 and SELECTED_TAB 0, unlike the frame screen's 2
        // and 1.
        intent.putExtra("DATA_ORIGIN" , 1);
        intent.putExtra("SELECTED_TAB" , 0);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up , R.anim.slide_out_up);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////


    private void updateTabSpacing() {
        int spaceBetweenTabs = 20; // Change this value according to your requirement

        // Only the gaps between tabs get the 20-pixel right margin; the last tab is skipped. With
        // four tabs, indices 0 to 2 are adjusted.
        for (int i = 0; i < tabLayout.getTabCount()-1; i++) {
            View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            params.setMargins(0, 0, spaceBetweenTabs, 0);
            tab.requestLayout();
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////


    private void setupPages() {
        // A new adapter is built on each call so the pages see the latest coinCount. selectedTab
        // has to be between 0 and 3 or getTabAt returns null.
        pagerAdapter = new ShopCollectionPagerAdapter(getSupportFragmentManager(),coinCount,getApplicationContext());
        pagerAdapter.addTitle(getString(R.string.all));
        pagerAdapter.addTitle(getString(R.string.popular));
        pagerAdapter.addTitle(getString(R.string.free));
        pagerAdapter.addTitle(getString(R.string.premium));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(selectedTab).select();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Reads the lowercase coin_count, sticker_purchased and sticker_id keys that
                    // the sticker detail screen puts in its result. The old count stays if
                    // coin_count is absent.
                    coinCount = data.getIntExtra("coin_count" , coinCount);
                    if (data.getBooleanExtra("sticker_purchased" , false)) {
                        String stickerId = data.getStringExtra("sticker_id");
                        if (stickerId != null && !stickerId.isEmpty()) {
                            purchasedStickerIds.add(stickerId);
                            // Rebuilds the pages only when a non-empty sticker id comes with the
                            // purchase flag.
                            setupPages();
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("COIN_COUNT" , coinCount);
        // The result is RESULT_OK even with no purchases, carrying the current count and a
        // possibly empty id list.
        intent.putExtra("PURCHASED_STICKER" , purchasedStickerIds);
        setResult(RESULT_OK , intent);
        finish();
        overridePendingTransition(R.anim.slide_in_down , R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sestyc_shop_sticker_expand);

        // DATA INITIALIZE
        coinCount = getIntent().getIntExtra("current_coin" , 0);
        selectedTab = getIntent().getIntExtra("SELECT_TAB" , 0);
        purchasePrefs = new PurchasePrefs(this);

        // VIEW INITIALIZE
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        collectionButton = findViewById(R.id.collection);

        // VIEW LISTENER
        setupPages();
        // Runs after setupPages so that the tab views it changes already exist.
        updateTabSpacing();
        collectionButton.setOnClickListener(this::openCollection);
        ImageView backButtonActionBar = findViewById(R.id.actionBarBack);
        backButtonActionBar.setOnClickListener(this::onBackClicked);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTabSpacing();
    }
}
