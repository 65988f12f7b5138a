/*
 * Shows a swipeable set of full-screen images, one page per image, for a ViewPager. Images come
 * from one of three sources, chosen by the mode field: local Uris, a pair of ready-made URL lists,
 * or file names joined to fixed server paths. Each page gets its own zoom helper and double-tap
 * detector. Every touch goes to both. A double tap is passed to the listener given to the
 * constructor, at most once in any 900 ms window per page.
 */
package com.daltetec.sestyc.Moments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.util.ImageLoader;

import app.zoom.ImageZoomHelper;

import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class ImageCarouselAdapter extends PagerAdapter {
    final Context context;
    private final ArrayList<Uri> uris;
    private final ArrayList<String> fullUrls;
    /**
     * Not final because setCompressedUrls can swap in a separate low-resolution list after
     * construction. Until then it is the same list as fullUrls.
     */
    private ArrayList<String> compressedUrls;
    /**
     * 0 reads uris, 2 reads the two URL lists as complete addresses, and any other value treats
     * fullUrls entries as file names to append to fixed server paths.
     */
    private final int mode;
    private final Activity activity;
    final OnImageDoubleTapListener doubleTapListener;

    /**
     * Both URL fields start out pointing at displayUris. In mode 2 this means the preview and the
     * full image load from the same address until setCompressedUrls is called.
     */
    public ImageCarouselAdapter (Context context, ArrayList<Uri> uris, ArrayList<String> displayUris, int mode, Activity activity, OnImageDoubleTapListener doubleTapListener) {
        this.context = context;
        this.uris = uris;
        this.fullUrls = displayUris;
        this.compressedUrls = displayUris;
        this.mode = mode;
        this.activity = activity;
        this.doubleTapListener = doubleTapListener;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Only mode 0 counts the Uri list. Every other mode counts fullUrls, so compressedUrls
        // must hold at least as many entries in mode 2.
        if (mode == 0) {
            return uris.size();
        } else {
            return fullUrls.size();
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes the ViewPager destroy and rebuild every page on
        // notifyDataSetChanged. This is how a new compressed list or a changed data list shows up
        // on pages already built.
        return POSITION_NONE;
    }

    @SuppressLint("ClickableViewAccessibility")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The page is inflated without a parent and is attached later by container.addView. It
        // holds two stacked images: a low-resolution preview behind and the full image in front.
        View view = LayoutInflater.from(context).inflate(R.layout.image_carousel_pager_item, null);
        ImageView imageView = view.findViewById(R.id.display_image);
        ImageView loaderView = view.findViewById(R.id.display_image_loader);

        // Each page gets its own zoom helper, bound to this page's full image view.
        ImageZoomHelper imageZoomHelper = new ImageZoomHelper(activity, imageView);
        // A one-element array is used so the touch listener and the delayed unlock runnable can
        // share and change one flag. Each page has its own flag.
        boolean[] tapLocked = {false};

        imageView.setOnTouchListener(new ImageTouchListener(this, tapLocked, imageZoomHelper));
        try {
           if(mode == 0) {
               imageView.setImageURI(uris.get(position));
           } else if (mode == 2) {
               // The first page loads its full image without a placeholder, so while it loads the
               // preview underneath stays visible. Later pages put a placeholder over the full
               // image too.
               if(position == 0) {
                   ImageLoader.with(context)
                           .setUrl(compressedUrls.get(position))
                           .setPlaceholder(R.drawable.loading_image)
                           .into(loaderView);
                   ImageLoader.with(context)
                           .setUrl(fullUrls.get(position))
                           .into(imageView);
               } else {
                   ImageLoader.with(context)
                           .setUrl(compressedUrls.get(position))
                           .setPlaceholder(R.drawable.loading_image)
                           .into(loaderView);
                   ImageLoader.with(context)
                           .setUrl(fullUrls.get(position))
                           .setPlaceholder(R.drawable.loading_image)
                           .into(imageView);
               }
           } else {
               if(position == 0) {
                   ImageLoader.with(context)
                           .setUrl("https://media.example/compressed-image/" + fullUrls.get(position))
                           .setPlaceholder(R.drawable.loading_image)
                           .into(loaderView);
                   ImageLoader.with(context)
                           .setUrl("https://media.example/content-file/" + fullUrls.get(position))
                           .into(imageView);
               } else {
                   ImageLoader.with(context)
                           .setUrl("https://media.example/content-file/" + fullUrls.get(position))
                           .setPlaceholder(R.drawable.loading_image)
                           .into(imageView);
               }
           }
            // CENTER_CROP fills the page and trims whatever overflows, whatever the source's
            // aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            container.addView(view);
        } catch (OutOfMemoryError e){
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are keyed by their own root view, the object returned from instantiateItem.
        return object == view;
    }

    public interface OnImageDoubleTapListener {
        void onDoubleTap();
    }

    /**
     * Routes each page's touch stream to a double-tap detector and a zoom helper. It keeps a
     * reference to the adapter to reach the shared listener and context.
     */
    static class ImageTouchListener implements View.OnTouchListener {

        private final GestureDetector gestureDetector;
        final boolean[] tapLocked;
        final ImageZoomHelper zoomHelper;
        final ImageCarouselAdapter adapter;
        ImageTouchListener(ImageCarouselAdapter adapter, boolean[] tapLocked, ImageZoomHelper zoomHelper) {
            this.adapter = adapter;
            this.tapLocked = tapLocked;
            this.zoomHelper = zoomHelper;
            // The detector needs the listener itself, not just the flag, so it can reach both the
            // lock array and the adapter's double-tap listener.
            this.gestureDetector = new GestureDetector(adapter.context, new DoubleTapDetector(this));
        }

        static class DoubleTapDetector extends GestureDetector.SimpleOnGestureListener {

            final ImageTouchListener touchListener;

            DoubleTapDetector(ImageTouchListener touchListener) {
                this.touchListener = touchListener;
            }

            private static void unlockTap(boolean[] tapLocked) {
                tapLocked[0] = false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {

                // The first double tap sets the lock and notifies the listener. Any further double
                // tap on the same page is ignored until the posted runnable clears the lock 900 ms
                // later. For example, taps at 0 ms and 500 ms produce one callback, while a tap at
                // 1000 ms produces a second one.
                if(!touchListener.tapLocked[0]) {
                    touchListener.tapLocked[0] = true;
                    if(touchListener.adapter.doubleTapListener != null) { touchListener.adapter.doubleTapListener.onDoubleTap(); }

                    (new Handler()).postDelayed(() -> unlockTap(touchListener.tapLocked), 900);
                }

                // The return value comes from the base gesture listener; the lock is the only
                // thing that decides whether the listener fires.
                return super.onDoubleTap(e);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Both handlers see every event, so a pinch can zoom and a double tap can fire from
            // the same stream. Returning true claims the whole gesture, and the ImageView gets no
            // click handling of its own.
            gestureDetector.onTouchEvent(event);
            zoomHelper.handleTouchEvent(event);
            return true;
        }
    }

    public void setCompressedUrls(ArrayList<String> compressedUrls) {
        this.compressedUrls = compressedUrls;
    }
}
