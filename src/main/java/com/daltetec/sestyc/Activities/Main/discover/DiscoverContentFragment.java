package com.daltetec.sestyc.Activities.Main.discover;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.search2.MomentAdapter;
import app.util.FeedJsonMapper;
import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.DiscoverContentPageItem;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the discover screen: the posts its URL answers ("moment_data") as a grid of tiles.
 * A tap opens the post (expand type 1) or the whole page as a list (expand type 2) through the
 * host's DiscoverContentCallbacks. Scrolling back to the top re-expands the host's header.
 */
public class DiscoverContentFragment extends Fragment {

    private static final String ARG_PAGE = "page";

    private DiscoverContentPageItem page;
    private DiscoverContentCallbacks callbacks;
    private final ArrayList<Moment> moments = new ArrayList<>();
    private MomentAdapter adapter;
    private ProgressBar progressBar;

    public DiscoverContentFragment() {
    }

    public static DiscoverContentFragment newInstance(DiscoverContentPageItem page) {
        DiscoverContentFragment fragment = new DiscoverContentFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be the discover screen.
        callbacks = (DiscoverContentCallbacks) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.discover_content_fragment, container, false);
        page = getArguments() != null ? (DiscoverContentPageItem) getArguments().getSerializable(ARG_PAGE) : null;

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        progressBar = rootView.findViewById(R.id.progressBar);

        adapter = new MomentAdapter(getContext(), moments, this::onMomentClick);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (!recyclerView.canScrollVertically(-1)) callbacks.expandAppBar();
            }
        });

        loadContent();
        return rootView;
    }

    private void loadContent() {
        if (page == null || getContext() == null) return;
        progressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(getContext())
                .setUrl(page.getPageUrl() + page.getPageUrlExtension())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONArray data = new JSONObject(response).getJSONArray("moment_data");
                            FeedJsonMapper mapper = new FeedJsonMapper(context);
                            moments.clear();
                            for (int i = 0; i < data.length(); i++) {
                                moments.add(mapper.parseMoment(data.getJSONObject(i)));
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                    }
                })
                .send();
    }

    private void onMomentClick(int position) {
        if (position < 0 || position >= moments.size()) return;
        if (page.getExpandType() == 2) {
            callbacks.openTrendingExpand(new ArrayList<>(moments));
        } else {
            callbacks.openMomentExpand(moments.get(position));
        }
    }
}
