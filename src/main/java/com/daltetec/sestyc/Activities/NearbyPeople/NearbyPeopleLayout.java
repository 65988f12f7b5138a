/*
 * Lays out up to ten circular avatars of nearby people at fixed slots in a RelativeLayout and can
 * animate them away. Callers set the list with setObjects and call render to rebuild the child
 * views from it. They may later call animateItems, which slides each rendered view toward the
 * common centre and clears the layout once the animation time has passed. All positions come from
 * the screen width measured once in the constructor, so the slots fill a square region one screen
 * width on each side. Taps on an avatar go to the optional OnObjectClickListener together with
 * that item.
 */
package com.daltetec.sestyc.Activities.NearbyPeople;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.util.ImageLoader;

import com.daltetec.sestyc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class NearbyPeopleLayout {
    private Activity activity;
    private RelativeLayout layout;
    private OnObjectClickListener clickListener;
    /**
     * Held by reference and read only by render, so changes after setObjects show up only on the
     * next render.
     */
    private ArrayList<LocationObjects> objects = new ArrayList<>();

    /**
     * Views from the last render, in object order, so animateItems can pair each view with its
     * slot index.
     */
    private final ArrayList<ImageView> views = new ArrayList<>();

    private final float screenWidth;
    private final float itemSize;

    public interface OnObjectClickListener {
        void onObjectClick(LocationObjects object);
    }

    public NearbyPeopleLayout(@NonNull Activity activity, @NonNull RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        this.screenWidth = metrics.widthPixels;
        // Each avatar is 11% of the screen width; on a 1080 px wide screen that is 118.8, which
        // render casts to 118 px.
        this.itemSize = screenWidth / 10F * 11F / 10F;
    }

    public static NearbyPeopleLayout create(@NonNull Activity activity, @NonNull RelativeLayout layout) {
        return new NearbyPeopleLayout(activity, layout);
    }

    public void render() {
        layout.removeAllViews();
        views.clear();

        // Objects after the tenth have no slot, and the position helpers place them at (0, 0).
        for (int i = 0; i < objects.size(); i++) {
            final LocationObjects item = objects.get(i);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.width = (int) itemSize;
            params.height = (int) itemSize;

            CircleImageView imageView = new CircleImageView(activity);
            imageView.setLayoutParams(params);

            // A non-empty picture name is appended to the image base URL and a loading placeholder
            // shows until it arrives; an empty name shows the default profile image.
            if (item.getDisplayPicture().length() > 0) {
                ImageLoader.with(activity)
                        .setUrl("https://images.example/main/compressed-display-picture/" + item.getDisplayPicture())
                        .setPlaceholder(R.drawable.loading_image)
                        .into(imageView);
            } else {
                imageView.setImageResource(R.drawable.default_profile);
            }
            imageView.setOnClickListener(v -> onItemClick(item, v));
            imageView.setX(getItemX(i));
            imageView.setY(getItemY(i));
            layout.addView(imageView);

            views.add(imageView);
        }
    }

    public void animateItems() {
        for (int i = 0; i < views.size(); i++) {
            final ImageView itemView = views.get(i);
            final Animation animation = new TranslateAnimation(0, getTranslateX(i), 0, getTranslateY(i));
            animation.setDuration(100L);
            // Keeps each view at the end of its slide until clearLayout removes it.
            animation.setFillAfter(true);
            itemView.startAnimation(animation);
        }
        // The no-argument Handler uses the current thread's Looper, so this must run on a thread
        // that has one, normally the main thread; the delay equals the animation duration.
        new Handler().postDelayed(this::clearLayout, 100L);
    }

    private float getItemX(int index) {
        // Offset that centres one avatar across the screen width; with width 1080 and itemSize
        // 118.8 it is 480.6, so slot 0 sits at x = 480.6 + 120 = 600.6.
        final float center = (screenWidth / 2F) - (itemSize / 2F);

        if (index == 0) { // 1
            return center + (screenWidth / 9F);
        }
        if (index == 1) { // 2
            return center - (screenWidth * 2F / 9F) + (itemSize * 3F / 4F);
        }
        if (index == 2) { // 3
            return center - (screenWidth * 2F / 9F) + (itemSize * 3F / 4F);
        }

        if (index == 3) { // 4
            return center + (screenWidth * 3F / 9F) - itemSize;
        }
        if (index == 4) { // 5
            return center + (screenWidth * 3F / 9F) - itemSize;
        }

        if (index == 5) { // 6
            return center - (screenWidth * 3F / 9F);
        }
        if (index == 6) { // 7
            return center + (screenWidth * 4F / 9F);
        }

        if (index == 7) { // 8
            return center;
        }
        if (index == 8) { // 9
            return center - (screenWidth * 3F / 9F) + (itemSize * 1F / 4F);
        }
        if (index == 9) { // 10
            return center + (itemSize * 1F / 4F);
        }
        return 0F;
    }

    private float getItemY(int index) {
        // Vertical slots also scale with the screen width, not its height, and share getItemX's
        // centre; on a 1080 px screen slot 0 sits at y = 480.6.
        final float center = (screenWidth / 2F) - (itemSize / 2F);

        if (index == 0) { // 1
            return center;
        }

        if (index == 1) { // 2
            return center - (screenWidth * 2F / 9F) + (itemSize * 3F / 4F);
        }

        if (index == 2) {
            return center + (screenWidth / 9F) + (itemSize * 3F / 4F);
        }

        if (index == 3) {
            return center - (screenWidth * 3F / 9F) + itemSize;
        }
        if (index == 4) {
            return center + (screenWidth * 3F / 9F) - itemSize;
        }

        if (index == 5) {
            return center;
        }
        if (index == 6) {
            return center;
        }

        if (index == 7) {
            return center + (screenWidth * 4F / 9F);
        }
        if (index == 8) {
            return center - (screenWidth * 3F / 9F) + (itemSize * 1F / 4F);
        }
        if (index == 9) {
            return center - (screenWidth * 4F / 9F);
        }
        return 0F;
    }

    private float getTranslateX(int index) {
        final float center = (screenWidth / 2F) - (itemSize / 2F);
        // Distance from a slot back to the centred position, used as the end offset of the slide;
        // on a 1080 px screen slot 0 moves by 480.6 - 600.6 = -120 px in x.
        return center + (-1F * getItemX(index));
    }

    private float getTranslateY(int index) {
        final float center = (screenWidth / 2F) - (itemSize / 2F);
        return center + (-1F * getItemY(index));
    }

    private void onItemClick(LocationObjects object, View view) {
        if (clickListener != null) {
            clickListener.onObjectClick(object);
        }
    }

    private void clearLayout() {
        // Removes only the child views; the views list keeps them until the next render clears it.
        layout.removeAllViews();
    }

    public NearbyPeopleLayout setClickListener(OnObjectClickListener clickListener) {
        // Returns this so the call can be chained after create.
        this.clickListener = clickListener;
        return this;
    }

    public void setObjects(ArrayList<LocationObjects> objects) {
        this.objects = objects;
    }
}
