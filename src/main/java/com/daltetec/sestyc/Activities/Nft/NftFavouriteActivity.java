/*
 * Shows the user's favourite NFTs in a two-column staggered grid, filled from the server in pages.
 * onCreate wires the views, the adapter over the shared nfts list, infinite scroll and
 * pull-to-refresh, then calls init for the first page. init replaces the whole list, while
 * loadMoreFavourites appends to it. Both read the server's should_load_more flag, which stops
 * further scroll-triggered loads once it is 0. Tapping a tile opens that NFT's detail screen.
 */
package com.daltetec.sestyc.Activities.Nft;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.intents.NftIntents;
import app.nft.ui.NftGridAdapter;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.widgets.SpinnerDrawable;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.CustomWidgets.CustomPullRefresh.PullRefreshLayout;
import com.daltetec.sestyc.Objects.Nft;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NftFavouriteActivity extends androidx.appcompat.app.AppCompatActivity {
    private LinearLayout blankMessageContainer;
    private NftGridAdapter adapter;
    private final ArrayList<Nft> nfts = new ArrayList<>();
    private ImageView backButton;
    private PullRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    /**
     * Last should_load_more value from the server; once false, scrolling sends no more page
     * requests until a refresh sets it again.
     */
    private boolean shouldLoadMore = true;
    /**
     * True only while a pull-to-refresh reload is pending; init reads it to leave the centre
     * progress bar hidden, since the pull spinner already shows progress.
     */
    private boolean isLoading = false;
    /**
     * True while a loadMoreFavourites request is pending, so scrolling does not send another.
     */
    private boolean isLoadingMore = false;

    /**
     * Loads the first page and replaces the list with it. The list is cleared only inside
     * onSuccess, so on an error or bad JSON the old items stay on screen.
     */
    private void init() {
        if (!isLoading) progressBar.setVisibility(View.VISIBLE);

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://social-app.example/backend/apis/android/nft/get_favourite_nft_list.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        isLoading = false;

                        try {
                            JSONObject responseObj = new JSONObject(response);
                            nfts.clear();

                            // Any value other than 1 counts as no more pages.
                            shouldLoadMore = responseObj.getInt("should_load_more") == 1;

                            JSONArray jsonArray = responseObj.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject nftObj = jsonArray.getJSONObject(i);
                                nfts.add(new Nft(getApplicationContext(), nftObj));
                            }

                            // An empty first page shows the blank message, and any items hide it
                            // again.
                            blankMessageContainer.setVisibility(nfts.size() == 0 ? View.VISIBLE : View.GONE);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // Both spinners are stopped on failure too, otherwise the pull-refresh
                        // spinner would keep turning.
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        isLoading = false;
                    }
                }).send();
    }

    /**
     * Fetches the next page and appends it. isLoadingMore is set before the request so the scroll
     * listener, which fires on every scroll step, does not queue duplicate requests; it is cleared
     * on success and error alike.
     */
    private void loadMoreFavourites() {
        isLoadingMore = true;
        progressBar.setVisibility(View.VISIBLE);

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://social-app.example/backend/apis/android/nft/get_favourite_nft_list_extension.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        isLoadingMore = false;

                        try {
                            JSONObject responseObj = new JSONObject(response);
                            shouldLoadMore = responseObj.getInt("should_load_more") == 1;

                            JSONArray jsonArray = responseObj.getJSONArray("data");

                            // Items are appended after prevPos, so only the new range is
                            // announced: with 10 items and 6 arriving, positions 10 to 15 are
                            // inserted without rebinding the old tiles.
                            int prevPos = nfts.size();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject nftObj = jsonArray.getJSONObject(i);
                                nfts.add(new Nft(getApplicationContext(), nftObj));
                            }

                            adapter.notifyItemRangeInserted(prevPos, nfts.size() - prevPos);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        isLoadingMore = false;
                    }
                }).send();
    }

    /**
     * Marks the reload as user-triggered before init so the centre progress bar stays hidden.
     */
    private void onRefresh() {
        isLoading = true;
        init();
    }

    private void onBackClicked(View view) { onBackPressed(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nft_favourite);

        blankMessageContainer = findViewById(R.id.blankMessageContainer);
        progressBar = findViewById(R.id.progressBar);
        backButton = findViewById(R.id.actionBarBack);

        // init recycler
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NftGridAdapter(getApplicationContext(), true, nfts, new NftGridAdapter.OnNftClickListener() {
            @Override
            public void onNftClick(Nft nft) {
                startActivity(NftIntents.createDetailIntent(getApplicationContext(), nft));
            }
        });
        recyclerView.setAdapter(adapter);

        // load more when scroll down
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (shouldLoadMore && !isLoadingMore) {
                    // findLastVisibleItemPositions returns one last-visible position per column,
                    // and only the first column's value is compared. With 20 items, a position of
                    // 18 or more triggers the next page.
                    int[] firstItems = layoutManager.findLastVisibleItemPositions(null);
                    if (firstItems[0] >= nfts.size() - 2) {
                        loadMoreFavourites();
                    }
                }
            }
        });

        // back button
        backButton.setOnClickListener(this::onBackClicked);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshDrawable(new SpinnerDrawable(getApplicationContext(), refreshLayout));

        // Pull-to-refresh reruns init, which resets the list and the should_load_more flag.
        refreshLayout.setOnRefreshListener(this::onRefresh);

        init();
    }
}
