/*
 * Runs the search screen: on creation it applies a theme, wires the views and requests an initial
 * explore feed, which fills a vertical list of feed rows and supplies the titles for a tabbed
 * pager of search fragments. Scrolling to the end of the list requests another batch of rows, and
 * a trailing loading row added after each non-empty batch is stripped before the next one is
 * appended. Typing hides the list and, 600 ms after the last change, hands the query to the tab
 * adapter, while clearing the text brings the list back. Taps on rows open video, trending,
 * hashtag, profile or full-result screens.
 */
package com.daltetec.sestyc.Activities.Jalrerix.Search;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.launch.JalrerixIntents;
import app.launch.JalrerixVideoAdapter;
import app.jalrerix.search.JalrerixSearchFragment;
import app.jalrerix.search.JalrerixSearchPagerAdapter;
import app.util.JsonRequestBuilder;
import app.util.TransportStorage;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Objects.FeedItem;
import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.Objects.JalrerixUser;
import com.daltetec.sestyc.R;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JalrerixSearchActivity extends androidx.appcompat.app.AppCompatActivity implements JalrerixSearchFragment.SearchListener {
    private final UserPrefs appUtils = new UserPrefs(this);
    private final int initialCount = 0;
    /**
     * isLoading blocks a second page request while one is in flight; hasMore turns true only after
     * the initial feed loads and false once a page comes back empty or fails, so no paging happens
     * before init succeeds.
     */
    private boolean isLoading = false, hasMore = false;

    private SearchResultAdapter resultsAdapter;
    private RecyclerView recyclerView;
    private RelativeLayout mainContainer;
    private LinearLayout searchInputContainer;
    private EditText searchInput;
    private ImageView closeIcon;
    private ProgressBar progressBar;


    LinearLayout searchResultContainer;
    TabLayout tabLayout;
    ViewPager viewPager;
    JalrerixSearchPagerAdapter searchTabsAdapter;
    ArrayList<String> pageTitles = new ArrayList<>();
    /**
     * Shared with resultsAdapter, which is built on this same list; positions that the adapter's
     * listeners hand back index into it, and changes here reach the adapter through notify calls.
     */
    private final ArrayList<FeedItem> items = new ArrayList<>();


    /**
     * Appends an empty FeedItem as the trailing row; callers notify the adapter for it themselves.
     */
    private void addLoadingItem() {
        items.add(FeedItem.createEmpty());
    }

    /**
     * Requests the next batch of rows, guarded so that only one request runs at a time and only
     * while hasMore is set.
     */
    private void loadMoreResults() {
        if (!isLoading && hasMore) {
            isLoading = true;
            JsonRequestBuilder.create(getApplicationContext())
                    .setUrl("https://app.example/app/apis/android/jalrerix/jalrerix_search_extension.php")
                    .addParam("extension_count", String.valueOf(initialCount))
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            // Responses that arrive after the activity is gone are ignored, since
                            // onDestroy releases and nulls resultsAdapter.
                            if (!isDestroyed()) {
                                isLoading = false;
                                // The old loading row goes before anything is appended, so it
                                // never ends up sitting between old and new rows.
                                removeLoadingItems();
                                try {
                                    JSONObject modeExtension = new JSONObject(response);
                                    JSONArray modeExtensionArray = modeExtension.getJSONArray("search_result");
                                    // start is read after the removal, so the insert notice covers
                                    // the new rows plus the fresh loading row; e.g. 10 rows left
                                    // and 4 received gives start 10 and a count of 15 - 10 = 5.
                                    int start = items.size();
                                    for (int i = 0; i < modeExtensionArray.length(); i++) {
                                        items.add(new FeedItem(JalrerixSearchActivity.this, modeExtensionArray.getJSONObject(i)));
                                    }
                                    // An empty batch ends paging and adds no loading row, so the
                                    // list finishes on real content.
                                    if (modeExtensionArray.length() == 0) {
                                        hasMore = false;
                                    } else {
                                        hasMore = true;
                                        addLoadingItem();
                                        resultsAdapter.notifyItemRangeInserted(start, items.size() - start);
                                    }
                                } catch (JSONException e) {
                                    // Malformed JSON also ends paging.
                                    e.printStackTrace();
                                    removeLoadingItems();
                                    hasMore = false;
                                }
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            // A failed request ends paging too; the scroll listener cannot retry
                            // it because hasMore stays false.
                            if (!isDestroyed()) {
                                isLoading = false;
                                removeLoadingItems();
                                hasMore = false;
                            }
                        }
                    })
                    .send();
        }
    }

    /**
     * Returns up to length items starting at position, stopping at the end of base; e.g. base of
     * 8, position 5, length 5 takes indexes 5 to 7. A position at or past the end yields an empty
     * list.
     */
    private ArrayList<JalrerixContent> sliceList(ArrayList<JalrerixContent> base, int position, int length) {
        if ((position + length) < base.size()) {
            ArrayList<JalrerixContent> slices = new ArrayList<>();
            for (int i = position; i < (position + length); i++) {
                slices.add(base.get(i));
            }
            return slices;
        } else {
            ArrayList<JalrerixContent> slices = new ArrayList<>();
            for (int i = position; i < base.size(); i++) {
                slices.add(base.get(i));
            }
            return slices;
        }
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    /**
     * Setting empty text fires the text watcher, which hides the clear icon and shows the result
     * list again.
     */
    private void onClearClick(View view) {
        searchInput.setText("");
    }

    // Drops the loading rows (type 1001) from the result list
    private void removeLoadingItems() {
        // Each removal is reported at its own index so the adapter's positions stay in step with
        // items.
        for (int t = 0; t < items.size(); t++) {
            if (items.get(t).getType() == 1001) {
                items.remove(t);
                resultsAdapter.notifyItemRemoved(t);
            }
        }
    }

    /**
     * Opens the player from a row's video strip: modePosition picks the row in items and
     * videoPosition the first video to pass, while the row type decides the videos, the title and
     * the follow-up feed link.
     */
    JalrerixVideoAdapter.OnVideoClickListener extensionClickListener = new JalrerixVideoAdapter.OnVideoClickListener() {
        @Override
        public void onVideoClick(int modePosition, int videoPosition) {
            FeedItem clickedItem = items.get(modePosition);
            ArrayList<JalrerixContent> videos = new ArrayList<>();
            String title = "";
            String feedLink = "https://app.example/app/apis/android/jalrerix/jalrerix_extension.php";
            // Types 101 and 103 take the row's contents and title the feed with the typed query,
            // or with the row's title when the box is empty; the feed link searches by that title.
            if (clickedItem.getType() == 101 || clickedItem.getType() == 103) {
                videos.addAll(clickedItem.getContents());
                if (searchInput.getText().toString().length() > 0) {
                    title = searchInput.getText().toString();
                } else {
                    title = clickedItem.getTitle();
                }
                feedLink = "https://app.example/app/apis/android/jalrerix/jalrerix_extension_by_search.php?search_title=" + Uri.encode(title);
            } else if (clickedItem.getType() == 102) {
                videos.addAll(clickedItem.getUser().getVideos());
                title = "@" + clickedItem.getUser().getUserName();
                feedLink = "https://app.example/app/apis/android/jalrerix/jalrerix_extension_by_profile.php?profile_user_id=" + clickedItem.getUser().getUserId();
            } else if (clickedItem.getType() == 104) {
                videos.addAll(clickedItem.getContents());
                title = "#" + clickedItem.getHashtag().getHastag();
                feedLink = "https://app.example/app/apis/android/jalrerix/jalrerix_extension_by_search.php?search_title=" + Uri.encode(title);
            }

            // Any other type reaches this point with no videos, an empty title and the generic
            // extension link. At most five videos, from the clicked one on, are passed along.
            Intent clickedVideoIntent = JalrerixIntents.secondaryIntentWithExtension(
                    JalrerixSearchActivity.this,
                    sliceList(videos, videoPosition, 5), true,
                    title,
                    feedLink);
            startActivity(clickedVideoIntent);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
    };

    /**
     * Receives actions raised by rows in the result list; item positions index into items.
     */
    SearchResultAdapter.SearchActionListener itemListener = new SearchResultAdapter.SearchActionListener() {
        @Override
        public void onFirstSectionClicked() {

        }

        @Override
        public void onSecondSectionClicked() {

        }

        // Unlike the strip handler, this always titles the feed with the current query, even when
        // the box is empty.
        @Override
        public void onVideoSelected(ArrayList<JalrerixContent> extension, int clickedPosition) {
            Intent clickedVideoIntent = JalrerixIntents.secondaryIntentWithExtension(
                    JalrerixSearchActivity.this,
                    sliceList(extension, clickedPosition, 5), true,
                    searchInput.getText().toString(),
                    "https://app.example/app/apis/android/jalrerix/jalrerix_extension_by_search.php?search_title=" + Uri.encode(searchInput.getText().toString()));
            startActivity(clickedVideoIntent);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }

        @Override
        public void onSeeAllRequested(int itemPosition) {
            // Type 105 opens the trending screen and type 104 the hashtag screen; every other type
            // hands its contents over through TransportStorage and opens the full result grid
            // under the row's title.
            FeedItem selectedItem = items.get(itemPosition);
            try {
                if (selectedItem.getType() == 105) {
                    startActivity(JalrerixIntents.trendingIntent(JalrerixSearchActivity.this,
                            selectedItem.getHashtags(),
                            selectedItem.getTrendingTitle(),
                            selectedItem.getTrendingMessage()));

                } else if (selectedItem.getType() == 104) {
                    startActivity(JalrerixIntents.hastagIntent(JalrerixSearchActivity.this, selectedItem.getHashtag()));

                } else {
                    ArrayList<JalrerixContent> selectedContents = selectedItem.getContents();
                    String title = selectedItem.getTitle();
                    // This must be written before the intent starts. JalrerixSearchVideoActivity
                    // reads it in onCreate and goes back if the read fails.
                    TransportStorage.writeJalrerixContents(selectedContents, JalrerixSearchActivity.this);
                    startActivity(JalrerixIntents.searchVideoIntent(JalrerixSearchActivity.this, title));
                }
            } catch (IOException e) {
                // When the content write throws, the startActivity after it is skipped and the
                // error is only logged.
                e.printStackTrace();
            }
        }

        @Override
        public void onUserOpened(JalrerixUser user) {
            // The id, display name and picture travel as extras to the profile screen.
            Intent startProfile = new Intent(JalrerixSearchActivity.this, OtherProfileActivity.class);
            startProfile.putExtra("user_id", user.getUserId());
            startProfile.putExtra("display_name", user.getDisplayName());
            startProfile.putExtra("display_picture", user.getDisplayPicture());
            startActivity(startProfile);
            // Zero resources mean no transition animation is played.
            overridePendingTransition(0, 0);
        }

        @Override
        public void onExpandClicked() {

        }
    };

    /**
     * Called before super.onCreate and setContentView so the chosen theme is in effect when the
     * layout is inflated; the dark theme wins if either the app setting or the default night mode
     * asks for it.
     */
    private void applyTheme() {
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else if (androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode() == androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    /**
     * Holds the pending delayed search; it is replaced on each non-empty edit and cancelled when
     * the text is cleared.
     */
    Timer searchTimer;

    /**
     * Non-empty text animates the clear icon in, hides the result list and reschedules the search;
     * empty text animates the icon out, drops any pending search, shows the list again and tells
     * the tab adapter to refresh.
     */
    private void onSearchTextChanged(String result) {
        if (!isDestroyed()) {
            try {
                if (result.length() > 0) {
                    // The visibility check keeps the show animation from restarting on every
                    // keystroke once the icon is already showing.
                    if (closeIcon.getVisibility() != View.VISIBLE) {
                        closeIcon.setVisibility(View.VISIBLE);
                        closeIcon.animate()
                                .rotation(-90f)
                                .scaleY(1f)
                                .scaleX(1f)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        closeIcon.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                    }
                    recyclerView.setVisibility(View.GONE);
                    scheduleSearch();
                } else {
                    // Likewise, the hide animation runs only while the icon is not yet gone.
                    if (closeIcon.getVisibility() != View.GONE) {
                        closeIcon.animate()
                                .rotation(90f)
                                .scaleY(0f)
                                .scaleX(0f)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        closeIcon.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                    }
                    if (searchTimer != null) searchTimer.cancel();
                    recyclerView.setVisibility(View.VISIBLE);
                    searchTabsAdapter.refreshAll();
                }
            } catch (NullPointerException e) {
                // A null view or tab adapter here, e.g. text cleared before init has built
                // searchTabsAdapter, is logged and the remaining steps are skipped.
                e.printStackTrace();
            }
        }
    }

    // Runs the search once, 600 ms after the last text change
    private void scheduleSearch() {
        // Cancelling the previous timer first means only the newest text triggers a search.
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }

        searchTimer = new Timer();
        // The task cancels its own timer after the first run, so it searches once; e.g. edits at 0
        // ms and 400 ms produce a single search at 1000 ms.
        searchTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            @SuppressLint("SetTextI18n")
            public void run() {
                // The timer thread posts to the UI thread because the search reads the input view
                // and drives the fragments.
                runOnUiThread(() -> {
                    if (searchTabsAdapter != null) searchTabsAdapter.search(searchInput.getText().toString());
                    searchTimer.cancel();
                });
            }
        }, 600, 600);
    }

    /**
     * Loads the first screen: on success it reveals the main views, builds the tab titles, creates
     * the tab adapter, fills the list with the explore feed plus a loading row and only then
     * enables paging.
     */
    private void init() {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://app.example/app/apis/android/jalrerix/jalrerix_search_init.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        if (!isDestroyed()) {
                            try {
                                JSONObject userJson = new JSONObject(response);
                                mainContainer.setVisibility(View.VISIBLE);
                                searchInputContainer.setVisibility(View.VISIBLE);

                                searchInput.setHint(getString(R.string.jalrerix_search_hint));

                                JSONArray exploreFeed = userJson.getJSONArray("search_result");
                                JSONArray pagesJson = userJson.getJSONArray("search_pager");
                                for (int i = 0; i < pagesJson.length(); i++) {
                                    JSONObject page = pagesJson.getJSONObject(i);
                                    // Each page title is an object keyed by the value of the lang
                                    // string resource, so the tab text follows the app's language
                                    // resources.
                                    pageTitles.add(page.getJSONObject("title").getString(getString(R.string.lang)));
                                }
                                searchTabsAdapter = new JalrerixSearchPagerAdapter(getSupportFragmentManager(), pageTitles);

                                // Keeps up to three pages on each side of the current one alive,
                                // so their fragments are kept rather than recreated when switching
                                // tabs.
                                viewPager.setOffscreenPageLimit(3);
                                tabLayout.setupWithViewPager(viewPager);
                                viewPager.setAdapter(searchTabsAdapter);

                                for (int i = 0; i < exploreFeed.length(); i++) {
                                    items.add(new FeedItem(JalrerixSearchActivity.this, exploreFeed.getJSONObject(i)));
                                }
                                addLoadingItem();
                                resultsAdapter.notifyDataSetChanged();
                                // hasMore is set last, so the scroll listener cannot request
                                // another batch before the first feed is in place.
                                hasMore = true;

                            } catch (JSONException e) {
                                // A malformed response leaves hasMore false, so no further batches
                                // are requested.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // Only the spinner is hidden; no retry is made, and the views that success
                        // would reveal are left as they were.
                        progressBar.setVisibility(View.GONE);
                    }
                })
                .send();
    }

    /**
     * Fragment callbacks switch the pager to fixed tab indexes: 2 here, 1 on retry and 3 when
     * unstable.
     */
    @Override
    public void onClearSearch() {
        viewPager.setCurrentItem(2);
    }

    /**
     * Back first clears a non-empty query, which restores the result list; only with an empty box
     * does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (searchInput.getText().toString().length() > 0) {
            searchInput.setText("");
        } else super.onBackPressed();
    }

    @Override
    public void onRetry() {
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onUnstable() {
        viewPager.setCurrentItem(3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jalrerix_search);
        ((ImageView) findViewById(R.id.actionBarBack)).setOnClickListener(this::onBackButtonClick);

        recyclerView = findViewById(R.id.recyclerView);
        mainContainer = findViewById(R.id.mainContainer);
        searchInputContainer = findViewById(R.id.searchInputContainer);
        searchInput = findViewById(R.id.searchInput);
        searchResultContainer = findViewById(R.id.searchResultContainer);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        progressBar = findViewById(R.id.progressBar);

        closeIcon = findViewById(R.id.closeIcon);
        closeIcon.setOnClickListener(this::onClearClick);

        // The adapter is built on the same items list, so rows added later by init and paging
        // appear through its notify calls.
        resultsAdapter = new SearchResultAdapter(this, items, extensionClickListener, itemListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(resultsAdapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll step once the last row is visible; loadMoreResults filters
                // repeats through isLoading and hasMore.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (lastVisibleItem >= items.size() - 1) {
                    loadMoreResults();
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including the programmatic clears, goes through onSearchTextChanged.
                onSearchTextChanged(s.toString());
            }
        });
        // init runs last because its callback uses the views and the adapter set up above.
        init();
    }

    @Override
    protected void onDestroy() {
        // Both adapters are released and nulled here; the network callbacks check isDestroyed
        // before touching them.
        super.onDestroy();
        if (resultsAdapter != null) {
            resultsAdapter.destroy();
            resultsAdapter = null;
        }
        if (searchTabsAdapter != null) {
            searchTabsAdapter.destroyFragments();
            searchTabsAdapter = null;
        }
    }
}
