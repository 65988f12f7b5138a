/*
 * Fills ad card views from three app-side ad types (video, image and carousel) and hands a native
 * ad to a template view. Each static bind method loads the advertiser picture and the ad images,
 * then sets the title, verified badge, call-to-action text and an expandable description, then
 * wires click listeners. Clicks go through private static handlers. Call-to-action and media taps
 * open the ad's call-to-action URL. Header, name and avatar taps open either the in-app profile of
 * the linked account or the advertiser URL, chosen by hasWoiloAccount. Apart from binding, an
 * instance holds one ad given to its constructor, and getAdTypeCode reports which one it holds.
 */
package com.daltetec.sestyc.Objects;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.ui.text.ExpandableText;
import app.util.DeeplinkRouter;
import app.util.ImageLoader;

import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileByIdActivity;
import com.daltetec.sestyc.Moments.ImageCarouselAdapter;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.WoiloAds.Objects.CarouselAd;
import com.daltetec.sestyc.WoiloAds.Objects.ImageAd;
import com.daltetec.sestyc.WoiloAds.Objects.VideoAd;
import com.google.android.ads.nativetemplates.JalrerixTemplateView;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * An instance holds only the ad passed to its constructor, and the other three fields stay null,
 * which is what getAdTypeCode relies on. The static bind methods never read these fields; callers
 * pass the ad to them directly.
 */
public class AdViewBinder {

    private VideoAd videoAd;
    private ImageAd imageAd;
    private NativeAd nativeAd;
    private CarouselAd carouselAd;

    /**
     * Run when the close view of a video ad is tapped. bindVideoAd hands it to dismissAd, which
     * does nothing when it is null.
     */
    public interface ActionCallback {
        public void perform();
    }

