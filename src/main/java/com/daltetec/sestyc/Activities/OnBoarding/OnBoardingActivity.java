/*
 * Runs a swipeable onboarding slideshow whose pages come from OnBoardingPagerAdapter, with a dot
 * indicator bound to the same ViewPager. The page-change listener swaps the next arrow for the
 * start button when index 4 is selected. Both the skip and start buttons open RegisterActivity
 * with a fade. Actions are reported through PreUserLogger, and the resumed instance is published
 * in a static field that onDestroy clears.
 */
package com.daltetec.sestyc.Activities.OnBoarding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.util.PreUserLogger;

import com.daltetec.sestyc.Activities.Login.Register.RegisterActivity;
import com.daltetec.sestyc.R;

import me.relex.circleindicator.CircleIndicator;

import onboarding.OnBoardingPagerAdapter;

public class OnBoardingActivity extends AppCompatActivity {

    /**
     * Set in onResume and nulled in onDestroy, so it holds this screen only from its first resume
     * until it is destroyed.
     */
    public static @SuppressLint("StaticFieldLeak") Activity currentActivity;
    OnBoardingPagerAdapter pagerAdapter;
    ViewPager viewPager;
    CircleIndicator indicator;
    TextView skipButton, startButton;
    RelativeLayout buttonContainer;
    ImageView nextButton;

    private void initViews() {
        indicator = findViewById(R.id.viewPagerIndicator);
        buttonContainer = findViewById(R.id.buttonContainer);
        nextButton = findViewById(R.id.nextButton);
        startButton = findViewById(R.id.startButton);
        skipButton = findViewById(R.id.skipButton);
        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new OnBoardingPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With the last slide at index 4, a limit of 4 keeps every slide from index 0 through 4
        // loaded at once while swiping.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(pageChangeListener);
        indicator.setViewPager(viewPager);

        // The pager opens on the first slide and no page-change event reports that, so the buttons
        // are set here for a slide that is not the last.
        updateButtonVisibility(false);

        nextButton.setOnClickListener(this::onNextClicked);
        skipButton.setOnClickListener(this::onSkipClicked);
        startButton.setOnClickListener(this::onStartClicked);
    }

    private void onNextClicked(View view) {
        // Advances only while below index 4, so the pager is never moved past the last slide even
        // if this runs there.
        if(viewPager.getCurrentItem() < 4) {
            PreUserLogger.logPreUser(getApplicationContext(), "ACTION_NEXT_ON_BOARDING");
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    private void onSkipClicked(View view) {
        PreUserLogger.logPreUser(getApplicationContext(), "ACTION_SKIP_ON_BOARDING");
        // The onboarding screen is not finished here, so it stays beneath the registration screen
        // on the back stack.
        startActivity(new Intent(this, RegisterActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Index 4 is the last slide. For example, swiping from 3 to 4 shows the start button,
            // and swiping back to 3 restores the next arrow.
            if(position == 4) { // If it's the last slide
                updateButtonVisibility(true);
            } else {
                updateButtonVisibility(false);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void updateButtonVisibility(boolean isLastSlide) {
        if (isLastSlide) {
            // Show start button and hide next button
            nextButton.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
        } else {
            // Hide start button and show next button
            nextButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
        }
    }

    private void onStartClicked(View view) {
        startActivity(new Intent(this, RegisterActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        PreUserLogger.logPreUser(getApplicationContext(), "OPEN_ON_BOARDING_SCREEN");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter's clearPages runs before its reference is dropped and the static handle is
        // reset.
        pagerAdapter.clearPages();
        pagerAdapter = null;
        currentActivity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

}
