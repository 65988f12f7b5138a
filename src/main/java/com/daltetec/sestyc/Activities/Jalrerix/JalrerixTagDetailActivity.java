/*
 * Shows the videos for one tag in a three-column grid, loaded in one request by tag id and
 * reloaded on pull-to-refresh. The tag comes from the intent. onCreate builds the views, binds
 * refresh to loadContent(true) and makes the first load with loadContent(false). Results fill the
 * contents list that the adapter was built over. Tapping a video opens a secondary screen with up
 * to five items from that point plus an extension URL for the tag.
 */
package com.daltetec.sestyc.Activities.Jalrerix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.launch.JalrerixIntents;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;
import app.widgets.SpinnerDrawable;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Jalrerix.Search.VideoAdapter;
import com.daltetec.sestyc.CustomWidgets.CustomPullRefresh.PullRefreshLayout;
import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.Objects.JalrerixTag;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JalrerixTagDetailActivity extends AppCompatActivity
{
    private VideoAdapter adapter;
    /**
     * Loads clear and refill this one list rather than replacing it, and then notify the adapter
     * built over it.
     */
    private final ArrayList<JalrerixContent> contents = new ArrayList<>();
    private JalrerixTag tag;

    private PullRefreshLayout refreshLayout;



    /**
     * Returns the items from startIndex through startIndex+size-1, cut at the end of the list,
     * with no filtering. With 10 items, startIndex 8 and size 5, items 8 and 9 are returned.
     */
    private ArrayList<JalrerixContent> getSubList(int startIndex, int size)
    {
        int endIndex=startIndex+size;
        if (endIndex<contents.size())
        {
            ArrayList<JalrerixContent> subArrayList = new ArrayList<>();
            for (int i=startIndex;i<endIndex;i++) {subArrayList.add(contents.get(i));}
            return subArrayList;
        }
        else
        {
            ArrayList<JalrerixContent> subArrayList = new ArrayList<>();
            for (int i=startIndex;i<contents.size();i++) {subArrayList.add(contents.get(i));}
            return subArrayList;
        }
    }


    /**
     * Posts tag_id to the content endpoint. When clearExisting is true, the old items are dropped
     * only after the whole response has parsed.
     */
    private void loadContent(boolean clearExisting)
    {
        JsonRequestBuilder
                .create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/jalrerix/jalrerix_get_content_by_tag.php")
                .addParam("tag_id", tag.getTagId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context c, String result) {
                        // The refresh indicator is stopped on both success and error, so it never
                        // stays spinning after a response.
                        refreshLayout.setRefreshing(false);

                        try {
                            JSONObject obj = new JSONObject(result);
                            JSONArray array = obj.getJSONArray("jalrerix_content");

                            // Items are built into a separate list first, so if parsing throws,
                            // contents is left exactly as it was, even on a refresh.
                            ArrayList<JalrerixContent> loaded = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++)
                            {
                                loaded.add(new JalrerixContent(JalrerixTagDetailActivity.this.getApplicationContext(),array.getJSONObject(i)));
                            }
                            if (clearExisting) contents.clear();
                            contents.addAll(loaded);
                            // notifyDataSetChanged is used because a refresh can remove and add
                            // items in one step.
                            adapter.notifyDataSetChanged();



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context c, VolleyError error) {
                        // On error the list keeps its current items.
                        refreshLayout.setRefreshing(false);
                    }
                })
                .send()
        ;
    }





    // ACTIONS
    private void onBackClick(View v)
    {
        onBackPressed();
    }

    /**
     * Bound to pull-to-refresh; replaces the list with a fresh load.
     */
    private void refresh()
    {
        loadContent(true);
    }









    private void applyTheme()
    {
        if(UserPrefs.isDarkModeEnabled(getApplicationContext()))
        {
            setTheme(R.style.AppThemeNoActionBarDark);
        }
        else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
        {
            setTheme(R.style.AppThemeNoActionBarDark);
        }
        else setTheme(R.style.AppThemeNoActionBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that the inflated layout uses it.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jalrerix_tag_detail);

        // A missing or wrong jalrerix_tag extra fails here, through a null tag or a bad cast. The
        // screen then shows the connection warning and closes.
        try
        {
            tag = (JalrerixTag) getIntent().getSerializableExtra("jalrerix_tag");


            ImageView actionBarBack=findViewById(R.id.actionBarBack);
            actionBarBack.setOnClickListener(v->onBackClick(v));

            TextView actionBarTitle = findViewById(R.id.actionBarTitle);
            actionBarTitle.setText(tag.getTagName());

            adapter= new VideoAdapter(
                    JalrerixTagDetailActivity.this,
                    contents,
                    new VideoAdapter.VideoClickListener() {
                        @Override
                        public void onVideoClicked(int position)
                        {
                            // Passes up to five items from the tapped position, the tag name as
                            // title, and an extension URL keyed by the tag id.
                            Intent intent= JalrerixIntents
                                    .secondaryIntentWithExtension(
                                            JalrerixTagDetailActivity.this,
                                            getSubList(position,5),
                                            true,
                                            tag.getTagName(),
                                            "https://api.example/app/apis/android/jalrerix/jalrerix_extension_by_tag.php?tag_id="+tag.getTagId());

                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
                        }

                        @Override
                        public void onVideoLongClicked(int position) {

                        }
                    },
                    0);

            RecyclerView recyclerView= findViewById(R.id.recyclerView);
            GridLayoutManager gridLayoutManager= new GridLayoutManager(this, 3);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(false);

            refreshLayout=findViewById(R.id.refreshLayout);
            refreshLayout.setRefreshDrawable(new SpinnerDrawable(this,refreshLayout));
            refreshLayout.setOnRefreshListener(this::refresh);

            // Nothing is loaded yet, so there is nothing to clear.
            loadContent(false);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            CustomToast2.showConnectionWarning(getApplicationContext());
            onBackPressed();
        }


    }
}
