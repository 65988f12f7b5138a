/*
 * Shows a tabbed shop page of frames and hands the user's coin count and any frames bought here
 * back to the caller when the user leaves. onCreate reads the starting coin count and tab from the
 * launching intent. setupPages then builds a four-page adapter and binds it to the tab strip, and
 * updateTabSpacing adds gaps between the tabs, again on each resume. onActivityResult handles
 * results for request code 102: it updates the coin count and, when a frame purchase is reported,
 * records the id and rebuilds the pages. onBackPressed packs the count and the recorded ids into
 * the result.
 */
package com.daltetec.sestyc.Activities.SestycShop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.adapter.ShopPagerAdapter;
import app.purchase.PurchasePrefs;
import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class SestycShopFrameExpandActivity extends AppCompatActivity {

    // VIEWS
    private ImageView collectionButton;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    // DATA OBJECT
    private int coinCount = 0, selectedTab = 0;
    /**
     * Frame ids reported as bought by request-code-102 results, in arrival order and without a
     * duplicate check; returned to the caller under PURCHASED_FRAME.
     */
    private final ArrayList<String> purchasedFrameIds = new ArrayList<>();

    // ADAPTER
    private ShopPagerAdapter pagerAdapter;

    // LOCAL DATA SAVE
    private PurchasePrefs purchasePrefs;


    /// VIEW LISTENER
    private void openCollection(View view) {
        Intent intent = new Intent(getApplicationContext() , SestycShopCollectionActivity.class);
        intent.putExtra(SestycCoinTopupActivity.COIN_COUNT_KEY , coinCount);
        // The collection screen gets the current coin count with DATA_ORIGIN 2 and SELECTED_TAB 1;
        // the sticker screen sends 1 and 0 for the same extras.
        intent.putExtra("DATA_ORIGIN" , 2);
        intent.putExtra("SELECTED_TAB" , 1);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up , R.anim.slide_out_up);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////


    private void updateTabSpacing() {
        int spaceBetweenTabs = 20; // Change this value according to your requirement

        // Tab views are the children of the TabLayout's first child. The loop stops one short of
        // the last tab, so only the gaps between tabs get the 20-pixel right margin: with four
        // tabs, indices 0, 1 and 2 change.
        for (int i = 0; i < tabLayout.getTabCount()-1; i++) {
            View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            params.setMargins(0, 0, spaceBetweenTabs, 0);
            tab.requestLayout();
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////


    private void setupPages() {
        // A new adapter is built on every call so the current coinCount reaches the pages, which
        // is why a purchase result calls this again. selectedTab must be 0 to 3, because getTabAt
        // returns null outside the four titles.
        pagerAdapter = new ShopPagerAdapter(getSupportFragmentManager(),coinCount,getApplicationContext());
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
                    // Keeps the old count when the result has no COIN_COUNT extra. The pages are
                    // rebuilt only when the purchase flag comes with a non-empty frame id.
                    coinCount = data.getIntExtra("COIN_COUNT" , coinCount);
                    if (data.getBooleanExtra("PICTURE_FRAME_PURCHASED" , false)) {
                        String frameId = data.getStringExtra("PICTURE_FRAME_ID");
                        if (frameId != null && !frameId.isEmpty()) {
                            purchasedFrameIds.add(frameId);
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
        // The result is RESULT_OK even when nothing was bought, so the caller gets the current
        // count and a list that may be empty.
        intent.putExtra("PURCHASED_FRAME" , purchasedFrameIds);
        setResult(RESULT_OK , intent);
        finish();
        overridePendingTransition(R.anim.slide_in_down , R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sestyc_shop_frame_expand);

        // DATA INITIALIZE
        purchasePrefs = new PurchasePrefs(this);
        // Defaults to 0 coins and the first tab when the launcher leaves these extras out.
        coinCount = getIntent().getIntExtra("current_coin" , 0);
        selectedTab = getIntent().getIntExtra("SELECT_TAB" , 0);

        // VIEW INITIALIZE
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        collectionButton = findViewById(R.id.collection);

        // VIEW LISTENER
        setupPages();
        // Runs after setupPages so that the tabs it adjusts have already been created from the
        // pager's titles.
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
