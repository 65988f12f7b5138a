/*
 * Walks the user through the NFT introduction pages and reports whether they agreed to the terms.
 * A ViewPager with a circle indicator shows the pages, and the next arrow advances them. On the
 * page at position 2 the arrow is swapped for a start button that opens NftAgreementActivity. That
 * screen's agree flag is passed back to this screen's caller, and leaving with back always reports
 * agree as false.
 */
package com.daltetec.sestyc.Activities.Nft;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.nft.ui.NftProfilePagerAdapter;
import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;

import me.relex.circleindicator.CircleIndicator;

public class NftOnBoardingActivity extends androidx.appcompat.app.AppCompatActivity {
    ViewPager viewPager;
    NftProfilePagerAdapter pagerAdapter;
    CircleIndicator pageIndicator;

    RelativeLayout buttonContainer;
    ImageView nextButton;
    TextView startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nft_on_boarding);

        initViews();
    }

    private void initViews() {
        pageIndicator = findViewById(R.id.viewPagerIndicator);
        buttonContainer = findViewById(R.id.buttonContainer);
        nextButton = findViewById(R.id.nextButton);
        startButton = findViewById(R.id.startButton);

        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new NftProfilePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side alive, so pages are not rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(pageChangeListener);
        pageIndicator.setViewPager(viewPager);

        // The pager starts on the first page, so the next arrow is shown first.
        updateButtons(false);

        nextButton.setOnClickListener(this::onNextClicked);
        startButton.setOnClickListener(this::onStartClicked);
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Position 2 is treated as the last page.
            updateButtons(position == 2);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageScrollStateChanged(int state) { }
    };

    private void onNextClicked(View view) {
        if (viewPager.getCurrentItem() < 3) {
            viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
        }
    }

    private void onStartClicked(View view) {
        // Request code 101 ties the agreement screen's reply to onActivityResult; the fade
        // animations replace the default transition.
        startActivityForResult(new Intent(this, NftAgreementActivity.class), 101);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void updateButtons(boolean isLast) {
        if (isLast) {
            nextButton.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result carrying data is forwarded; the agree value defaults to false when the
        // extra is missing.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent();
            intent.putExtra("agree", data.getBooleanExtra("agree", false));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_OK with agree false instead of a cancel.
        Intent intent = new Intent();
        intent.putExtra("agree", false);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
