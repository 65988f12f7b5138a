/*
 * Feeds a ViewPager one full-size, center-cropped ImageView per banner, loading each banner's
 * image from its URL with a loading placeholder shown until it arrives. A tap on a page passes
 * that banner's action link to the listener given at construction. Pages are built when the pager
 * asks for them and removed from the container when it drops them. The page view itself is
 * returned as the key object, which is why the view-from-object check is a plain identity test.
 */
package com.daltetec.sestyc.Activities.Jalrerix.Search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.JalrerixBanner;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class JalrerixBannerPagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<JalrerixBanner> banners;
    private final OnBannerClickListener listener;

    /**
     * Stores the given list reference rather than a copy, so getCount and instantiateItem read
     * whatever the list holds at call time.
     */
    public JalrerixBannerPagerAdapter(Context context, ArrayList<JalrerixBanner> banners, OnBannerClickListener listener) {
        this.context = context;
        this.banners = banners;
        this.listener = listener;
    }

    private void onBannerClick(int position, View bannerView) {
        listener.onBannerSelected(banners.get(position).getActionLink());
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView bannerImage = new ImageView(context);
        bannerImage.setLayoutParams(imageParams);
        bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.with(context)
                .setUrl(banners.get(position).getBannerImage())
                .setPlaceholder(R.drawable.loading_image)
                .into(bannerImage);
        // The lambda captures position, so each page's tap resolves to the banner at the index
        // that page was built for.
        bannerImage.setOnClickListener(v -> onBannerClick(position, v));
        container.addView(bannerImage);
        return bannerImage;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return object == view;
    }

    public interface OnBannerClickListener {
        void onBannerSelected(String dataUrl);
    }

}
