/*
 * Lists one owner's NFTs in a two-column staggered grid, with pull-to-refresh and paging while the
 * user scrolls. onCreateView reads the endpoints, owner id and empty-state texts from the
 * arguments, wires the grid and refresh control, and starts the first load. loadNfts replaces the
 * whole list from url. loadMoreNfts appends the next page from extensionUrl, keyed by the id of
 * the last loaded NFT. The adapter holds the same nfts list, so each change is followed by an
 * adapter notification. shouldLoadMore gates paging, and loading marks a refresh in progress.
 */
package app.nft;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.CustomWidgets.CustomPullRefresh.PullRefreshLayout;
import com.daltetec.sestyc.Objects.Nft;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.intents.NftIntents;
import app.nft.ui.NftGridAdapter;
import app.widgets.SpinnerDrawable;

public class NftProfileFragment extends Fragment {

    private String url, extensionUrl, ownerId;
    private ProgressBar progressBar;
    /**
     * Changed in place and never reassigned, because the adapter works on this same instance.
     */
    private final ArrayList<Nft> nfts = new ArrayList<>();
    private NftGridAdapter adapter;
    /**
     * Follows the server's should_load_more flag. While it is false, the scroll listener asks for
     * no further pages.
     */
    private boolean shouldLoadMore = true;
    private LinearLayout blankMessageContainer;
    private PullRefreshLayout refreshLayout;
    /**
     * True only while a pull-to-refresh request is pending. onSuccess and onError both reset it.
     */
    private boolean loading = false;



    private void loadNfts() {
        if (!loading) {
            // only show the progress bar when this is not a pull-to-refresh
            progressBar.setVisibility(View.VISIBLE);
        }
        if (getContext() == null) {
            return;
        }

        // Sends owner_id to url. The reply must carry should_load_more and a data array of NFT
        // objects.
        JsonRequestBuilder.create(getContext())
                .setUrl(url)
                .addParam("owner_id", ownerId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        loading = false;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The list is emptied only after the reply parses as JSON, so a reply
                            // that is not JSON leaves the old items. Every successful full load
                            // replaces all items, which is how refresh works.
                            nfts.clear();
                            // Only the value 1 keeps paging on. Any other number stops it until a
                            // later full load sets it again.
                            shouldLoadMore = jsonObject.getInt("should_load_more") == 1;
                            JSONArray array = jsonObject.getJSONArray("data");

                            for (int i = 0; i < array.length(); i++) {
                                nfts.add(new Nft(getContext(), array.getJSONObject(i)));
                            }

                            // The empty-state title and message appear only when the data array is
                            // empty.
                            blankMessageContainer.setVisibility(nfts.size() == 0 ? View.VISIBLE : View.GONE);
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            // The adapter is still notified because the list may already be
                            // cleared or partly refilled when parsing fails.
                            adapter.notifyDataSetChanged();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        loading = false;
                    }
                }).send();
    }

    private void openNft(Nft nft) {
        startActivity(NftIntents.createDetailIntent(getContext(), nft));
    }

    /**
     * Marks the load as a refresh so loadNfts leaves the progress bar hidden while the pull
     * spinner runs.
     */
    private void refreshNfts() {
        loading = true;
        loadNfts();
    }

    private void loadMoreNfts() {
        progressBar.setVisibility(View.VISIBLE);

        if (getContext() == null) {
            return;
        }

        // Paging pauses until this request answers, so scroll callbacks do not repeat it.
        shouldLoadMore = false;
        JsonRequestBuilder.create(getContext())
                .setUrl(extensionUrl)
                .addParam("owner_id", ownerId)
                .addParam("last_loaded_id", nfts.get(nfts.size() - 1).getNftId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // If parsing fails before this line, shouldLoadMore stays false and
                            // paging stays paused.
                            shouldLoadMore = jsonObject.getInt("should_load_more") == 1;
                            JSONArray array = jsonObject.getJSONArray("data");

                            // New items go after the current end. For example, with 20 loaded and
                            // 10 returned, this notifies notifyItemRangeInserted(20, 10), which is
                            // positions 20–29.
                            int lastIndex = nfts.size();
                            for (int i = 0; i < array.length(); i++) {
                                nfts.add(new Nft(getContext(), array.getJSONObject(i)));
                            }

                            adapter.notifyItemRangeInserted(lastIndex, nfts.size() - lastIndex);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        // Turns paging back on so that the next scroll near the end retries the
                        // same page.
                        shouldLoadMore = true;
                    }
                }).send();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.nft_profile_fragment, container, false);

        // Without arguments, the bare layout is returned and nothing is wired or loaded.
        if (getArguments() == null) {
            return view;
        }

        url = getArguments().getString("URL");
        extensionUrl = getArguments().getString("EXTENSION_URL");
        ownerId = getArguments().getString("OWNER_ID");
        String blankTitle = getArguments().getString("BLANK_TITLE");
        String blankMessage = getArguments().getString("BLANK_MESSAGE");

        blankMessageContainer = view.findViewById(R.id.blankMessageContainer);
        TextView blankTitleView = view.findViewById(R.id.blankTitle);
        TextView blankMessageView = view.findViewById(R.id.blankMessage);
        blankTitleView.setText(blankTitle);
        blankMessageView.setText(blankMessage);

        progressBar = view.findViewById(R.id.progressBar);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the shared nfts list and openNft as its tap callback, which starts the
        // detail screen for the tapped NFT.
        recyclerView.setAdapter(adapter = new NftGridAdapter(getContext(), nfts, this::openNft));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (shouldLoadMore) {
                    // Checks only the last visible position of the first span.
                    int lastVisibleItem = layoutManager.findLastVisibleItemPositions(null)[0];

                    // Fires when that position is within the last two items. For example, with 20
                    // NFTs, position 18 or 19 triggers it. loadMoreNfts clears shouldLoadMore
                    // first, so later scroll events wait for its answer.
                    if (lastVisibleItem >= nfts.size() - 2) {
                        loadMoreNfts();
                    }
                }
            }
        });


        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshDrawable(new SpinnerDrawable(getContext(), refreshLayout));
        refreshLayout.setOnRefreshListener(this::refreshNfts);
        // The first load runs with loading false, so the central progress bar is shown.
        loadNfts();



        return view;
    }
}