    /**
     * Each constructor sets only its own field, so a null argument leaves all four fields null.
     */
    public AdViewBinder(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public AdViewBinder(ImageAd imageAd) {
        this.imageAd = imageAd;
    }

    public AdViewBinder(VideoAd videoAd) {
        this.videoAd = videoAd;
    }

    public AdViewBinder(CarouselAd carouselAd) {
        this.carouselAd = carouselAd;
    }

    /**
     * Everything runs inside one try block, so an exception at any step is printed and the
     * remaining steps are skipped. Texts and listeners set before the failure stay in place, which
     * can leave a card partly bound.
     */
    public static void bindVideoAd(
            Activity mActivity,
            VideoAd videoAd,
            TextView titleView,
            TextView userNameView,
            ImageView profileView,
            ImageView verifiedView,
            ImageView compressedImageView,
            ImageView originalImageView,
            TextView ctaView,
            RelativeLayout container,
            ImageView closeView,
            ActionCallback actionCloseAd) {
        try {
            // load all the required asset
            ImageLoader.with(mActivity)
                    .setUrl(videoAd.getAdvertiserPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(profileView);
            // The compressed copy shows the loading placeholder while it loads. The full-size
            // image below is loaded without a placeholder into its own view, and that view is the
            // one that takes media clicks.
            ImageLoader.with(mActivity)
                    .setUrl(videoAd.getAdImageUrlCompressed())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(compressedImageView);
            ImageLoader.with(mActivity)
                    .setUrl(videoAd.getAdImageUrl())
                    .into(originalImageView);
            titleView.setText(videoAd.getAdvertiserName());
            // GONE rather than INVISIBLE, so the badge of an unverified advertiser takes no space
            // in the layout.
            verifiedView.setVisibility(videoAd.isVerified() ? View.VISIBLE : View.GONE);
            ctaView.setText(videoAd.getCallToAction());

            // function onclick
            ctaView.setOnClickListener((View v) -> onVideoAdCtaClick(mActivity, videoAd, v));
            originalImageView.setOnClickListener((View v) -> onVideoAdMediaClick(mActivity, videoAd, v));

            // The description is rendered into the given container, with 1024 passed to
            // ExpandableText as its length limit.
            ExpandableText.create(mActivity, container)
                    .setText(videoAd.getAdDescription())
                    .setMaxLength(1024)
                    .render();

            // With a linked in-app account, the title, name and avatar open that account's
            // profile, and the name view shows the in-app user name. Otherwise the name view
            // repeats the advertiser name, and the same three views open the advertiser URL
            // through openDeeplink.
            if (videoAd.hasWoiloAccount()) {
                titleView.setOnClickListener((View v) -> openVideoAdProfileFromHeader(mActivity, videoAd, v));
                userNameView.setOnClickListener((View v) -> openVideoAdProfileFromName(mActivity, videoAd, v));
                profileView.setOnClickListener((View v) -> openVideoAdProfileFromAvatar(mActivity, videoAd, v));
                userNameView.setText(videoAd.getWoiloUserName());
            } else {
                userNameView.setText(videoAd.getAdvertiserName());
                titleView.setOnClickListener((View v) -> openVideoAdLinkFromTitle(mActivity, videoAd, v));
                userNameView.setOnClickListener((View v) -> openVideoAdLinkFromName(mActivity, videoAd, v));
                profileView.setOnClickListener((View v) -> openVideoAdLinkFromAvatar(mActivity, videoAd, v));
            }

            // The close view is optional. When it is null, no close listener is set. When
            // actionCloseAd is null, the listener does nothing.
            if (closeView != null)
                closeView.setOnClickListener((View v) -> dismissAd(actionCloseAd, v));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds an image ad the same way bindVideoAd binds a video ad, but it takes no close view or
     * close callback. Its single try block has the same effect on failure: later steps are skipped
     * and earlier ones are kept.
     */
    public static void bindImageAd(
            Activity mActivity,
            ImageAd imageAd,
            TextView titleView,
            TextView userNameView,
            ImageView profileView,
            ImageView verifiedView,
            ImageView compressedImageView,
            ImageView originalImageView,
            TextView ctaView,
            RelativeLayout container) {
        try {
            // load all the required assets
            ImageLoader.with(mActivity)
                    .setUrl(imageAd.getAdvertiserPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(profileView);
            ImageLoader.with(mActivity)
                    .setUrl(imageAd.getAdImageUrlCompressed())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(compressedImageView);
            ImageLoader.with(mActivity)
                    .setUrl(imageAd.getAdImageUrl())
                    .into(originalImageView);
            titleView.setText(imageAd.getAdvertiserName());
            verifiedView.setVisibility(imageAd.isVerified() ? View.VISIBLE : View.GONE);
            ctaView.setText(imageAd.getCallToAction());

            // function onclick
            ctaView.setOnClickListener((View v) -> onImageAdTitleClick(mActivity, imageAd, v));
            originalImageView.setOnClickListener((View v) -> onImageAdMediaClick(mActivity, imageAd, v));

            ExpandableText.create(mActivity, container)
                    .setText(imageAd.getAdDescription())
                    .setMaxLength(1024)
                    .render();

            if (imageAd.hasWoiloAccount()) {
                titleView.setOnClickListener((View v) -> openImageAdProfileFromTitle(mActivity, imageAd, v));
                userNameView.setOnClickListener((View v) -> openImageAdProfileFromName(mActivity, imageAd, v));
                profileView.setOnClickListener((View v) -> openImageAdProfileFromAvatar(mActivity, imageAd, v));
                userNameView.setText(imageAd.getWoiloUserName());
            } else {
                userNameView.setText(imageAd.getAdvertiserName());
                titleView.setOnClickListener((View v) -> openImageAdLinkFromTitle(mActivity, imageAd, v));
                userNameView.setOnClickListener((View v) -> openImageAdLinkFromName(mActivity, imageAd, v));
                profileView.setOnClickListener((View v) -> openImageAdLinkFromAvatar(mActivity, imageAd, v));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds a carousel ad. The ad images go into a ViewPager through ImageCarouselAdapter instead
     * of ImageLoader, and a text indicator tracks the current page. Only the advertiser picture is
     * loaded directly. The rest follows bindImageAd, with the same single try block.
     */
    @SuppressLint("SetTextI18n")
    public static void bindCarouselAd(
            Activity mActivity,
            CarouselAd carouselAd,
            TextView titleView,
            TextView userNameView,
            ImageView profileView,
            ImageView verifiedView,
            ViewPager viewPager,
            TextView indicatorView,
            TextView ctaView,
            RelativeLayout container
    ) {
        try {
            ImageLoader.with(mActivity)
                    .setUrl(carouselAd.getAdvertiserPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(profileView);

            ImageCarouselAdapter pagerAdapter = new ImageCarouselAdapter(
                    mActivity,
                    null,
                    carouselAd.getAdImageUrls(),
                    2,
                    mActivity,
                    null);

            // The compressed URLs are given to the adapter before it is attached to the pager.
            pagerAdapter.setCompressedUrls(carouselAd.getAdImageUrlsCompressed());

            viewPager.setAdapter(pagerAdapter);
            // Starts at page one. Positions are zero-based, so selecting position 2 in a
            // five-image carousel shows "3/5".
            indicatorView.setText("1/" + pagerAdapter.getCount());
            // setOnPageChangeListener holds a single listener. Binding the same pager again
            // replaces the indicator updater instead of adding a second one.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onPageSelected(int position) {
                    indicatorView.setText((position + 1) + "/" + pagerAdapter.getCount());
                }

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            titleView.setText(carouselAd.getAdvertiserName());
            verifiedView.setVisibility(carouselAd.isVerified() ? View.VISIBLE : View.GONE);
            ctaView.setText(carouselAd.getCallToAction());

            // The call-to-action button and the pager itself both open the call-to-action URL.
            ctaView.setOnClickListener(
                    (View v) -> openCarouselAdLinkFromCta(mActivity, carouselAd, v)
            );

            viewPager.setOnClickListener(
                    (View v) -> openCarouselAdLinkFromPager(mActivity, carouselAd, v)
            );

            ExpandableText.create(mActivity, container)
                    .setText(carouselAd.getAdDescription())
                    .setMaxLength(1024)
                    .render();


            if (carouselAd.hasWoiloAccount()) {
                titleView.setOnClickListener((View v) -> openCarouselAdProfileFromTitle(mActivity, carouselAd, v));
                userNameView.setOnClickListener((View v) -> openCarouselAdProfileFromName(mActivity, carouselAd, v));
                profileView.setOnClickListener((View v) -> openCarouselAdProfileFromAvatar(mActivity, carouselAd, v));
                userNameView.setText(carouselAd.getWoiloUserName());
            } else {
                userNameView.setText(carouselAd.getAdvertiserName());
                titleView.setOnClickListener((View v) -> openCarouselAdLinkFromTitle(mActivity, carouselAd, v));
                userNameView.setOnClickListener((View v) -> openCarouselAdLinkFromName(mActivity, carouselAd, v));
                profileView.setOnClickListener((View v) -> openCarouselAdLinkFromAvatar(mActivity, carouselAd, v));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the native ad and the isDark flag straight to the template view; nothing else is
     * bound here.
     */
    public static void renderTemplateAd(
            NativeAd nativeAd,
            JalrerixTemplateView templateView,
            boolean isDark
    ) {
        templateView.bindNativeAd(nativeAd, isDark);
    }


    // FUNCTIONS TO USE ON THE BIND FUNCTION //
    private static void openOtherProfile(Context context, String userId) {
        // Every profile click ends here, and the user id travels under the "user_id" extra.
        // setFlags replaces all other flags with NO_ANIMATION alone. No new-task flag is needed,
        // because every caller passes an Activity.
        Intent destination = new Intent(context, OtherProfileByIdActivity.class);
        destination.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        destination.putExtra("user_id", userId);
        context.startActivity(destination);
    }

    /**
     * Call-to-action handlers read the URL when the click happens, not when the ad is bound, so
     * they use the ad object's value at that moment.
     */
    private static void onVideoAdCtaClick(Activity activity, VideoAd videoAd, View view) {
        String ctaLink = videoAd.getCallToActionUrl();
        DeeplinkRouter.openUrl(activity, ctaLink);
    }

    private static void onVideoAdMediaClick(Activity activity, VideoAd videoAd, View view) {
        String ctaLink = videoAd.getCallToActionUrl();
        DeeplinkRouter.openUrl(activity, ctaLink);
    }

    private static void openVideoAdProfileFromHeader(Activity activity, VideoAd videoAd, View view) {
        openOtherProfile(activity, videoAd.getWoiloUserId());
    }

    private static void openVideoAdProfileFromName(Activity activity, VideoAd videoAd, View view) {
        openOtherProfile(activity, videoAd.getWoiloUserId());
    }

    private static void openVideoAdProfileFromAvatar(Activity activity, VideoAd videoAd, View view) {
        openOtherProfile(activity, videoAd.getWoiloUserId());
    }

    /**
     * Advertiser-link handlers call openDeeplink with the advertiser URL. Call-to-action handlers
     * call openUrl with the call-to-action URL instead.
     */
    private static void openVideoAdLinkFromTitle(Activity activity, VideoAd videoAd, View view) {
        DeeplinkRouter.openDeeplink(activity, videoAd.getAdvertiserUrl());
    }

    private static void openVideoAdLinkFromName(Activity activity, VideoAd videoAd, View view) {
        DeeplinkRouter.openDeeplink(activity, videoAd.getAdvertiserUrl());
    }

    private static void openVideoAdLinkFromAvatar(Activity activity, VideoAd videoAd, View view) {
        DeeplinkRouter.openDeeplink(activity, videoAd.getAdvertiserUrl());
    }

    private static void dismissAd(ActionCallback actionCloseAd, View view) {
        if (actionCloseAd != null) {
            actionCloseAd.perform();
        }
    }

    private static void onImageAdMediaClick(Activity activity, ImageAd imageAd, View view) {
        String ctaLink = imageAd.getCallToActionUrl();
        DeeplinkRouter.openUrl(activity, ctaLink);
    }

    private static void onImageAdTitleClick(Activity activity, ImageAd imageAd, View view) {
        String ctaLink = imageAd.getCallToActionUrl();
        DeeplinkRouter.openUrl(activity, ctaLink);
    }

    private static void openImageAdLinkFromTitle(Activity activity, ImageAd imageAd, View view) {
        DeeplinkRouter.openDeeplink(activity, imageAd.getAdvertiserUrl());
    }

    private static void openImageAdLinkFromName(Activity activity, ImageAd imageAd, View view) {
        DeeplinkRouter.openDeeplink(activity, imageAd.getAdvertiserUrl());
    }

    private static void openImageAdLinkFromAvatar(Activity activity, ImageAd imageAd, View view) {
        DeeplinkRouter.openDeeplink(activity, imageAd.getAdvertiserUrl());
    }

    private static void openImageAdProfileFromTitle(Activity activity, ImageAd imageAd, View view) {
        openOtherProfile(activity, imageAd.getWoiloUserId());
    }

    private static void openImageAdProfileFromName(Activity activity, ImageAd imageAd, View view) {
        openOtherProfile(activity, imageAd.getWoiloUserId());
    }

    private static void openImageAdProfileFromAvatar(Activity activity, ImageAd imageAd, View view) {
        openOtherProfile(activity, imageAd.getWoiloUserId());
    }

    private static void openCarouselAdProfileFromTitle(Activity activity, CarouselAd carouselAd, View view) {
        openOtherProfile(activity, carouselAd.getWoiloUserId());
    }

    private static void openCarouselAdProfileFromName(Activity activity, CarouselAd carouselAd, View view) {
        openOtherProfile(activity, carouselAd.getWoiloUserId());
    }

    private static void openCarouselAdProfileFromAvatar(Activity activity, CarouselAd carouselAd, View view) {
        openOtherProfile(activity, carouselAd.getWoiloUserId());
    }

    private static void openCarouselAdLinkFromTitle(Activity activity, CarouselAd carouselAd, View view) {
        DeeplinkRouter.openDeeplink(activity, carouselAd.getAdvertiserUrl());
    }

    private static void openCarouselAdLinkFromName(Activity activity, CarouselAd carouselAd, View view) {
        DeeplinkRouter.openDeeplink(activity, carouselAd.getAdvertiserUrl());
    }

    private static void openCarouselAdLinkFromAvatar(Activity activity, CarouselAd carouselAd, View view) {
        DeeplinkRouter.openDeeplink(activity, carouselAd.getAdvertiserUrl());
    }


    private static void openCarouselAdLinkFromCta(Activity activity, CarouselAd carouselAd, View view) {
        String ctaLink = carouselAd.getCallToActionUrl();
        DeeplinkRouter.openUrl(activity, ctaLink);
    }

    private static void openCarouselAdLinkFromPager(Activity activity, CarouselAd carouselAd, View view) {
        String ctaLink = carouselAd.getCallToActionUrl();
        DeeplinkRouter.openUrl(activity, ctaLink);
    }

    /**
     * Checks the fields in a fixed order, native first. Each constructor sets only one field, so
     * the order matters only when a constructor got null: new AdViewBinder((ImageAd) null) leaves
     * every field null and returns 200.
     */
    public int getAdTypeCode() {
        if (nativeAd != null) return 201;
        if (imageAd != null) return 202;
        if (videoAd != null) return 203;
        if (carouselAd != null) return 204;
        return 200;
    }

    /**
     * These getters return null for every ad kind this instance does not hold.
     */
    public CarouselAd getCarouselAd() {
        return carouselAd;
    }

    public ImageAd getImageAd() {
        return imageAd;
    }

    public VideoAd getVideoAd() {
        return videoAd;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

}
