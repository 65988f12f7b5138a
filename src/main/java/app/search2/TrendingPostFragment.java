/*
 * Shows trending posts in a two-column staggered grid, with pull-to-refresh, paging on scroll and
 * a scroll-to-top button, and mixes native ads from a NativeAdLoader into fetched pages. loadPosts
 * fetches the first page and clears the list first when a refresh forces it. loadMore appends
 * later pages and skips known post ids. Both share the loading flag, and loadMore waits for
 * loaded, which only a fully parsed first page sets. Ad entries are Moments with feed type 2002,
 * which MomentAdapter draws with its ad layout.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.ads.NativeAdLoader;
import app.util.FeedJsonMapper;
import app.util.JsonRequestBuilder;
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
import org.json.JSONObject;

public class TrendingPostFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private PullRefreshLayout refreshLayout;
    /**
     * Created at the end of onCreateView and polled by both response handlers for ads to insert.
     */
    private NativeAdLoader adManager;

    private FloatingActionButton scrollToTopButton;

    private final ArrayList<Moment> moments = new ArrayList<>();
    private MomentAdapter adapter;
    /**
     * True once a first page has parsed completely; loadMore does nothing until then.
     */
    private boolean loaded = false;
    /**
     * Set when either request starts and cleared in its handlers, so at most one request is in
     * flight.
     */
    private boolean loading = false;

    private TextView noResultText;

    /**
     * forceRefresh is true from the pull-to-refresh listener and false for the first load from
     * onCreateView.
     */
    private void loadPosts(boolean forceRefresh){
       try {
           if (!loading){
               if (getContext() == null)
                   return;

               // A refresh clears the list at once and hides the progress bar, since the pull
               // spinner shows progress. Both paths set loading.
               loading = true;
               if (forceRefresh) {
                   progressBar.setVisibility(View.GONE);
                   moments.clear();
                   adapter.notifyDataSetChanged();
               } else {
                   progressBar.setVisibility(View.VISIBLE);
               }

               JsonRequestBuilder.create(getContext())
                       .setUrl("https://api.app-backend.example/backend/apis/android/search/trending_post_init.php")
                       .setListener(new JsonRequestBuilder.ResponseListener() {
                           @SuppressLint("NotifyDataSetChanged")
                           @Override
                           public void onSuccess(Context context, String response) {
                               // The spinner, flag and progress bar are reset before parsing, so a
                               // failed parse still leaves the screen idle.
                               refreshLayout.setRefreshing(false);
                               loading = false;
                               progressBar.setVisibility(View.GONE);

                               try {
                                   JSONObject jsonObject = new JSONObject(response);
                                   JSONArray momentsArray = jsonObject.getJSONArray("moment_data");
                                   FeedJsonMapper feedJsonMapper = new FeedJsonMapper(getContext());
                                   for (int i = 0; i < momentsArray.length(); i++) {
                                       // an ad is placed in the middle of the loaded page
                                       if (i == momentsArray.length()/2){
                                           // pollAd may return null, and only items of type 2
                                           // become entries. A page of 10 gets the ad between the
                                           // fifth and sixth posts, a page of 1 gets it before the
                                           // only post, and an empty page gets none.
                                           NativeAdLoader.AdItem adItem = adManager.pollAd();
                                           if (adItem != null) {
                                               if (adItem.getType() == 2){
                                                   // The ad entry sets only the feed type and the
                                                   // native ad, which is all MomentAdapter reads for
                                                   // feed type 2002.
                                                   Moment adMoment = new Moment();
                                                   adMoment.setFeedType(2002);
                                                   adMoment.setUnifiedNativeAd(adItem.getNativeAd());
                                                   moments.add(adMoment);
                                               }
                                           }
                                       }

                                       JSONObject object = momentsArray.getJSONObject(i);
                                       Moment moment = feedJsonMapper.parseMoment(object);
                                       moments.add(moment);
                                   }
                                   adapter.notifyDataSetChanged();
                                   loaded = true;
                               } catch (Exception e) {
                                   e.printStackTrace();
                                   adapter.notifyDataSetChanged();
                               }
                           }

                           @Override
                           public void onError(Context context, VolleyError error) {
                               loading = false;
                               progressBar.setVisibility(View.GONE);
                               refreshLayout.setRefreshing(false);
                           }
                       }).send();
           } else if (forceRefresh) {
               // A pull while a request is running sends nothing and only stops the spinner. The
               // list is not cleared, and the running request's reply is added to it.
               refreshLayout.setRefreshing(false);
           }
       } catch (OutOfMemoryError error){
           error.printStackTrace();
       }
    }

    private void onScrollToTopClick(View v) {
        recyclerView.smoothScrollToPosition(0);
    }

    private void onRefresh(){
        loadPosts(true);
    }

    /**
     * Appends the next page after the first has loaded, with up to two ads per page, one before
     * the first post and one before the post at index length/2. For a page of 10 that is before
     * items 0 and 5. For a page of 1 both checks meet at index 0, so only one ad is polled.
     */
    private void loadMore(){
       try {
           if (!loading){
               if (getContext() == null || !loaded)
                   return;
               loading = true;
               JsonRequestBuilder.create(getContext())
                       .setUrl("https://api.app-backend.example/backend/apis/android/search/trending_post_extension.php")
                       .setListener(new JsonRequestBuilder.ResponseListener() {
                           @Override
                           public void onSuccess(Context context, String response) {
                               loading = false;
                               try {
                                   JSONObject jsonObject = new JSONObject(response);
                                   JSONArray momentsArray = jsonObject.getJSONArray("moment_data");
                                   FeedJsonMapper feedJsonMapper = new FeedJsonMapper(getContext());
                                   int beforeSize = moments.size();
                                   for (int i = 0; i < momentsArray.length(); i++) {

                                       if (i == 0 || i == momentsArray.length()/2){
                                           NativeAdLoader.AdItem adItem = adManager.pollAd();
                                           if (adItem != null) {
                                               if (adItem.getType() == 2){
                                                   Moment adMoment = new Moment();
                                                   adMoment.setFeedType(2002);
                                                   adMoment.setUnifiedNativeAd(adItem.getNativeAd());
                                                   moments.add(adMoment);
                                               }
                                           }
                                       }

                                       JSONObject object = momentsArray.getJSONObject(i);
                                       Moment moment = feedJsonMapper.parseMoment(object);
                                       // Posts already in the list are skipped; ads are added
                                       // before this check and are not deduplicated.
                                       if (!containsPost(moment.getPostId())){
                                           moments.add(moment);
                                       }
                                   }
                                   // The inserted count is the growth of the list, ads included.
                                   // With 30 entries before and a page of 10 that has two ads and
                                   // one repeat, 11 rows are reported from position 30.
                                   adapter.notifyItemRangeInserted(beforeSize, moments.size() - beforeSize);
                               } catch (Exception e) {
                                   e.printStackTrace();
                               }
                           }

                           @Override
                           public void onError(Context context, VolleyError error) {
                               // Only the flag is cleared, so the next scroll near the end tries
                               // again.
                               loading = false;
                           }
                       }).send();
           }
       } catch (OutOfMemoryError error){
           error.printStackTrace();
       }
    }

    /**
     * Entries with a null post id are skipped when comparing, so they never count as matches.
     */
    private boolean containsPost(String postId){
        for (int i = 0; i < moments.size(); i++){
            if (moments.get(i).getPostId() != null){
                if (moments.get(i).getPostId().equals(postId)){
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Does nothing until onCreateView has set the RecyclerView; otherwise it jumps to the top
     * without animation.
     */
    public void scrollToTop(){
        if (recyclerView != null){
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_search_photos, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        progressBar = rootView.findViewById(R.id.progressBar);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        scrollToTopButton = rootView.findViewById(R.id.floatingActionButton);
        noResultText = rootView.findViewById(R.id.noResultText);

        adapter = new MomentAdapter(getContext(), moments, new MomentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    // Taps on entries without a post id do nothing.
                    if (moments.get(position).getPostId() != null){
                        if (getActivity() != null){
                            // Type 102 posts open PostDetailActivity by post id. All others open
                            // SearchPhotoExpandActivity with the whole moment and with the
                            // transition animation turned off.
                            if (moments.get(position).getPostType() == 102){
                                startActivity(PostDetailActivity.createIntentForPostId(getActivity(), moments.get(position).getPostId()));
                            } else {
                                startActivity(SearchPhotoExpandActivity.createIntent(
                                        getContext(),
                                        moments.get(position)
                                ));
                                getActivity().overridePendingTransition(0, 0);
                            }
                        }
                    }
                } catch (Exception e){
                    // Any exception while opening a screen is printed and the tap is ignored.
                    e.printStackTrace();
                }
            }
        });

        // Two vertical columns; the scroll checks below read only the first column's positions.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Uses the first span's last visible position, so with 20 entries loadMore fires
                // once that column reaches index 18. Before any data it reports -1, which passes,
                // but loadMore returns while loaded is false.
                if (layoutManager.findLastVisibleItemPositions(null)[0] >= moments.size() - 2){
                    loadMore();
                }

                // The button appears once the first column's first visible index is 2 or more.
                if (layoutManager.findFirstVisibleItemPositions(null)[0] >= 2) {
                    scrollToTopButton.show();
                } else {
                    scrollToTopButton.hide();
                }
            }
        });

        scrollToTopButton.setOnClickListener(this::onScrollToTopClick);

        // Starts the first load; adManager is read only inside the response handlers.
        loadPosts(false);

        refreshLayout.setRefreshDrawable(new SpinnerDrawable(getContext(), refreshLayout));
        refreshLayout.setOnRefreshListener(this::onRefresh);

        adManager = NativeAdLoader.create(getActivity(), 5, 102);

        return rootView;
    }
}
