/*
 * Lists the posts for one hashtag in a two-column staggered grid and pages through them from the
 * server. onCreateView builds the list and calls loadPhotos. Scrolling near the end calls
 * loadMorePhotos, which stays blocked until a first page has succeeded and then sends the lowest
 * post id already shown. Both append parsed posts and native ads to the moments list behind the
 * adapter. They also share the loading flag, so only one request runs at a time.
 */
package app.hashtag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.ads.NativeAdLoader;
import app.search2.MomentAdapter;
import app.util.FeedJsonMapper;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.PostDetail.PostDetailActivity;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HashtagPhotosFragment extends Fragment {

    /**
     * Static so that smoothScrollToTop can reach the list without an instance. It holds the list
     * from whichever fragment created its view last.
     */
    private static RecyclerView recyclerView;
    private UserPrefs userPrefs;
    private NativeAdLoader nativeAdLoader;

    private MomentAdapter adapter;
    private final ArrayList<Moment> moments = new ArrayList<>();

    private ProgressBar progressBar;
    private LottieAnimationView emptyAnimation;
    private LinearLayout emptyContainer;

    private String hashtag = "";

    /**
     * postsLoaded becomes true only after a first page parses, and it gates loadMorePhotos.
     * loading is set before each request and cleared in both callbacks.
     */
    private boolean postsLoaded = false;
    private boolean loading = false;

    private HashtagPhotosListener listener;

    /**
     * The hosting activity must implement this. It receives the posted_count field of the first
     * page.
     */
    public interface HashtagPhotosListener {
        void setPostedCount(int postedCount);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here at attach time with
        // ClassCastException, not later inside a response callback.
        Activity a = (Activity) context;
        try {
            listener = (HashtagPhotosListener) a;
        } catch (ClassCastException e) {
            throw new ClassCastException("should implement HashtagPhotosListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search_photos, container, false);

        // Expects the arguments bundle that HashtagPagerAdapter sets. Without it, getArguments()
        // returns null and this line throws.
        hashtag = getArguments().getString("hashtag");
        userPrefs = new UserPrefs(getContext());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        emptyAnimation = rootView.findViewById(R.id.emptyHashtagAnimation);
        emptyContainer = rootView.findViewById(R.id.emptyContainer);

        adapter = new MomentAdapter(getContext(), moments, this::openPost);

        final StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // positions[0] is the last visible item of the first column. Loading starts within
                // two of the end: with 20 moments, position 18 triggers it, since 18 >= 20 - 2.
                int[] positions = gridLayoutManager.findLastVisibleItemPositions(null);
                int lastVisible = positions[0];

                int itemCount = HashtagPhotosFragment.this.moments.size();
                if (lastVisible >= itemCount - 2) {
                    loadMorePhotos();
                }
            }
        });

        loadPhotos();

        // Both success handlers call pollAd on this loader, so it has to be assigned before any
        // response is handled.
        nativeAdLoader = NativeAdLoader.create(getActivity(), 5, 102);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        // Clears the shared static reference only if it still points at this fragment's own list,
        // so a newer view from another instance is left in place.
        if (root != null && recyclerView == root.findViewById(R.id.recyclerView)) {
            recyclerView = null;
        }
        super.onDestroyView();
    }


    private void loadPhotos() {
        try {
            // Skips the call while a request is running or while the fragment is detached.
            if (!loading && getContext() != null) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);

                JsonRequestBuilder.create(getContext())
                        .setUrl("https://backend.example/app/apis/android/moments/get_hashtag_photos_script.php")
                        .addParam("hashtag", hashtag)
                        .setListener(new JsonRequestBuilder.ResponseListener() {
                            @SuppressLint("NotifyDataSetChanged")
                            @Override
                            public void onSuccess(Context context, String response) {
                                loading = false;
                                progressBar.setVisibility(View.GONE);
                                try {
                                    JSONObject jsonResponse = new JSONObject(response);

                                    JSONArray parentArray = jsonResponse.getJSONArray("moment_data");

                                    FeedJsonMapper mapper = new FeedJsonMapper(getContext());

                                    for (int i = 0; i < parentArray.length(); i++) {

                                        // Insert a native ad in the middle of the list
                                        if (i == parentArray.length()/2) {
                                            // The ad goes before the post at index length/2. With
                                            // 7 posts it lands after the third. With one post,
                                            // length/2 is 0, so it comes before that post. With no
                                            // posts the loop never runs and no ad is added. Only a
                                            // polled item of type 2 is used.
                                            NativeAdLoader.AdItem adItem = nativeAdLoader.pollAd();
                                            if (adItem != null && adItem.getType() == 2) {
                                                Moment adMoment = new Moment();
                                                adMoment.setFeedType(2002);
                                                adMoment.setUnifiedNativeAd(adItem.getNativeAd());
                                                moments.add(adMoment);
                                            }
                                        }

                                        JSONObject postObject = parentArray.getJSONObject(i);
                                        Moment moment = mapper.parseMoment(postObject);
                                        moments.add(moment);
                                    }

                                    if (!moments.isEmpty()) {
                                        emptyContainer.setVisibility(View.GONE);
                                        emptyAnimation.cancelAnimation();
                                    } else {
                                        emptyContainer.setVisibility(View.VISIBLE);
                                        emptyAnimation.playAnimation();
                                    }

                                    adapter.notifyDataSetChanged();
                                    // postsLoaded is set before posted_count is read. A response
                                    // without that key still unlocks paging, but it skips the
                                    // listener and lands in the catch below.
                                    postsLoaded = true;
                                    listener.setPostedCount(jsonResponse.getInt("posted_count"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A malformed first page shows the empty state only when
                                    // nothing has been listed yet.
                                    if (moments.isEmpty()) {
                                        emptyContainer.setVisibility(View.VISIBLE);
                                        emptyAnimation.playAnimation();
                                    }
                                }
                            }

                            @Override
                            public void onError(Context context, VolleyError error) {
                                // A failure leaves postsLoaded false, so loadMorePhotos stays
                                // blocked.
                                loading = false;
                                progressBar.setVisibility(View.GONE);
                            }
                        })
                        .send();
            }
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
    }

    private void openPost(int position) {
        // Rows with a null post id do nothing when tapped. Nothing starts once the fragment is
        // detached from its activity.
        if (moments.get(position).getPostId() != null) {
            if (getActivity() == null) return;
            startActivity(PostDetailActivity.createIntentForPostId(getContext(), moments.get(position).getPostId()));
        }
    }

    private void loadMorePhotos() {
        try {
            if (!loading && getContext() != null) {
                // No paging happens before the first page has parsed, so the cursor below is built
                // from real results.
                if (!postsLoaded) return;
                loading = true;

                JsonRequestBuilder.create(getContext())
                        .setUrl("https://backend.example/app/apis/android/moments/get_hashtag_photos_script_extension.php")
                        .addParam("hashtag", hashtag)
                        .addParam("lowest_post_id", getLowestPostId())
                        .setListener(new JsonRequestBuilder.ResponseListener() {
                            @Override
                            public void onSuccess(Context context, String response) {
                                loading = false;
                                try {
                                    JSONObject jsonResponse = new JSONObject(response);

                                    JSONArray parentArray = jsonResponse.getJSONArray("moment_data");
                                    FeedJsonMapper mapper = new FeedJsonMapper(getContext());
                                    int oldPosition = moments.size();

                                    for (int i = 0; i < parentArray.length(); i++) {

                                        // Insert native ads at the start and in the middle of the page
                                        if (i == 0 || i == parentArray.length()/2) {
                                            // With 6 posts, ads are tried before index 0 and
                                            // before index 3. With one post, both conditions hit
                                            // at i == 0, so only one ad is polled. Each try needs
                                            // a non-null item of type 2.
                                            NativeAdLoader.AdItem adItem = nativeAdLoader.pollAd();
                                            if (adItem != null && adItem.getType() == 2) {
                                                Moment adMoment = new Moment();
                                                adMoment.setFeedType(2002);
                                                adMoment.setUnifiedNativeAd(adItem.getNativeAd());
                                                moments.add(adMoment);
                                            }
                                        }

                                        JSONObject postObject = parentArray.getJSONObject(i);
                                        Moment moment = mapper.parseMoment(postObject);

                                        // Posts already listed are skipped by id, so a page that
                                        // overlaps the previous one adds only new rows. Ads added
                                        // above are kept either way.
                                        if (!containsPost(moment.getPostId())) {
                                            moments.add(moment);
                                        }

                                    }

                                    // The range runs from the size before this page to the new
                                    // size, covering ads and kept posts. A page that adds nothing
                                    // reports a count of zero.
                                    adapter.notifyItemRangeInserted(oldPosition, moments.size() - oldPosition);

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
            }
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the smallest post id as text, parsing each non-null id as an int, with 0 marking
     * none seen yet. Ids 40, 35 and 52 give "35", and a list with no ids gives "0". A non-numeric
     * id throws NumberFormatException.
     */
    private String getLowestPostId() {
        int lowestPostId = 0;
        for (int i = 0; i < moments.size(); i++) {
            if (moments.get(i).getPostId() != null) {
                if (lowestPostId == 0) {
                    lowestPostId = Integer.parseInt(moments.get(i).getPostId());
                } else if (Integer.parseInt(moments.get(i).getPostId()) < lowestPostId) {
                    lowestPostId = Integer.parseInt(moments.get(i).getPostId());
                }
            }
        }

        return String.valueOf(lowestPostId);
    }


    /**
     * Scans the whole list and ignores rows whose id is null. A null postId argument never
     * matches, so posts without an id are always added.
     */
    private boolean containsPost(String postId) {
        boolean containsPost = false;
        for (int i = 0; i < moments.size(); i++) {
            if (moments.get(i).getPostId() != null) {
                if (moments.get(i).getPostId().equals(postId)) containsPost = true;
            }
        }

        return containsPost;
    }


    /**
     * Acts on the most recently created list. It does nothing once that list is cleared, or when
     * the adapter holds two items or fewer.
     */
    public static void smoothScrollToTop() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() != null) {
                if (recyclerView.getAdapter().getItemCount() > 2) {
                    if (recyclerView.getLayoutManager() != null)
                        recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
                }
            }
        }
    }



}
