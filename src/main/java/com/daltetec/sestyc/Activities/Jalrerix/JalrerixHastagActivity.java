/*
 * Lists the videos for one hashtag in a two-column grid and pages in more from the server as the
 * user scrolls. The hashtag and its first videos come from the intent. Each fetch sends the lowest
 * post id loaded so far, and its results are appended to the contents list that the adapter was
 * built over. Items from JalrerixContent.createGridPlaceholders are appended at the end, and each
 * successful fetch strips the placeholder item types, adds the results and appends placeholders
 * again. Tapping a video opens a secondary screen with up to five items from that point.
 */
package com.daltetec.sestyc.Activities.Jalrerix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import app.util.CountFormatter;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Jalrerix.Search.VideoAdapter;
import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.Objects.JalrerixHastag;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JalrerixHastagActivity extends AppCompatActivity
{
    UserPrefs userSession=new UserPrefs(this);
    ArrayList<JalrerixContent> contents = new ArrayList<>();
    VideoAdapter adapter;
    private JalrerixHastag hastag;
    /**
     * Stops overlapping fetches. It is cleared in the success and error callbacks.
     */
    boolean loadingMore=false;


    /**
     * Appends whatever createGridPlaceholders returns for the current size without notifying the
     * adapter, so in the success callback the following notifyItemRangeInserted also covers these
     * items.
     */
    private void addAdPlaceholders()
    {
        // onDestroy sets contents to null, so these isDestroyed() checks keep late network
        // callbacks from touching it.
        if(isDestroyed()) return;

        contents.addAll(JalrerixContent.createGridPlaceholders(contents.size()));
    }

    /**
     * Returns the smallest positive post id as a string, or "0" when there is none; null ids and
     * ids of 0 or below are skipped. For ids "40", null, "12" and "0" it returns "12". Each id
     * goes through Integer.parseInt, so a non-numeric id throws NumberFormatException.
     */
    private String findLowestPostId()
    {
        if (isDestroyed()) return String.valueOf(0);

        int lowestId=0;
        for (int i=0;i<contents.size();i++)
        {
            if (contents.get(i).getPostId()!=null)
            {
                if (Integer.parseInt(contents.get(i).getPostId())>0)
                {
                    if (lowestId==0) lowestId= Integer.parseInt(contents.get(i).getPostId());
                    else
                    {
                        if (Integer.parseInt(contents.get(i).getPostId())<lowestId) lowestId= Integer.parseInt(contents.get(i).getPostId());
                    }
                }
            }
        }
        return String.valueOf(lowestId);
    }

    /**
     * Collects up to size items from startIndex and drops any with a null post id, so the result
     * can be shorter than size. With 8 items, startIndex 6 and size 5, endIndex is 11, the second
     * branch runs, and items 6 and 7 are returned.
     */
    private ArrayList<JalrerixContent> getSubList(int startIndex, int size)
    {
        if(isDestroyed()) return new ArrayList<>();

        int endIndex=startIndex+size;
        if (endIndex<contents.size())
        {
            ArrayList<JalrerixContent> subArrayList = new ArrayList<>();
            for (int i=startIndex;i<endIndex;i++)
            {
                if (contents.get(i).getPostId()!=null) subArrayList.add(contents.get(i));
            }
            return subArrayList;
        }
        else
        {
            ArrayList<JalrerixContent> subArrayList = new ArrayList<>();
            for (int i=startIndex;i<contents.size();i++)
            {
                if (contents.get(i).getPostId()!=null) subArrayList.add(contents.get(i));
            }
            return subArrayList;
        }
    }

    // ACTIONS
    private void onBackClick(View v)
    {
        onBackPressed();
    }









    // FETCHING METHOD

    private void fetchHastagContent()
    {
        if (loadingMore) return;
        loadingMore=true;
        String url = "https://api.example/app/apis/android/jalrerix/jalrerix_extension_by_hastag.php?hastag=";
        // The hashtag is URI-encoded so that characters such as spaces or '#' stay inside the
        // query value.
        String finalUrl = url + Uri.encode(hastag.getHastag());

        JsonRequestBuilder
                .create(getApplicationContext())
                .setUrl(finalUrl)
                .addParam("lowest_post_id", findLowestPostId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context c, String result) {
                        // A response that arrives after destruction is dropped before any list
                        // access, and loadingMore is left set.
                        if (isDestroyed()) return;
                        removeAdPlaceholders();

                        loadingMore=false;
                        // currentPage is read after the placeholders are removed, so it is the
                        // index of the first new item. With 20 real items, 10 results and p
                        // placeholders, the insert notice covers positions 20 through 29+p.
                        int currentPage = contents.size();
                        try {
                            JSONObject obj = new JSONObject(result);
                            JSONArray sheetContentArray = obj.getJSONArray("jalrerix_content");

                            for (int i=0;i<sheetContentArray.length();i++)
                            {
                                contents.add(new JalrerixContent(JalrerixHastagActivity.this, sheetContentArray.getJSONObject(i)));
                            }

                        } catch (JSONException e) {
                            // Items parsed before a JSON error stay in the list, and placeholders
                            // are still re-added below.
                            e.printStackTrace();
                        }

                        addAdPlaceholders();
                        adapter.notifyItemRangeInserted(currentPage,contents.size()-currentPage);
                    }

                    @Override
                    public void onError(Context c, VolleyError error) {
                        // A failed request only clears the flag; the placeholders stay, and the
                        // next scroll near the end tries again.
                        loadingMore=false;
                    }
                })
                .send()
        ;

    }



    private void removeAdPlaceholders()
    {
        if(isDestroyed()) return;

        // Walking backward means a removal never shifts an index that is still to be checked, and
        // reporting each removal keeps the adapter's positions in step.
        for (int i = contents.size()-1;i >= 0 ;i--)
        {
            // 201 and 202 are the placeholder item types
            if (contents.get(i).getItemType() == 201 || contents.get(i).getItemType() == 202)
            {
                contents.remove(i);
                adapter.notifyItemRemoved(i);
            }
        }
    }











    /**
     * Uses the dark theme when the app's own setting is on or the default night mode is
     * MODE_NIGHT_YES, and the light theme otherwise.
     */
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

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // views use it.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jalrerix_hastag);

        hastag = (JalrerixHastag) getIntent().getSerializableExtra("jalrerix_hastag");

        // Everything below needs the hashtag extra; without it the screen just goes back.
        if (hastag!=null)
        {
            contents.addAll(hastag.getVideos());

            ImageView actionBarBack = findViewById(R.id.actionBarBack);
            actionBarBack.setOnClickListener(v->onBackClick(v));

            TextView title = findViewById(R.id.title);
            TextView videoCount = findViewById(R.id.videoCount);

            title.setText(hastag.getHastag());
            videoCount.setText(CountFormatter.formatWithSeparators(hastag.getVideoCount()));

            adapter= new VideoAdapter(
                    JalrerixHastagActivity.this,
                    contents,
                    new VideoAdapter.VideoClickListener() {
                        @Override
                        public void onVideoClicked(int position)
                        {
                            // Passes up to five items from the tapped position, the title with a
                            // leading "#", and the same extension URL that the fetch uses.
                            Intent intent= JalrerixIntents
                                    .secondaryIntentWithExtension(
                                            JalrerixHastagActivity.this,
                                            getSubList(position,5),
                                            true,
                                            "#"+hastag.getHastag(),
                                            "https://api.example/app/apis/android/jalrerix/jalrerix_extension_by_hastag.php?hastag="+Uri.encode(hastag.getHastag()));

                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
                        }

                        @Override
                        public void onVideoLongClicked(int position)
                        {

                        }
                    },
                    2);

            RecyclerView recyclerView= findViewById(R.id.recyclerView);
            GridLayoutManager gridLayoutManager= new GridLayoutManager(this,2);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(false);

            // The fetch is asynchronous, so the placeholders appended next show until its success
            // callback removes them, adds the results and appends new ones.
            fetchHastagContent();
            addAdPlaceholders();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    int currentLastItem= gridLayoutManager.findLastVisibleItemPosition();
                    // Prefetches once the position from findLastVisibleItemPosition() is within 6 of the end. With 30
                    // items, this fires from position 24.
                    if (currentLastItem >= contents.size()-6)
                    {
                        // Scroll events keep arriving near the end, and loadingMore turns every
                        // call after the first into a no-op until the response or error comes
                        // back.
                        fetchHastagContent();
                    }
                }
            });
        }
        else onBackPressed();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Each item removes its fragment from the support fragment manager before the list is
        // cleared and nulled.
        for (int i=0;i<contents.size();i++)
        {
            contents.get(i).removeFragment(getSupportFragmentManager());
        }
        contents.clear();
        contents=null;
    }
}
