package app.hashtag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.PostOptionsDialog;
import feed.MomentAdapter;
import app.util.FeedJsonMapper;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists moments for one hashtag. The first page loads when the view is created, and more pages are
 * added as the user scrolls near the end.
 */
public class HashtagMomentsFragment extends Fragment {

    private String hashtag = "";

    private UserPrefs sessionHelper;
    private final ArrayList<Moment> moments = new ArrayList<>();
    private MomentAdapter adapter;
    /**
     * This is static so scrollToTop can reach it without an instance. It always points to the view
     * from the most recent onCreateView.
     */
    private static RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LottieAnimationView emptyAnimation;
    private LinearLayout emptyContainer;
    /**
     * Set only after the first page has been parsed. loadMoreMoments checks it, so paging cannot
     * start before that page or after it failed to parse.
     */
    private boolean loaded = false;
    /**
     * Blocks overlapping requests. Both success and error clear it, so any call made while a
     * request is running is dropped, not queued.
     */
    private boolean loading = false;


    public HashtagMomentsFragment() {
        // Required empty public constructor
    }

    /**
     * Fetches the first page. Parsed items are added to moments without clearing the list first.
     */
    private void loadMoments() {
        try {
            if (loading || getContext() == null)
                return;

            loading = true;
            progressBar.setVisibility(View.VISIBLE);

            JsonRequestBuilder.create(getContext())
                    .setUrl("https://social-app.example/app/apis/android/moments/get_hashtag_status_script.php")
                    .addParam("hashtag", hashtag)
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @SuppressLint("NotifyDataSetChanged")
                        @Override
                        public void onSuccess(Context context, String response) {
                            // Cleared before parsing, so a JSONException cannot leave later loads
                            // blocked.
                            loading = false;
                            progressBar.setVisibility(View.GONE);

                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONArray jsonArray = obj.getJSONArray("moment_data");
                                FeedJsonMapper mapper = new FeedJsonMapper(getContext());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    moments.add(mapper.parseMoment(jsonArray.getJSONObject(i)));
                                }

                                // The empty state depends on the whole list after this response,
                                // not only on this page.
                                if (!moments.isEmpty()) {
                                    emptyContainer.setVisibility(View.GONE);
                                    emptyAnimation.cancelAnimation();
                                } else {
                                    emptyContainer.setVisibility(View.VISIBLE);
                                    emptyAnimation.playAnimation();
                                }

                                adapter.notifyDataSetChanged();
                                // Only reached if every item parsed, so a parse failure keeps
                                // paging disabled.
                                loaded = true;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            loading = false;
                            progressBar.setVisibility(View.GONE);
                        }
                    }).send();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the page after the lowest getPostId() value held. It runs only once the first page has
     * loaded.
     */
    private void loadMoreMoments() {
        try {
            if (loading || getContext() == null)
                return;

            if (!loaded)
                return;

            loading = true;
            JsonRequestBuilder.create(getContext())
                    .setUrl("https://social-app.example/app/apis/android/moments/get_hashtag_status_script_extension.php")
                    .addParam("hashtag", hashtag)
                    .addParam("lowest_post_id", lowestPostId())
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            loading = false;
                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONArray jsonArray = obj.getJSONArray("moment_data");
                                FeedJsonMapper mapper = new FeedJsonMapper(getContext());

                                // Only the newly added range is notified. If every item was a
                                // duplicate, the count is 0.
                                int oldSize = moments.size();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Moment moment = mapper.parseMoment(jsonArray.getJSONObject(i));
                                    // Skips items whose getPostId() is already in the list, so overlapping
                                    // pages do not show an item twice.
                                    if (!containsPostId(moment.getPostId()))
                                        moments.add(moment);
                                }

                                adapter.notifyItemRangeInserted(oldSize, moments.size() - oldSize);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            loading = false;
                        }
                    })
                    .send();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the smallest non-null getPostId() parsed as an int. For "42", "17" and "30" this is "17". An
     * empty list or all-null values give "0". A parsed 0 counts as unset, and a non-numeric value
     * throws NumberFormatException.
     */
    private String lowestPostId() {
        int lowest = 0;
        for (int i = 0; i < moments.size(); i++) {
            if (moments.get(i).getPostId() != null) {
                if (lowest == 0)
                    lowest = Integer.parseInt(moments.get(i).getPostId());
                else if (Integer.parseInt(moments.get(i).getPostId()) < lowest)
                    lowest = Integer.parseInt(moments.get(i).getPostId());
            }

        }

        return String.valueOf(lowest);
    }

    /**
     * Linear scan that skips null entries. Checking a page of m items against n held items costs
     * up to n*m comparisons.
     */
    private boolean containsPostId(String id) {
        for (int i = 0; i < moments.size(); i++) {
            if (moments.get(i).getPostId() == null)
                continue;
            if (moments.get(i).getPostId().equals(id))
                return true;
        }

        return false;
    }

    MomentAdapter.MomentActionListener momentClickListener = this::showMomentOptions;

    /**
     * The own-options flag comes from comparing moment.getUserId() with the session user id.
     */
    private void showMomentOptions(Moment moment) {
        if (getContext() == null) return;

        PostOptionsDialog.newInstance(getContext(), moment.getPostId())
                .setShowOwnOptions(moment.getUserId().equals(sessionHelper.getUserId()))
                .setTargetUserId(moment.getUserId())
                .setUsername(moment.getDisplayName())
                .setCaption(moment.getDisplayPicture())
                .setMediaInfo(moment.getPostPicture())
                .setActionListener(new MomentOptionsHandler(this))
                .showDialog(getParentFragmentManager());
    }

    /**
     * Does nothing unless a view exists, its adapter is set and it holds more than 2 items.
     */
    public static void scrollToTop() {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) return;

        if (recyclerView.getAdapter().getItemCount() > 2) {
            if (recyclerView.getLayoutManager() != null) recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search_status, container, false);

        // The fragment must be created with arguments. getArguments() is not checked for null
        // here.
        hashtag = getArguments().getString("hashtag");

        sessionHelper = new UserPrefs(getContext());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        emptyAnimation = (LottieAnimationView) rootView.findViewById(R.id.emptyHashtagAnimation);
        emptyContainer = (LinearLayout) rootView.findViewById(R.id.emptyContainer);

        // The adapter shares the moments list, so each change to the list must be followed by a
        // matching notify call.
        adapter = new MomentAdapter(getContext(), moments, momentClickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastPos = layoutManager.findLastVisibleItemPosition();

                // Triggers when the last visible position is within 2 of the end. With 20 items,
                // position 18 triggers it. This runs on every scroll event, and the loading and
                // loaded flags drop repeat calls.
                if (lastPos >= moments.size() - 2) {
                    loadMoreMoments();
                }
            }
        });

        // Runs after the views are bound, because the callbacks use progressBar, emptyContainer
        // and adapter.
        loadMoments();

        return rootView;
    }

}
