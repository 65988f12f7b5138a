/*
 * Shows one NFT home-page section as a two-column staggered grid and pages through it with signed
 * POST requests. onCreate reads the NftHomePage extra, builds the adapter over the shared nfts
 * list and calls init, which posts to the page detail URL; onFirstPageResponse then refills the
 * list. Scrolling near the end calls loadNextPage, which posts to the extension URL with the last
 * loaded item's id, and onNextPageResponse appends what comes back. hasMoreData and
 * isLoadingNextPage, both updated from the responses, decide whether the scroll listener may ask
 * for another page.
 */
package com.daltetec.sestyc.Activities.Nft;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.intents.NftIntents;
import app.nft.ui.NftGridAdapter;
import app.session.KeyGenerator;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.Nft;
import com.daltetec.sestyc.Objects.NftHomePage;
import com.daltetec.sestyc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class NftPageActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Backing list handed to NftGridAdapter; each change made to it here is followed by an adapter
     * notify call so the grid matches the list.
     */
    private final ArrayList<Nft> nfts = new ArrayList<>();
    private NftHomePage homePage;
    private NftGridAdapter adapter;
    private ProgressBar progressBar;
    private RequestQueue requestQueue;
    private UserPrefs session;
    /**
     * Taken from should_load_more in every response, where 1 means more pages exist; it starts
     * true so that a scroll before any reply may still ask for a page.
     */
    private boolean hasMoreData = true;
    /**
     * True while a next-page request is in flight, so scrolling does not send the same cursor twice.
     */
    private boolean isLoadingNextPage = false;

    /**
     * Requests the first page; the queue is created on first use and then shared with
     * loadNextPage.
     */
    private void init() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        StringRequest postStringRequest = new StringRequest(
                Request.Method.POST,
                homePage.getPageDetailUrl(),
                this::onFirstPageResponse,
                this::onFirstPageError
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getLoginKey());

                // The timestamp is taken when Volley asks for the body, and the signature is built
                // from that same timestamp plus the user name and id, so the two values are sent
                // as a matching pair.
                String timeStamp = KeyGenerator.currentTimestamp();
                String hash = KeyGenerator.buildHashKey(timeStamp, session.getUserName(), session.getUserId());
                params.put("user_id", session.getUserId());
                params.put("signature", hash);
                params.put("time_stamp", timeStamp);
                return params;
            }
        };
        // Timeout of 1000 * 60 * 60 * 24 = 86,400,000 ms (24 hours) with zero retries, so a slow
        // reply is waited for rather than sent again.
        postStringRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 60 * 60 * 24, 0, 1f));
        requestQueue.add(postStringRequest);
    }

    /**
     * Clears and then refills the list, so a repeated first-page reply never duplicates items; a
     * JSONException is only logged.
     */
    private void onFirstPageResponse(String response) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject object = new JSONObject(response);
            nfts.clear();
            hasMoreData = object.getInt("should_load_more") == 1;
            JSONArray array = object.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                nfts.add(new Nft(this, array.getJSONObject(i)));
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only hides the spinner; the list stays as it was and hasMoreData keeps its value.
     */
    private void onFirstPageError(VolleyError error) {
        progressBar.setVisibility(View.GONE);
    }

    private void onNextPageResponse(String response) {
        // Reset first so that a parse failure below still lets a later scroll send another
        // request.
        isLoadingNextPage = false;
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject object = new JSONObject(response);
            hasMoreData = object.getInt("should_load_more") == 1;
            JSONArray array = object.getJSONArray("data");
            // The old size marks where new items start: with 20 items and 10 new ones,
            // notifyItemRangeInserted(20, 10) updates only the appended cells.
            int oldPosition = nfts.size();
            for (int i = 0; i < array.length(); i++) {
                nfts.add(new Nft(this, array.getJSONObject(i)));
            }
            adapter.notifyItemRangeInserted(oldPosition, nfts.size() - oldPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onNextPageError(VolleyError error) {
        isLoadingNextPage = false;
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The flag is set before the request is queued, so the many onScrolled calls of one fling do
     * not send the same cursor again.
     */
    private void loadNextPage() {
        isLoadingNextPage = true;
        progressBar.setVisibility(View.VISIBLE);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        StringRequest postStringRequest = new StringRequest(
                Request.Method.POST,
                homePage.getPageDetailExtensionUrl(),
                this::onNextPageResponse,
                this::onNextPageError
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getLoginKey());

                String timeStamp = KeyGenerator.currentTimestamp();
                String hash = KeyGenerator.buildHashKey(timeStamp, session.getUserName(), session.getUserId());
                params.put("user_id", session.getUserId());
                params.put("signature", hash);
                params.put("time_stamp", timeStamp);

                // The cursor is the id of the last item in the list at the moment Volley builds
                // the body.
                params.put("last_loaded_id", nfts.get(nfts.size() -1).getNftId());
                return params;
            }
        };
        postStringRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 60 * 60 * 24, 0, 1f));
        requestQueue.add(postStringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nft_page);

        // Every request URL and the title come from this extra, and the code below uses it without
        // a null check.
        homePage = (NftHomePage) getIntent().getSerializableExtra("nft_home_page");

        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView actionBarTitle = findViewById(R.id.actionBarTitle);
        actionBarTitle.setText(homePage.getPageTitle());

        session = new UserPrefs(getApplicationContext());

        progressBar = findViewById(R.id.progressBar);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Two vertical columns; findLastVisibleItemPositions below returns one position per
        // column.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NftGridAdapter(this, nfts, new NftGridAdapter.OnNftClickListener() {
            @Override
            public void onNftClick(Nft nft) {
                startActivity(NftIntents.createDetailIntent(NftPageActivity.this, nft));
            }
        });
        recyclerView.setAdapter(adapter);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Uses the first column's last visible position. With 20 items the threshold is
                // 16, so the next page is requested once that column shows item 16 or later,
                // provided no request is running and the server reported more data.
                if (!isLoadingNextPage && hasMoreData && layoutManager.findLastVisibleItemPositions(null)[0] >= nfts.size() - 4) {
                    loadNextPage();
                }
            }
        });

        // init runs last, so progressBar, adapter and session are all set before any response
        // handler can use them.
        init();
    }
}
