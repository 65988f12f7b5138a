/*
 * Turns any of three ad kinds (video, image or carousel) into one object ready for a story. Each
 * constructor copies the shared advertiser and call-to-action fields from its source ad, builds
 * the list of StoryAdContent pages, keeps the source ad and sets the type code: 101 for image, 102
 * for video, 103 for carousel. openAd later uses that code to pick which source ad to report to
 * AdViewTracker.
 */
package com.daltetec.sestyc.Objects;

import android.content.Context;

import com.daltetec.sestyc.WoiloAds.Objects.CarouselAd;
import com.daltetec.sestyc.WoiloAds.Objects.ImageAd;
import com.daltetec.sestyc.WoiloAds.Objects.VideoAd;

import java.io.Serializable;
import java.util.ArrayList;

import app.ads.woilo.AdViewTracker;

public class StoryAd implements Serializable {

    private final String adId;
    private final String woiloUserId;
    private final String woiloUserName;
    private final String advertiserName;
    private final String advertiserPicture;
    private final String advertiserUrl;
    private final String adDescription;
    private final String callToAction;
    private final String callToActionUrl;
    private final boolean hasWoiloAccount;
    private final boolean isVerified;
    /**
     * Fixed by whichever constructor ran; it tells openAd and callers which one of videoAd,
     * imageAd or carouselAd is non-null.
     */
    private final int adType;

    /**
     * Only the field matching adType is set; the other two stay null.
     */
    private VideoAd videoAd;
    private ImageAd imageAd;
    private CarouselAd carouselAd;
    /**
     * Holds the pages shown in the story: one page for an image or video ad, and one per image
     * pair for a carousel.
     */
    private final ArrayList<StoryAdContent> storyAdContentArrayList = new ArrayList<>();

    public StoryAd(VideoAd videoAd) {
        this.adId = videoAd.getAdId();
        this.woiloUserId = videoAd.getWoiloUserId();
        this.woiloUserName = videoAd.getWoiloUserName();
        this.advertiserName = videoAd.getAdvertiserName();
        this.advertiserPicture = videoAd.getAdvertiserPicture();
        this.advertiserUrl = videoAd.getAdvertiserUrl();
        this.adDescription = videoAd.getAdDescription();
        this.callToAction = videoAd.getCallToAction();
        this.callToActionUrl = videoAd.getCallToActionUrl();
        this.hasWoiloAccount = videoAd.hasWoiloAccount();
        this.isVerified = videoAd.isVerified();

        // A single page built with the three-argument form, so its StoryAdContent type is 102 and
        // it carries both image URLs along with the video URL.
        this.storyAdContentArrayList.add(new StoryAdContent(videoAd.getAdImageUrl(), videoAd.getAdImageUrlCompressed(), videoAd.getAdVideoUrl()));

        this.videoAd = videoAd;
        this.adType = 102;
    }

    public StoryAd(ImageAd imageAd) {
        this.adId = imageAd.getAdId();
        this.woiloUserId = imageAd.getWoiloUserId();
        this.woiloUserName = imageAd.getWoiloUserName();
        this.advertiserName = imageAd.getAdvertiserName();
        this.advertiserPicture = imageAd.getAdvertiserPicture();
        this.advertiserUrl = imageAd.getAdvertiserUrl();
        this.adDescription = imageAd.getAdDescription();
        this.callToAction = imageAd.getCallToAction();
        this.callToActionUrl = imageAd.getCallToActionUrl();
        this.hasWoiloAccount = imageAd.hasWoiloAccount();
        this.isVerified = imageAd.isVerified();

        // A single page built with the two-argument form, so its StoryAdContent type is 101 and
        // its video URL is empty.
        this.storyAdContentArrayList.add(new StoryAdContent(imageAd.getAdImageUrl(), imageAd.getAdImageUrlCompressed()));

        this.imageAd= imageAd;
        this.adType = 101;
    }

    public StoryAd(CarouselAd carouselAd) {
        this.adId = carouselAd.getAdId();
        this.woiloUserId = carouselAd.getWoiloUserId();
        this.woiloUserName = carouselAd.getWoiloUserName();
        this.advertiserName = carouselAd.getAdvertiserName();
        this.advertiserPicture = carouselAd.getAdvertiserPicture();
        this.advertiserUrl = carouselAd.getAdvertiserUrl();
        this.adDescription = carouselAd.getAdDescription();
        this.callToAction = carouselAd.getCallToAction();
        this.callToActionUrl = carouselAd.getCallToActionUrl();
        this.hasWoiloAccount = carouselAd.hasWoiloAccount();
        this.isVerified = carouselAd.isVerified();

        // Pages pair the two URL lists by index, so the page count is the smaller of their sizes.
        // For example, 4 full images and 3 compressed ones give 3 pages, and the fourth full image
        // is dropped; an empty list on either side gives no pages.
        int max = carouselAd.getAdImageUrls().size();
        if (max > carouselAd.getAdImageUrlsCompressed().size()) {
            max = carouselAd.getAdImageUrlsCompressed().size();
        }

        for (int i = 0; i < max; i++) {
            String compressedUrl;
            String uncompressedUrl = carouselAd.getAdImageUrls().get(i);

            compressedUrl = carouselAd.getAdImageUrlsCompressed().get(i);

            this.storyAdContentArrayList.add(new StoryAdContent(uncompressedUrl, compressedUrl));
        }

        this.carouselAd = carouselAd;
        this.adType = 103;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public String getAdId() {
        return adId;
    }

    public int getAdType() {
        return adType;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAdvertiserPicture() {
        return advertiserPicture;
    }

    public String getAdvertiserUrl() {
        return advertiserUrl;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getCallToActionUrl() {
        return callToActionUrl;
    }

    public CarouselAd getCarouselAd() {
        return carouselAd;
    }

    public ImageAd getImageAd() {
        return imageAd;
    }

    public ArrayList<StoryAdContent> getStoryAdContentList() {
        return storyAdContentArrayList;
    }

    public VideoAd getVideoAd() {
        return videoAd;
    }

    public String getWoiloUserId() {
        return woiloUserId;
    }

    public String getWoiloUserName() {
        return woiloUserName;
    }

    public boolean hasWoiloAccount() {
        return hasWoiloAccount;
    }

    public boolean isVerified() {
        return isVerified;
    }

    /**
     * Reports a view at level 2 for the source ad that matches adType. An unknown type reports
     * nothing. Any exception thrown during tracking is caught and printed, so the caller never
     * sees it.
     */
    public static void openAd(Context context, StoryAd storyAd) {
        try {
            if (storyAd.getAdType() == 101) {
                AdViewTracker.trackImageViewAtLevel(context, storyAd.getImageAd(), 2);
            } else if (storyAd.getAdType() == 102) {
                AdViewTracker.trackVideoViewAtLevel(context,storyAd.getVideoAd(), 2);
            } else if (storyAd.getAdType() == 103) {
                AdViewTracker.trackCarouselViewAtLevel(context, storyAd.getCarouselAd(), 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
