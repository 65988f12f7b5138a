/*
 * Shows one news category as a vertical list that loads itself in pages. When the view is created,
 * the first page is fetched only if nothing is loaded yet. Scrolling near the end requests older
 * items, using the smallest loaded id as the cursor. The loading flag stops requests from
 * overlapping, and reachedEnd stops paging for good once a page comes back empty or a request
 * fails to parse. newsItems is handed to the adapter and then changed in place, and each change is
 * followed by a matching notify call.
 */
package com.daltetec.sestyc.Activities.News;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DateFormatter;
import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsCategoryFragment extends Fragment {
    // Initial Data
    private final ArrayList<NewsObject> newsItems = new ArrayList<>();
    /**
     * Replaced by the "category" argument in onCreateView, and sent as the category parameter of
     * both requests.
     */
    private String category = "TRENDING";

    // Data
    private boolean reachedEnd;
    /**
     * Set while a page request is out, so scroll events during it don't send a second one.
     */
    private boolean loading = false;

    // Adapter
    private NewsAdapter2 newsAdapter;

    // Util
    private DateFormatter timeFormatter;

    // Fragment Events
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_news, container, false);

            // Util
            timeFormatter = new DateFormatter(getContext());

            // Category
            category = requireArguments().getString("category");

            // Recycler View
            RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
            // Taps on a row open the article through openNews.
            newsAdapter = new NewsAdapter2(getContext(), newsItems, this::openNews);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(newsAdapter);

            // Event Listener
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // Paging starts only after more than 10 items are loaded, once the last
                    // visible row is within 5 of the end. For example, with 20 items, reaching
                    // position 15 triggers it. A first page of 10 or fewer items never triggers
                    // paging.
                    if (!reachedEnd) {
                        if (!loading) {
                            if (newsItems.size() > 10) {
                                if (linearLayoutManager.findLastVisibleItemPosition() >= newsItems.size() - 5) {
                                    loadMoreNews();
                                }
                            }
                        }
                    }
                }
            });

            // newsItems is a field, so it outlives a recreated view, and already loaded items are
            // reused instead of fetched again.
            if (newsItems.isEmpty()) {
                loadInitialNews();
            }
            return rootView;
        } catch (Exception e) {
            // If inflation or reading the "category" argument fails, the base Fragment view is
            // returned instead.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    // Function
    private void loadMoreNews() {
        if (reachedEnd && loading) {
            return;
        }

        try {
            int lowestId = findLowestNewsId();
            // 0 means there is no item to page from, either because the list is empty or because
            // an id could not be parsed.
            if (lowestId == 0) {
                return;
            }

            // This is set just before sending, and both callbacks clear it.
            loading = true;

            JsonRequestBuilder.create(getContext())
                    .setUrl("https://api.example/news/categoryExtension")
                    .addParam("category", category)
                    .addParam("lowest_id", String.valueOf(lowestId))
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            loading = false;
                            try {
                                JSONObject json = new JSONObject(response);
                                JSONArray newsList = json.getJSONArray("news_list");

                                if (newsList.length() > 0) {
                                    int oldSize = newsItems.size();
                                    newsItems.addAll(NewsObject.fromJsonArray(newsList));
                                    // Only the new rows are announced. With 20 items and 10 new
                                    // ones, 10 rows are inserted starting at position 20.
                                    int extendedSize = newsItems.size() - oldSize;
                                    newsAdapter.notifyItemRangeInserted(oldSize, extendedSize);

                                } else {
                                    // An empty page means there are no older items, so paging
                                    // stops.
                                    reachedEnd = true;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                reachedEnd = true;
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            // A network error only clears the flag, so a later scroll retries the
                            // same cursor.
                            loading = false;
                        }
                    }).send();
        } catch (Exception e) {
            e.printStackTrace();
            // If the request can't be built, paging stops.
            reachedEnd = true;
            loading = false;
        }
    }

    /**
     * Returns the smallest numeric id, using 0 as "none yet". For ids "12", "7", "9": it takes 12,
     * then 7 because 7 < 12, and keeps 7 because 9 is not smaller. An empty list gives 0.
     */
    private int findLowestNewsId() {
        try {
            int id = 0;
            for (int i = 0; i < newsItems.size(); i++) {
                if (id == 0) {
                    id = Integer.parseInt(newsItems.get(i).getId());

                } else if (Integer.parseInt(newsItems.get(i).getId()) < id) {
                    id = Integer.parseInt(newsItems.get(i).getId());
                }
            }

            return id;
        } catch (Exception e) {
            // A single non-numeric id makes the whole result 0, so loadMoreNews sends nothing.
            return 0;
        }
    }

    private void loadInitialNews() {
        try {
            JsonRequestBuilder.create(getContext())
                    .setUrl("https://api.example/news/categoryInit")
                    .addParam("category", category)
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @SuppressLint("NotifyDataSetChanged")
                        @Override
                        public void onSuccess(Context context, String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                JSONArray newsList = json.getJSONArray("news_list");

                                // The list is cleared first, so the first page replaces any
                                // earlier contents rather than adding to them.
                                newsItems.clear();
                                newsItems.addAll(NewsObject.fromJsonArray(newsList));
                                newsAdapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                e.printStackTrace();
                                reachedEnd = true;
                            }

                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            // Because a failed first load also sets reachedEnd, this fragment
                            // instance never pages after it.
                            reachedEnd = true;
                        }
                    }).send();
        } catch (Exception e) {
            e.printStackTrace();
            reachedEnd = true;
        }
    }

    private void openNews(NewsObject object) {
        try {
            startActivity(NewsIntents.newSiteIntent(
                    getContext(),
                    object.getUrl(),
                    object.getSourceName(),
                    object.getImageUrl(),
                    object.getTitle(),
                    object.getContent(),
                    object.getSourceName() + "  •  " + timeFormatter.formatElapsedTime(object.getTimeStamp(), object.getCurrentTime())));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
