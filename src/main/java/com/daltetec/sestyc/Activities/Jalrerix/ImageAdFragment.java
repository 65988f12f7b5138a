/*
 * Shows one image ad as a timed fragment page. onCreateView reads the ad and its position from the
 * arguments, fills in the advertiser name, the linkified description, the call-to-action text and
 * two images, and reports the ad as displayed. The caller runs the timer by calling
 * advanceProgress over and over, and calls resetProgress to start it again. Once the elapsed time
 * nears the duration, the hosting activity, which onAttach requires to be an
 * ImageAdFinishListener, receives this page's position.
 */
package com.daltetec.sestyc.Activities.Jalrerix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.util.DeeplinkRouter;
import app.util.ImageLoader;
import app.util.MentionLinkifier;

import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileByIdActivity;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.AdsDisplayedService;
import com.daltetec.sestyc.WoiloAds.Objects.ImageAd;

public class ImageAdFragment extends Fragment {

    private TextView advertiserName;
    private TextView adDescription;
    private ImageView advertiserPicture;
    private ImageView adImage;
    private TextView callToActionButton;
    private ImageAdFinishListener listener;
    private ProgressBar videoProgress;

    private ImageAd imageAd;
    private int position;

    /**
     * Hands the ad's call-to-action URL to the deeplink router, using the fragment's current
     * context.
     */
    private void onCallToActionClick(View v) {
        DeeplinkRouter.openUrl(getContext(), imageAd.getCallToActionUrl());
    }

    private void onAdvertiserPictureClick(View v) {
        openAdvertiserProfile();
    }

    private void onAdvertiserNameClick(View v) {
        openAdvertiserProfile();
    }

    /**
     * Returns early once the fragment has no activity; otherwise it opens the profile screen for
     * the ad's account id, with the transition animations turned off by passing 0, 0.
     */
    private void openAdvertiserProfile() {
        if (getActivity() == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), OtherProfileByIdActivity.class);
        intent.putExtra("user_id", imageAd.getWoiloUserId());
        startActivity(intent);
        getActivity().overridePendingTransition(0 ,0);
    }

    /**
     * Display length of one image ad; with a 10 ms step, one full run is 500 calls.
     */
    private final int durationMillis = 5000;
    private int elapsedProgress = 0;

    public void resetProgress() {
        elapsedProgress = 0;
    }

    // Called every 10 ms; reports the timeout shortly before the full duration is reached
    public void advanceProgress() {
        // Example: after 250 calls, elapsed is 2500, so the bar shows 2500*100/5000 = 50. The
        // timeout first fires at 4950, on the 495th call, and fires again on every later call
        // until resetProgress sets the count back to 0.
        elapsedProgress += 10;
        // Any exception, for example from a progress view that is not yet bound before
        // onCreateView, is printed and swallowed so the caller's timer keeps running.
        try {
            videoProgress.setProgress(elapsedProgress * 100/durationMillis);
            if (elapsedProgress >= durationMillis - 50) {
                listener.onTimeout(position);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Implemented by the hosting activity, which receives the position of the page whose time is
     * up.
     */
    public interface ImageAdFinishListener {
        void onTimeout(int position);
    }

    // When Fragments attached to an Activity
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        /*
        If the context is created from an activity
         */
        Activity activity = (Activity) context;
        try {
            // The host activity must implement ImageAdFinishListener; otherwise attaching fails
            // with a ClassCastException.
            listener = (ImageAdFinishListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException("should implement Interface");
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.jalrerix_image_ads_fragment, container, false);

        // Whoever creates the fragment must supply both arguments, because getArguments is used
        // directly without a check.
        position = getArguments().getInt("position");
        imageAd = (ImageAd) getArguments().getSerializable("image_ad");

        advertiserName = layout.findViewById(R.id.advertiserName);
        adDescription = layout.findViewById(R.id.adDescription);
        advertiserPicture = layout.findViewById(R.id.advertiserPicture);
        adImage = layout.findViewById(R.id.adImage);
        callToActionButton = layout.findViewById(R.id.callToActionButton);
        videoProgress = layout.findViewById(R.id.videoProgress);

        advertiserName.setText(imageAd.getAdvertiserName());
        adDescription.setText(MentionLinkifier.linkify(getContext(), (imageAd.getAdDescription())));
        callToActionButton.setText(imageAd.getCallToAction());

        callToActionButton.setOnClickListener(this::onCallToActionClick);
        ImageLoader.with(getContext())
                .setUrl(imageAd.getAdvertiserPicture())
                .into(advertiserPicture);
        ImageLoader.with(getContext())
                .setUrl(imageAd.getAdImageUrl())
                .into(adImage);

        // Ads with an account show the @handle instead of the plain name, and only then do the
        // picture and the name open the profile.
        if (imageAd.hasWoiloAccount()) {
            advertiserName.setText("@" + imageAd.getWoiloUserName());
            advertiserPicture.setOnClickListener(this::onAdvertiserPictureClick);
            advertiserName.setOnClickListener(this::onAdvertiserNameClick);
        }

        // Runs on every view creation, so recreating the view reports the display again.
        if (getContext() != null) {
            AdsDisplayedService.sendAdsDisplayed(getContext(), this.imageAd.getAdId(), 0);
        }

        return layout;
    }
}
