/*
 * Shows a two-column staggered grid of photo moments that loads more as it scrolls. onCreateView
 * builds the grid and asks for the first page when the list is empty; the scroll listener calls
 * loadMore near the end; pull-to-refresh clears the list and asks for the first page again. The
 * photos list belongs to the fragment, not the view, so a view rebuilt for the same instance
 * reuses it without a new request. One loading flag keeps all three paths to a single request at a
 * time, and loaded holds back paging until a first page has parsed.
 */
package app.search2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.ads.NativeAdLoader;
import app.util.FeedJsonMapper;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;
import app.widgets.SpinnerDrawable;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.Search.SearchPhotoExpandActivity;
import com.daltetec.sestyc.Activities.PostDetail.PostDetailActivity;
import com.daltetec.sestyc.CustomWidgets.CustomPullRefresh.PullRefreshLayout;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPhotosFragment extends Fragment {

    //--------------------------------------------------------------------
    // VARIABLES
    //--------------------------------------------------------------------

    private UserPrefs userSession;
    /**
     * Handed to photoAdapter when it is created. Each add or clear here is followed by a notify
     * call to that adapter.
     */
    private final ArrayList<Moment> photos = new ArrayList<>();
    private MomentAdapter photoAdapter;
    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView noResultText;
    private FloatingActionButton floatingButton;
    /**
     * Read only inside response handlers, so it is already set by the time a response is parsed,
     * even though onCreateView creates it after loadPhotos has sent its request.
     */
    private NativeAdLoader adLoader;

    /**
     * Set only after a first page parses and never cleared, so loadMore stays off until then and
     * on afterwards.
     */
    private boolean loaded = false;
    /**
     * True while a first-page or extension request is out. Both request methods skip while it is
     * set, and every success and error handler clears it.
     */
    private boolean loading = false;


    //--------------------------------------------------------------------
    // CALLBACKS
    //--------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_search_photos, container, false);

        userSession = new UserPrefs(getContext());
        this.recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        this.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        this.refreshLayout = (PullRefreshLayout) v.findViewById(R.id.refreshLayout);
        this.noResultText = (TextView) v.findViewById(R.id.noResultText);
        this.floatingButton = (FloatingActionButton) v.findViewById(R.id.floatingActionButton);

        // Clicks pass the adapter position, and openPhoto uses it as an index into photos, with ad
        // entries counted.
        photoAdapter  = new MomentAdapter(getContext(), photos, position -> openPhoto(position));

        // Two spans, so findLastVisibleItemPositions and findFirstVisibleItemPositions below
        // return one entry per column.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(photoAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only the first entry of findLastVisibleItemPositions is checked. As in the trending list,
                // loadMore fires within two rows of the end, and the loading and loaded flags keep
                // it to one request at a time.
                final int lastElement = layoutManager.findLastVisibleItemPositions(null)[0];
                if (lastElement >= photos.size() -2) {
                    loadMore();
                }

                int firstPosition = layoutManager.findFirstVisibleItemPositions(null)[0];

                // The scroll-to-top button shows once the first column's top visible item is at
                // position 2 or later.
                if (firstPosition >= 2) {
                    floatingButton.show();
                } else {
                    floatingButton.hide();
                }
            }
        });

        floatingButton.setOnClickListener(this::onScrollTopClick);

        // A fresh fragment asks for the first page. A view rebuilt over an already filled list
        // only hides the progress bar.
        if (photos.isEmpty()) {
            loadPhotos(false);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        refreshLayout.setRefreshDrawable(new SpinnerDrawable(getContext(), refreshLayout));
        refreshLayout.setOnRefreshListener(this::onRefreshTriggered);

        adLoader = NativeAdLoader.create(getActivity(), 5, 102);
        return v;
    }


    //--------------------------------------------------------------------
    // REQUESTS
    //--------------------------------------------------------------------

    private void loadPhotos(boolean resetPhoto) {
        try {
            // Skips when a request is already out or the fragment has no context. A skipped
            // refresh still ends its spinner through the else-if branch below.
            if (!loading && getContext() != null) {
                // The refresh path empties the list at once and tells the adapter, keeping the
                // progress bar hidden; loading stays true until the response is handled.
                loading = true;
                if (resetPhoto) {
                    progressBar.setVisibility(View.GONE);
                    photos.clear();
                    photoAdapter.notifyDataSetChanged();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }

                JsonRequestBuilder.create(getContext())
                        .setUrl("https://social.example/app/apis/android/search/photos_init.php")
                        .setListener(new JsonRequestBuilder.ResponseListener() {
                            @SuppressLint("NotifyDataSetChanged") @Override public void onSuccess(Context context, String response) {
                                // The spinner, loading and the progress bar are reset before
                                // parsing. A malformed body therefore still leaves the screen
                                // idle, but loaded stays false and paging stays off.
                                refreshLayout.setRefreshing(false);
                                loading = false;
                                progressBar.setVisibility(View.GONE);

                                try {
                                    JSONObject jResponse = new JSONObject(response);
                                    JSONArray jArrayResponse = jResponse.getJSONArray("moment_data");
                                    FeedJsonMapper mapper = new FeedJsonMapper(getContext());
                                    for (int i = 0; i < jArrayResponse.length(); i++) {
                                        // Put an available native ad halfway through the batch
                                        if (i == jArrayResponse.length() / 2) {
                                            // With 10 items the ad goes in before item 5, and with
                                            // 1 item before item 0. An empty array adds no ad
                                            // because the loop body never runs.
                                            NativeAdLoader.AdItem adItem = adLoader.pollAd();
                                            // Only ad items of type 2 become list entries. For any
                                            // other polled item, nothing is added.
                                            if (adItem != null && adItem.getType() == 2) {
                                                Moment moment = new Moment();
                                                moment.setFeedType(2002);
                                                moment.setUnifiedNativeAd(adItem.getNativeAd());
                                                photos.add(moment);
                                            }
                                        }
                                        JSONObject obj = jArrayResponse.getJSONObject(i);
                                        // First-page moments are added without the containsPhoto
                                        // check that extension batches go through.
                                        photos.add(mapper.parseMoment(obj));
                                    }
                                    // The whole list is announced, since a refresh emptied it
                                    // before the request.
                                    photoAdapter.notifyDataSetChanged();
                                    loaded = true;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override public void onError(Context context, VolleyError error) {
                                refreshLayout.setRefreshing(false);
                                loading = false;
                                progressBar.setVisibility(View.GONE);
                            }
                        })
                        .send();
            } else if (resetPhoto) {
                // A refresh pulled while a request is out only stops its spinner. The list is not
                // cleared.
                refreshLayout.setRefreshing(false);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests another batch only when no request is out and a first page has loaded. No
     * parameters are added to the request here.
     */
    private void loadMore() {
        try {
            if (!loading && getContext() != null) {
                if (loaded) {
                    loading = true;
                    JsonRequestBuilder.create(getContext())
                            .setUrl("https://social.example/app/apis/android/search/photos_extension.php")
                            .setListener(new JsonRequestBuilder.ResponseListener() {
                                @Override public void onSuccess(Context context, String response) {
                                    // Cleared before parsing, so after a malformed batch the next
                                    // scroll can try again.
                                    loading = false;

                                    try {
                                        JSONObject jResponse = new JSONObject(response);
                                        JSONArray jArrayResponse = jResponse.getJSONArray("moment_data");
                                        FeedJsonMapper mapper = new FeedJsonMapper(getContext());

                                        // Items are only appended, so the adapter is told about
                                        // the range from the old size to the new size.
                                        int insertPosition = photos.size();
                                        for (int i = 0; i < jArrayResponse.length(); i++) {
                                            // Put available native ads at the start and halfway through the batch
                                            if (i == 0 || i == jArrayResponse.length() / 2) {
                                                NativeAdLoader.AdItem adItem = adLoader.pollAd();
                                                if (adItem != null && adItem.getType() == 2) {
                                                    Moment moment = new Moment();
                                                    moment.setFeedType(2002);
                                                    moment.setUnifiedNativeAd(adItem.getNativeAd());
                                                    photos.add(moment);
                                                }
                                            }
                                            Moment moment = mapper.parseMoment(jArrayResponse.getJSONObject(i));
                                            // Skips moments whose post id is already in photos,
                                            // including ids added earlier in the same batch. For
                                            // example, a batch of 6 with 2 repeats adds 4 moments
                                            // plus any ads.
                                            if (!containsPhoto(moment.getPostId())) {
                                                photos.add(moment);
                                            }
                                        }
                                        // The count is zero when every moment repeated and no ad
                                        // was added.
                                        photoAdapter.notifyItemRangeInserted(insertPosition, photos.size() - insertPosition);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override public void onError(Context context, VolleyError error) {
                                    loading = false;
                                }
                            })
                            .send();
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }



    //--------------------------------------------------------------------
    // FUNCTIONS
    //--------------------------------------------------------------------

    private boolean containsPhoto(String postId) {
        // Linear scan, so each extension batch costs batch size times list size comparisons.
        // Entries with a null id are skipped, and a null argument never matches because
        // equals(null) is false.
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).getPostId() == null) continue;
            if (photos.get(i).getPostId().equals(postId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Jumps without animation. SearchPagerAdapter calls this on each stored page fragment.
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }


    //--------------------------------------------------------------------
    // EVENTS
    //--------------------------------------------------------------------

    private void openPhoto(int position) {
        try {
            // Entries with no post id do nothing when tapped.
            if (photos.get(position).getPostId() == null) return;
            if (getActivity() == null) return;

            // Posts of type 102 open the detail screen by id. Any other type opens the expand
            // screen with the whole Moment and with the window transition turned off.
            if (photos.get(position).getPostType() != 102) {
                startActivity(SearchPhotoExpandActivity.createIntent(getContext(), photos.get(position)));
                getActivity().overridePendingTransition(0, 0);
            } else {
                startActivity(PostDetailActivity.createIntentForPostId(getActivity(), photos.get(position).getPostId()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onScrollTopClick(View v) {
        // Animated, unlike scrollToTop, and needs the view to exist.
        recyclerView.smoothScrollToPosition(0);
    }

    private void onRefreshTriggered() {
        // A refresh reuses the first-page request with the reset path, and loading is set while
        // it runs.
        loadPhotos(true);
    }
}
