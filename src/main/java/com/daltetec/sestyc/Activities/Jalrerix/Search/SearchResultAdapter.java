/*
 * Drives a mixed search-results list in a RecyclerView, using each FeedItem's getType() value
 * directly as its view type. onCreateViewHolder picks a layout for each type, and onBindViewHolder
 * fills it. Video, user and hashtag rows get a nested horizontal list, full video rows a 3-column
 * grid, trending rows a vertical hashtag list, and banner rows a ViewPager. Row clicks go to the
 * SearchActionListener, and taps on inline videos go to the JalrerixVideoAdapter listener passed
 * in. The constructor starts a Timer that every 3 seconds advances the last bound banner pager,
 * and destroy() stops it and drops the context and listener.
 */
package com.daltetec.sestyc.Activities.Jalrerix.Search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.util.CountFormatter;
import app.util.ImageLoader;

import app.hashtag2.HashtagAdapter;
import app.launch.JalrerixVideoAdapter;

import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.Objects.JalrerixHastag;
import com.daltetec.sestyc.Objects.JalrerixUser;
import com.daltetec.sestyc.Objects.FeedItem;
import com.daltetec.sestyc.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchItemHolder> {

    // View types of the search result items
    private static final int TYPE_TITLE = 100;
    /**
     * These values must equal what FeedItem.getType() returns, because getItemViewType passes that
     * value straight through; a type with no match here gets the empty layout and no binding.
     */
    private static final int TYPE_SEARCH_VIDEO_H_CARD = 101;
    private static final int TYPE_SEARCH_USER = 102;
    private static final int TYPE_SEARCH_VIDEO_FULL = 103;
    private static final int TYPE_SEARCH_HASTAG = 104;
    private static final int TYPE_SEARCH_TRENDING = 105;
    /**
     * The three section types share one button layout and are told apart only in onSectionAction.
     */
    private static final int TYPE_SECTION_ACTION_ONE = 201;
    private static final int TYPE_SECTION_ACTION_TWO = 202;
    private static final int TYPE_SECTION_EXPAND = 203;
    private static final int TYPE_BANNER = 301;
    /**
     * Only inflates a layout; onBindViewHolder has no branch for this type, so the loading row
     * shows whatever its layout contains.
     */
    private static final int TYPE_LOADING = 1001;

    /**
     * Not final because destroy() sets it to null; binding and openUrl read it without a check.
     */
    private Context context;
    /**
     * Held by reference as passed in, so the caller's later edits show up after the matching
     * notify call.
     */
    private final ArrayList<FeedItem> items;
    /**
     * Handed unchanged to every nested JalrerixVideoAdapter, which also gets the outer row
     * position.
     */
    private final JalrerixVideoAdapter.OnVideoClickListener horizontalListener;

    /**
     * Can become null through destroy(), so every forwarding helper checks it first.
     */
    private SearchActionListener listener;

    /**
     * The ViewPager of the banner row bound most recently; slideBanner does nothing while it is
     * null.
     */
    private ViewPager bannerPager;
    /**
     * Page count of the banner in bannerPager, used by slideBanner to wrap back to the first page.
     */
    private int bannerCount = 0;

    // Declare a global timer task
    private TimerTask bannerTask;
    private Timer bannerTimer;

    // Constructor
    public SearchResultAdapter(Context context, ArrayList<FeedItem> items, JalrerixVideoAdapter.OnVideoClickListener clickListener, SearchActionListener listener) {
        this.context = context;
        this.items = items;
        this.horizontalListener = clickListener;
        this.listener = listener;

        // The no-argument Handler binds to the looper of the constructing thread, so the adapter
        // must be built on a thread with a looper, normally the UI thread.
        final Handler handler = new Handler();

        Runnable slideRunnable = this::slideBanner;

        bannerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own background thread, and views may only
                // be changed on the UI thread, so the page change is posted instead of called
                // here.
                handler.post(slideRunnable);

            }
        };

        bannerTimer = new Timer();

        long delay = 3000L;
        long period = 3000L;

        // Fixed-delay schedule: the first slide comes 3 seconds after construction, and the rest
        // come about 3 seconds apart until destroy() cancels the timer.
        bannerTimer.schedule(bannerTask, delay, period);
    }

    /**
     * Advances one page and wraps at the end. With bannerCount 3, page 2 satisfies 2 >= 2 and
     * returns to 0, while page 0 moves to 1. With bannerCount 0, the check 0 >= -1 always holds
     * and the pager is reset to page 0.
     */
    private void slideBanner() {
        if (bannerPager != null) {
            if (bannerPager.getCurrentItem() >= bannerCount - 1) {
                bannerPager.setCurrentItem(0);
            } else {
                bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
            }
        }
    }


    /**
     * Callbacks for row-level actions. onSeeAllRequested carries only the adapter position, so the
     * receiver must look up the item there to know which kind of row asked.
     */
    public interface SearchActionListener {
        void onVideoSelected(ArrayList<JalrerixContent> contents, int position);
        void onSeeAllRequested(int position);
        void onUserOpened(JalrerixUser user);
        void onFirstSectionClicked();
        void onSecondSectionClicked();
        void onExpandClicked();
    }

    /**
     * The video, hashtag and trending helpers all send the same callback with only a position.
     */
    private void onSeeAllVideos(int position, View v) {
        if (listener != null) {
            listener.onSeeAllRequested(position);
        }
    }

    private void onUserSelected(JalrerixUser user, View v) {
        if (listener != null) {
            listener.onUserOpened(user);
        }
    }

    private void onSeeAllHashtags(int position, View v) {
        if (listener != null) {
            listener.onSeeAllRequested(position);
        }
    }

    private void onSeeAllTrending(int position, View v) {
        if (listener != null) {
            listener.onSeeAllRequested(position);
        }
    }

    /**
     * Used as the banner click callback; it opens the link through an ACTION_VIEW intent started
     * from the stored context.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Maps the item's own type to one of the three section callbacks; any other type does nothing.
     */
    private void onSectionAction(FeedItem item, View v) {
        if (listener != null) {
            switch (item.getType()) {
                case TYPE_SECTION_ACTION_ONE -> listener.onFirstSectionClicked();
                case TYPE_SECTION_ACTION_TWO -> listener.onSecondSectionClicked();
                case TYPE_SECTION_EXPAND -> listener.onExpandClicked();
            }
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again and nothing here creates a new one, so banner
     * auto-slide stays off for the rest of this adapter's life. Clearing listener turns every
     * later row callback into a no-op.
     */
    public void destroy() {

        if (context != null) {
            context = null;
        }

        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }

        if (bannerTask != null) {
            bannerTask.cancel();
            bannerTask = null;
        }


        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The FeedItem type doubles as the view type, which keeps the holder layout and the bind
        // branch in step for each row.
        return items.get(position).getType();
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(SearchItemHolder holder, int position) {
        // Click lambdas below capture this bind-time position, so they report the position as of
        // the row's last bind.
        FeedItem item = items.get(position);
        if (item.getType() == TYPE_TITLE) {
            holder.title.setText(item.getTitle());
        } else if (item.getType() == TYPE_SEARCH_VIDEO_H_CARD) {
            holder.title.setText(item.getTitle());

            // Video card and full video rows share one layout, and holders are recycled between
            // them, so each branch sets seeAll visibility itself.
            holder.seeAll.setVisibility(View.VISIBLE);

            // Only the first 20 contents go into the horizontal list, and this button lets the
            // receiver show the rest.
            holder.seeAll.setOnClickListener(v -> onSeeAllVideos(position, v));

            //Set adapter
            JalrerixVideoAdapter adapter = new JalrerixVideoAdapter(context, item.getLimitedContents(20), position, horizontalListener);

            //Set layout manager
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);

            // Set the layout manager

            holder.recyclerView.setLayoutManager(linearLayoutManager);

            // Improves performance if item sizes are fixed
            holder.recyclerView.setHasFixedSize(true);

            // Set adapter to recycler view
            holder.recyclerView.setAdapter(adapter);

            // Disable nested scrolling
            holder.recyclerView.setNestedScrollingEnabled(false);
        } else if (item.getType() == TYPE_SEARCH_VIDEO_FULL) {
            // Shows all of getContents() in a 3-column grid, so there is no see-all button.
            holder.title.setText(item.getTitle());

            holder.seeAll.setVisibility(View.GONE);

            //Set adapter
            VideoAdapter adapter = new VideoAdapter(context, item.getContents(), new VideoAdapter.VideoClickListener() {
                // Reports the index within this grid together with the whole contents list; long
                // clicks are ignored.
                @Override
                public void onVideoClicked(int position) {
                    if (listener != null) {
                        listener.onVideoSelected(item.getContents(), position);
                    }
                }

                @Override
                public void onVideoLongClicked(int position) {

                }
            }, VideoAdapter.LAYOUT_MODE_NORMAL);

            // Set the layout manager
            holder.recyclerView.setLayoutManager(new GridLayoutManager(context, 3));

            // Improves performance if item sizes are fixed
            holder.recyclerView.setHasFixedSize(true);

            // Set adapter to recycler view
            holder.recyclerView.setAdapter(adapter);

            // Disable nested scrolling
            holder.recyclerView.setNestedScrollingEnabled(false);
        } else if (item.getType() == TYPE_SEARCH_USER) {
            JalrerixUser user = item.getUser();

            //Set display picture
            if (user.getDisplayPicture().length() > 0) {
                // Builds the image address from a fixed storage base plus the stored picture name;
                // an empty name falls back to the default image.
                ImageLoader.with(context).setUrl("https://storage.example/app-main/compressed-display-picture/" + user.getDisplayPicture())
                        .setPlaceholder(R.drawable.loading_image)
                        .into(holder.displayPicture);
            } else {
                holder.displayPicture.setImageResource(R.drawable.default_profile);
            }

            holder.displayName.setText(user.getDisplayName());
            // Example: user name abc with 2 videos gives "@abc  •  2 " plus the videos_holder
            // string. Counts of 1 or 0 fail the > 1 check and use video_holder.
            holder.userName.setText("@" + user.getUserName() + "  •  " + user.getVideoCount() + " " + (user.getVideoCount() > 1 ? context.getString(R.string.videos_holder) : context.getString(R.string.video_holder)));

            holder.verifiedBadge.setVisibility(user.isVerified() ? View.VISIBLE : View.GONE);

            // On user rows the seeAll view opens the user profile instead of a list.
            holder.seeAll.setOnClickListener(v -> onUserSelected(user, v));

            holder.seeAll.setVisibility(View.VISIBLE);

            //Set adapter
            JalrerixVideoAdapter adapter = new JalrerixVideoAdapter(context, user.getTopVideos(10), position, horizontalListener);

            //Set layout manager
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);

            // Set the layout manager
            holder.recyclerView.setLayoutManager(linearLayoutManager);

            // Improves performance if item sizes are fixed
            holder.recyclerView.setHasFixedSize(true);

            // Set adapter to recycler view
            holder.recyclerView.setAdapter(adapter);

            // Disable nested scrolling
            holder.recyclerView.setNestedScrollingEnabled(false);

            // Visibility follows the user's video count, not the size of the top-videos list.
            holder.recyclerView.setVisibility(user.getVideoCount() <= 0 ? View.GONE : View.VISIBLE);
        } else if (item.getType() == TYPE_SEARCH_HASTAG) {
            JalrerixHastag hastag = item.getHashtag();

            holder.title.setText(hastag.getHastag());

            // The whole parent layout is the click target here, not seeAll.
            holder.parent.setOnClickListener(v -> onSeeAllHashtags(position, v));

            //Set adapter
            JalrerixVideoAdapter adapter = new JalrerixVideoAdapter(context, hastag.getTopVideos(10), position, horizontalListener);

            //Set layout manager
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);

            // Set the layout manager
            holder.recyclerView.setLayoutManager(linearLayoutManager);

            // Improves performance if item sizes are fixed
            holder.recyclerView.setHasFixedSize(true);

            // Set adapter to recycler view
            holder.recyclerView.setAdapter(adapter);

            // Disable nested scrolling
            holder.recyclerView.setNestedScrollingEnabled(false);

            // Visibility follows getVideos(), while the list shows getTopVideos(10).
            holder.recyclerView.setVisibility(hastag.getVideos().size() <= 0 ? View.GONE : View.VISIBLE);

            // Always uses the plural string, and CountFormatter adds digit separators.
            holder.videoCount.setText(CountFormatter.formatWithSeparators(hastag.getVideoCount()) + " " + context.getString(R.string.videos_holder));
        } else if (item.getType() == TYPE_SEARCH_TRENDING) {
            holder.title.setText(item.getTitle());

            // Only the first 5 hashtags are listed, and this asks the receiver for the full list.
            holder.seeAll.setOnClickListener(v -> onSeeAllTrending(position, v));

            //Set adapter
            HashtagAdapter adapter = new HashtagAdapter(context, item.getLimitedHashtags(5), 101);

            //Set layout manager
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);

            // Set the layout manager
            holder.recyclerView.setLayoutManager(linearLayoutManager);

            // Improves performance if item sizes are fixed
            holder.recyclerView.setHasFixedSize(true);

            // Set adapter to recycler view
            holder.recyclerView.setAdapter(adapter);

            // Disable nested scrolling
            holder.recyclerView.setNestedScrollingEnabled(false);
            // Removes the overscroll glow from this nested list.
            holder.recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } else if (item.getType() == TYPE_BANNER) {
            // A new pager adapter is built on every bind, and banner taps open their link through
            // openUrl.
            JalrerixBannerPagerAdapter adapter = new JalrerixBannerPagerAdapter(context, item.getBanners(), this::openUrl);
            holder.viewPager.setAdapter(adapter);
            // Attached after setAdapter so the indicator reads the new page count.
            holder.viewPagerIndicator.setViewPager(holder.viewPager);

            // Shares this pager with the timer. If more than one banner row exists, only the last
            // one bound auto-slides, and the reference stays after the row scrolls off.
            bannerPager = holder.viewPager;
            bannerCount = item.getBanners().size();

        } else if (item.getType() == TYPE_SECTION_ACTION_ONE || item.getType() == TYPE_SECTION_ACTION_TWO || item.getType() == TYPE_SECTION_EXPAND) {
            // One button layout serves all three section types; onSectionAction picks the callback
            // from item's type.
            holder.expandButton.setText(item.getLabel());
            holder.expandButton.setOnClickListener(v -> onSectionAction(item, v));
        }
    }

    /**
     * Video card and full video rows share one layout, as do the three section types. Unknown
     * types get empty_layout, which matches no bind branch.
     */
    @Override
    public SearchItemHolder onCreateViewHolder(ViewGroup parent, int type) {
        SearchItemHolder holder;
        if (type == TYPE_TITLE) {
            holder = new SearchItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_jalrerix_search_title, parent, false));
        } else if (type == TYPE_SEARCH_VIDEO_H_CARD || type == TYPE_SEARCH_VIDEO_FULL) {
            holder = new SearchItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_jalrerix_search, parent, false));
        } else if (type == TYPE_SEARCH_USER) {
            holder = new SearchItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_jalrerix_search_user, parent, false));
        } else if (type == TYPE_SEARCH_HASTAG) {
            holder = new SearchItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_jalrerix_search_hastag, parent, false));
        } else if (type == TYPE_SECTION_ACTION_ONE || type == TYPE_SECTION_ACTION_TWO || type == TYPE_SECTION_EXPAND) {
            holder = new SearchItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_jalrerix_search_expand_button, parent, false));
        } else if (type == TYPE_SEARCH_TRENDING) {
            holder = new SearchItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_jalrerix_search_trending, parent, false));
        } else if (type == TYPE_BANNER) {
            holder = new SearchItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_jalrerix_search_banner, parent, false));
        } else if (type == TYPE_LOADING) {
            holder = new SearchItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_jalrerix_search_loading, parent, false));
        } else {
            holder = new SearchItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_layout, parent, false));
        }
        return holder;
    }

    /**
     * Looks up every view id any row layout might have. findViewById returns null for ids missing
     * from the inflated layout, so each bind branch may use only the fields its layout provides.
     */
    public static class SearchItemHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView seeAll;
        final RecyclerView recyclerView;
        final ImageView displayPicture;
        final ImageView verifiedBadge;
        final TextView userName;
        final TextView displayName;
        final LinearLayout parent;
        final TextView videoCount;
        final TextView expandButton;
        final ViewPager viewPager;
        final CircleIndicator viewPagerIndicator;

        public SearchItemHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            seeAll = itemView.findViewById(R.id.seeAll);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            displayPicture = itemView.findViewById(R.id.displayPicture);
            verifiedBadge = itemView.findViewById(R.id.verifiedBadge);
            userName = itemView.findViewById(R.id.userName);
            displayName = itemView.findViewById(R.id.displayName);
            parent = itemView.findViewById(R.id.parent);
            videoCount = itemView.findViewById(R.id.videoCount);
            expandButton = itemView.findViewById(R.id.expandButton);
            viewPager = itemView.findViewById(R.id.viewPager);
            viewPagerIndicator = itemView.findViewById(R.id.viewPagerIndicator);
        }
    }
}
