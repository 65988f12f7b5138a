/*
 * Shows a vertical list of moments from the status search endpoints, with pull-to-refresh, paging
 * on scroll and a scroll-to-top button. loadMoments fetches the first page, and loadMore appends
 * later pages while skipping posts already present. Both share the loading flag, so only one
 * request runs at a time, and loadMore waits for dataLoaded, which the first page sets. Tapping a
 * moment opens the post options dialog, whose actions go to a new MomentActionHandler tied to this
 * fragment.
 */
package app.search2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.PostOptionsDialog;
import app.util.FeedJsonMapper;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;
import app.widgets.SpinnerDrawable;
import feed.MomentAdapter;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.CustomWidgets.CustomPullRefresh.PullRefreshLayout;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusSearchFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private PullRefreshLayout refreshLayout;
    private TextView noResultText;

    private FloatingActionButton scrollToTopButton;

    private UserPrefs userPrefs;

    /**
     * The adapter holds this same list, so every add or clear must be followed by a notify call on
     * the adapter.
     */
    private final ArrayList<Moment> moments = new ArrayList<>();
    private MomentAdapter adapter;
    /**
     * Set only after a first page parses fully, and cleared by reload; loadMore does nothing while
     * it is false.
     */
    private boolean dataLoaded = false;
    /**
     * Guards against overlapping requests: it is set when a request is sent and cleared in both
     * its success and error handlers.
     */
    private boolean loading = false;
    /**
     * Set by reload so that the next loadMoments treats the load as a pull refresh; loadMoments
     * clears it on either branch.
     */
    private boolean refreshing = false;

    MomentAdapter.MomentActionListener onMomentClick = item -> showMoment(item);

    /**
     * Fetches the first page and appends each parsed moment in server order, with no duplicate
     * check. It relies on reload to have emptied the list beforehand.
     */
    private void loadMoments(){
       try {
           if (!loading){
               if (getContext() == null)
                   return;

               // A refresh hides the progress bar because the pull spinner already shows activity.
               // Both paths set loading.
               if (refreshing) {
                   refreshing = false;
                   progressBar.setVisibility(View.GONE);
               } else {
                   progressBar.setVisibility(View.VISIBLE);
               }
               loading = true;

               JsonRequestBuilder.create(getContext())
                       .setUrl("https://api.app-backend.example/backend/apis/android/search/status_init.php")
                       .setListener(new JsonRequestBuilder.ResponseListener() {
                           @Override
                           public void onSuccess(Context context, String response) {
                               // The spinner, flag and progress bar are reset before parsing, so a
                               // malformed reply still leaves the screen idle and ready to retry.
                               refreshLayout.setRefreshing(false);
                               loading = false;
                               progressBar.setVisibility(View.GONE);

                               try {
                                   JSONObject jsonObject = new JSONObject(response);
                                   JSONArray momentsArray = jsonObject.getJSONArray("moment_data");
                                   FeedJsonMapper feedJsonMapper = new FeedJsonMapper(getContext());
                                   for (int i = 0; i < momentsArray.length(); i++) {
                                       JSONObject object = momentsArray.getJSONObject(i);
                                       Moment moment = feedJsonMapper.parseMoment(object);
                                       moments.add(moment);
                                   }
                                   adapter.notifyDataSetChanged();
                                   // Reached only when every item parsed. A JSONException above
                                   // leaves dataLoaded false, so paging stays off until a later
                                   // load succeeds.
                                   dataLoaded = true;
                               } catch (JSONException e) {
                                   e.printStackTrace();
                               }
                           }

                           @Override
                           public void onError(Context context, VolleyError error) {
                               loading = false;
                               progressBar.setVisibility(View.GONE);
                               refreshLayout.setRefreshing(false);
                           }
                       }).send();
           } else if (refreshing) {
               // A refresh pulled while a request is in flight sends nothing new. It only stops
               // the pull spinner and clears the flag, and the running request's reply then fills
               // the list that reload has just emptied.
               refreshing = false;
               refreshLayout.setRefreshing(false);
           }
       } catch (OutOfMemoryError error){
           error.printStackTrace();
       }
    }

    private void showMoment(Moment item) {

        if (getContext() == null){
            return;
        }

        // The owner options are turned on when the item's user id equals the user id stored in
        // UserPrefs.
        PostOptionsDialog.newInstance(getContext(), item.getPostId())
            .setShowOwnOptions(item.getUserId().equals(userPrefs.getUserId()))
            .setTargetUserId(item.getUserId())
            .setUsername(item.getDisplayName())
            .setCaption(item.getDisplayPicture())
            .setMediaInfo(item.getPostPicture())
            .setActionListener(new MomentActionHandler(StatusSearchFragment.this))
            .showDialog(getParentFragmentManager());
    }

    private void onScrollToTopClick(View v) {
        recyclerView.smoothScrollToPosition(0);
    }

    private void onRefresh(){
        reload();
    }

    /**
     * Appends the next page only when no request is running and a first page has loaded, and skips
     * posts whose id is already in the list. For example, with 20 items and a reply of 10 where 2
     * repeat, 8 are added and the adapter is told of 8 inserts at position 20.
     */
    private void loadMore(){
       try {
           if (!loading){
               if (getContext() == null || !dataLoaded)
                   return;
               loading = true;
               JsonRequestBuilder.create(getContext())
                       .setUrl("https://api.app-backend.example/backend/apis/android/search/status_extension.php")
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
                                       JSONObject object = momentsArray.getJSONObject(i);
                                       Moment moment = feedJsonMapper.parseMoment(object);
                                       if (!containsPost(moment.getPostId())){
                                           moments.add(moment);
                                       }
                                   }
                                   // The count is zero when every post in the reply was a
                                   // duplicate.
                                   adapter.notifyItemRangeInserted(beforeSize, moments.size() - beforeSize);
                               } catch (JSONException e) {
                                   e.printStackTrace();
                               }
                           }

                           @Override
                           public void onError(Context context, VolleyError error) {
                               // On failure only the flag is cleared, so the next scroll near the
                               // end tries again.
                               loading = false;
                           }
                       }).send();
           }
       } catch (OutOfMemoryError error){
           error.printStackTrace();
       }
    }

    /**
     * A linear scan by post id that skips entries with a null id, so a null argument never
     * matches.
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
     * The list is cleared and the adapter notified before the new request, so old rows vanish at
     * once. loadMore cannot run until the new first page sets dataLoaded again.
     */
    private void reload(){
        moments.clear();
        adapter.notifyDataSetChanged();
        dataLoaded = false;
        refreshing = true;
        loadMoments();
    }



    /**
     * Jumps without animation, unlike the button's smooth scroll, and does nothing before the view
     * exists.
     */
    public void scrollToTop(){
        if (recyclerView == null)
            return;
        recyclerView.scrollToPosition(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_search_photos, container, false);

        userPrefs = new UserPrefs(getContext());
        recyclerView = rootView.findViewById(R.id.recyclerView);
        progressBar = rootView.findViewById(R.id.progressBar);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        noResultText = rootView.findViewById(R.id.noResultText);
        scrollToTopButton = rootView.findViewById(R.id.floatingActionButton);

        adapter = new MomentAdapter(getContext(), moments, onMomentClick);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // More is loaded once the last visible row is within two of the end; with 20 items
                // this fires at position 18. With an empty list the position is -1, which also
                // passes, but loadMore returns early while dataLoaded is false.
                if (layoutManager.findLastVisibleItemPosition() >= moments.size() - 2){
                    loadMore();
                }

                // The button shows once the first visible index is 2 or more.
                if (layoutManager.findFirstVisibleItemPosition() >= 2) {
                    scrollToTopButton.show();
                } else {
                    scrollToTopButton.hide();
                }
            }
        });

        scrollToTopButton.setOnClickListener(this::onScrollToTopClick);

        // The first-page request starts only after the progress bar and adapter above are set,
        // because loadMoments and its handlers use both.
        loadMoments();

        refreshLayout.setRefreshDrawable(new SpinnerDrawable(getContext(), refreshLayout));
        refreshLayout.setOnRefreshListener(this::onRefresh);


        return rootView;
    }

}
