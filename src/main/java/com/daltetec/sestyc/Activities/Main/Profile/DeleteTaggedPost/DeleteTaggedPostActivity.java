/*
 * Shows the tagged posts of the user id stored in UserPrefs in a three-column grid, lets the user
 * pick any number of them and asks the server to drop the tag from all picked posts in one
 * request. init fetches the first page for handleInitialResponse, which refills the posts list,
 * adds trailing placeholders and caches the raw body; scrolling near the end calls loadMorePosts,
 * which swaps the placeholders for the next page through appendPosts. The posts and
 * selectedPostIds lists are the instances the adapter holds, so each change is followed by an
 * adapter notify call. Deleting runs showDeleteConfirmation; on success the screen returns to
 * MainActivity, otherwise the selection is cleared and reloadPosts starts over.
 */
package com.daltetec.sestyc.Activities.Main.Profile.DeleteTaggedPost;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.ConfirmationSheet;
import app.util.CustomToast;
import app.util.FeedJsonMapper;
import app.util.JsonRequestBuilder;
import app.util.PrefsStore;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.LayoutManager.SpannedGridLayoutManagerCustom;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteTaggedPostActivity extends AppCompatActivity {
    private UserPrefs session;
    private PrefsStore cache;
    private FeedJsonMapper momentParser;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout blankContainer;
    private ImageView backButton;
    private TextView blankTitle, blankMessage;
    private DeleteTaggedPostAdapter adapter;
    /**
     * Dimmed to half opacity while nothing is selected or a delete request runs; its click
     * listener is attached only once the selection becomes non-empty.
     */
    RelativeLayout deleteButtonContainer;
    TextView deleteButton;
    /**
     * Post ids the user has picked, kept free of duplicates by the toggle in onItemSelected; the
     * same list is handed to the adapter, so clearing or editing it here changes what the adapter
     * sees.
     */
    ArrayList<String> selectedPostIds = new ArrayList<>();
    /**
     * Backing list of the grid, shared with the adapter: parsed moments followed, after any load
     * that returned posts, by placeholder entries whose secondary feed type is 1 or 2.
     */
    private final ArrayList<Moment> posts = new ArrayList<>();
    private ImageView blankImage;
    /**
     * True while the last parsed page reported remaining_post above zero; together with loading it
     * decides whether scrolling may request the next page.
     */
    private boolean hasMore = true;
    /**
     * Cursor sent as last_loaded_post_id; each parse sets it to the id of the last post in the
     * response, so the next request continues after that post.
     */
    private String lastPostId = "0";
    /**
     * Set just before a next-page request and cleared on both success and error, so the scroll
     * listener never starts a second request while one is in flight.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_delete_tagged_post);
        session = new UserPrefs(this.getApplicationContext());
        cache = new PrefsStore(this.getApplicationContext());
        momentParser = new FeedJsonMapper(getApplicationContext());
        backButton = findViewById(R.id.actionBarBack);
        deleteButton = findViewById(R.id.deleteButton);
        deleteButtonContainer = findViewById(R.id.deleteButtonContainer);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        blankContainer = findViewById(R.id.blankContainer);
        blankImage = findViewById(R.id.blankImage);
        blankMessage = findViewById(R.id.blankMessage);
        blankTitle = findViewById(R.id.blankTitle);

        backButton.setOnClickListener(this::onBackClick);


        adapter = new DeleteTaggedPostAdapter(this.getApplicationContext(), posts, selectedPostIds, new DeleteTaggedPostAdapter.ItemClickListener() {
            @Override
            public void onItemSelected(int position) {
                // Toggles the tapped post: an id already selected is removed at its first match,
                // any other id is appended; the whole grid is then redrawn so the adapter can show
                // the new selection, and the delete button is re-evaluated.
                if(selectedPostIds.contains(posts.get(position).getPostId())) {
                    for(int i = 0; i < selectedPostIds.size(); i++) {
                        if(selectedPostIds.get(i).equals(posts.get(position).getPostId())) {
                            selectedPostIds.remove(i);
                            break;
                        }
                    }
                } else {
                    selectedPostIds.add(posts.get(position).getPostId());
                }
                adapter.notifyDataSetChanged();
                updateDeleteButtonState();

            }
        });
        SpannedGridLayoutManagerCustom layoutManager;
        layoutManager = new SpannedGridLayoutManagerCustom(
                SpannedGridLayoutManagerCustom.Orientation.VERTICAL,
                3);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (hasMore && !loading) {
                    // Fires once the last visible position comes within six of the end, which is
                    // the length of the placeholder tail added when more posts remain; with 24
                    // posts and 6 placeholders (size 30) the load starts when position 24, the
                    // first placeholder, becomes visible.
                    if (layoutManager.getLastVisiblePosition() >= posts.size() - 6) {
                        loadMorePosts();
                    }
                }
            }
        });

        // The first page is requested here; onResume, which follows onCreate, requests it again
        // through reloadPosts after clearing the list.
        init();
    }
    /**
     * Appends three entries of secondary feed type 1, all the same freshly constructed Moment
     * instance with only its type set.
     */
    private void addLoadingPlaceholders() {
        Moment loading = new Moment();
        loading.setSecondaryFeedType(1);

        int offset = 3;
        for(int i = 0; i < offset; i++) {
            posts.add(loading);
        }
    }

    /**
     * Appends six placeholders with types in the order 1, 2, 1, 1, 1, 1: the first and third share
     * one instance, then addLoadingPlaceholders adds three more; appendPosts relies on this count
     * of six when it reports the inserted range.
     */
    private void addPaginationPlaceholders() {
        Moment placeholder0 = new Moment();
        Moment placeholder1 = new Moment();

        placeholder0.setSecondaryFeedType(1);
        placeholder1.setSecondaryFeedType(2);
        posts.add(placeholder0);
        posts.add(placeholder1);
        posts.add(placeholder0);
        addLoadingPlaceholders();
    }
    private void onBackClick(View v) {
        onBackPressed();
    }


    // Drops the trailing placeholder items (view types 1 and 2)
    private void removeLoadingItems() {
        // Walks backward and stops at the first item whose type is neither 1 nor 2, so only the
        // tail is touched; each removal is reported at its own index, which stays valid because
        // the items before it do not shift.
        for (int i = posts.size() - 1; i >= 0; i--) {
            int type = posts.get(i).getSecondaryFeedType();

            if (type == 2 || type == 1) {
                posts.remove(i);
                adapter.notifyItemRemoved(i);
            } else {
                break;
            }
        }
    }

    private void loadMorePosts() {
        Context context = getApplicationContext();
        // Without an application context no request is made and loading stays false.
        if(context == null) return;

        loading = true;
        JsonRequestBuilder.create(getApplicationContext())
                    .setUrl("https://api.example/app/apis/android/profile/profile_tagged_extension_script.php")
                .addParam("profile_user_id", session.getUserId())
                .addParam("last_loaded_post_id", lastPostId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        // The old placeholder tail has to go first, otherwise the new posts would
                        // be appended after it.
                        removeLoadingItems();
                        appendPosts(response);
                        loading = false;
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // The placeholder tail stays in place and loading is cleared, so the next
                        // scroll that reaches it retries with the same lastPostId.
                        loading = false;
                    }
                })
                .send();

    }

    private void showDeleteConfirmation() {
        // No sheet opens for an empty selection, nor while the progress bar is visible, which is
        // the case during a list load or a running delete request.
        if(selectedPostIds.size() == 0) return;
        if(progressBar.getVisibility() == View.VISIBLE) return;

        ConfirmationSheet.create(getApplicationContext(), getString(R.string.delete_tagged_post_bs_message))
            .setCancelTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_blue))
            .setCancelBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_transparent_border_blue_radius_50dp))
            .setCancelText(getString(R.string.text_no))
            .setPositiveText(getString(R.string.delete))
            .setTitle(Boolean.TRUE, getString(R.string.delete_tagged_post_bs_title))
            .setListener(new ConfirmationSheet.ConfirmationListener() {
            @Override
            public void onConfirmed() {
                // The grid is hidden and the button dimmed while the request runs; the visible
                // progress bar also makes showDeleteConfirmation refuse to open another sheet.
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                deleteButtonContainer.setAlpha(0.5f);
                JsonRequestBuilder.create(getApplicationContext())
                    .setUrl("https://api.example/app/apis/global/moment/delete_tag_from_post_multiple.php")
                    .addParam("post_ids", buildPostIdsParam())
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            try {
                                JSONObject responseObject = new JSONObject(response);
                                // Only a result of exactly 1 counts as success; any other value
                                // takes the failure path, and a missing or non-integer result ends
                                // in the JSONException branch with the same outcome.
                                if(responseObject.getInt("result") == 1) {
                                    CustomToast
                                            .make(getApplicationContext())
                                            .setMessage(getString(R.string.delete_tagged_post_toast_success))
                                            .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                                            .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success))
                                            .withDuration(Toast.LENGTH_LONG)
                                            .show();

                                    // Opens MainActivity with main_activity_initial set to 3; with
                                    // FLAG_ACTIVITY_CLEAR_TOP an instance already in the task is
                                    // brought forward and the activities above it are closed, and
                                    // finish ends this screen as well.
                                    Intent intent = new Intent(context, MainActivity.class);
                                    intent.putExtra("main_activity_initial", 3);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                    return;
                                } else {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    CustomToast
                                            .make(getApplicationContext())
                                            .setMessage(getString(R.string.delete_tagged_post_toast_failed))
                                            .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_failed))
                                            .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_failed))
                                            .withDuration(Toast.LENGTH_LONG)
                                            .setPaddingBottom(100)
                                            .show();
                                    // The selection is dropped and the list refetched from scratch
                                    // so the grid matches the server; updateDeleteButtonState then
                                    // dims the button for the now empty selection.
                                    selectedPostIds.clear();
                                    reloadPosts();
                                    updateDeleteButtonState();
                                }
                            } catch (JSONException e) {
                                recyclerView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                e.printStackTrace();
                                CustomToast
                                        .make(getApplicationContext())
                                        .setMessage(getString(R.string.delete_tagged_post_toast_failed))
                                        .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_failed))
                                        .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_failed))
                                        .withDuration(Toast.LENGTH_LONG)
                                        .setPaddingBottom(100)
                                        .show();
                                selectedPostIds.clear();
                                reloadPosts();
                                updateDeleteButtonState();
                            }

                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            // A network failure is handled like a rejected result, except that the
                            // reload starts before the toast is shown.
                            recyclerView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            selectedPostIds.clear();
                            reloadPosts();
                            updateDeleteButtonState();
                            CustomToast
                                    .make(getApplicationContext())
                                    .setMessage(getString(R.string.delete_tagged_post_toast_failed))
                                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_failed))
                                    .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_failed))
                                    .withDuration(Toast.LENGTH_LONG)
                                    .setPaddingBottom(100)
                                    .show();
                        }
                    }).send();
            }
            @Override
            public void onCanceled() {

            }
        }).show(getSupportFragmentManager());
    }

    /**
     * Joins the ids in selection order with a comma only before the second and later ids, so a
     * single id 7 gives (7); an empty selection would give (), which showDeleteConfirmation
     * prevents by returning early.
     */
    private String buildPostIdsParam() {
        // e.g. (34,56,88)
        StringBuilder ids = new StringBuilder("(");
        for(int i = 0; i < selectedPostIds.size(); i++) {
            if(i == 0) {
                ids.append(selectedPostIds.get(i));
            } else {
                ids.append(",").append(selectedPostIds.get(i));
            }
        }
        ids.append(")");
        return ids.toString();
    }
    /**
     * Appends a next page after removeLoadingItems stripped the old tail; each post is parsed
     * twice, once for the list and once to advance lastPostId.
     */
    private void appendPosts(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            JSONArray postData = responseObject.getJSONArray("post_data");
            for(int i = 0; i < postData.length(); i++) {
                JSONObject postObject = postData.getJSONObject(i);
                posts.add(momentParser.parseMoment(postObject));
                lastPostId = momentParser.parseMoment(postObject).getPostId();
            }
            if(responseObject.getInt("remaining_post") > 0){
                hasMore = true;
                addPaginationPlaceholders();
                // The notified range covers new posts plus placeholders: with 12 posts shown and 9
                // received while more remain, the size becomes 12 + 9 + 6 = 27, so the range
                // starts at 27 - 9 - 6 = 12 and spans 15 items; the branch below does the same
                // with 3.
                adapter.notifyItemRangeInserted(posts.size() - postData.length() - 6, postData.length() + 6);
            } else {
                hasMore = false;
                addLoadingPlaceholders();
                adapter.notifyItemRangeInserted(posts.size() - postData.length() - 3, postData.length() + 3);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list with the first page; loadCache says whether responseBody came from the
     * cache, and the recursive fallback passes true so a second parse failure only logs. The body
     * is cached under the init endpoint address only after it parsed, so an unparsable response
     * never replaces the cached copy.
     */
    private void handleInitialResponse(String responseBody, boolean loadCache) {
        try {
            JSONObject responseObject = new JSONObject(responseBody);
            JSONArray postData = responseObject.getJSONArray("post_data");
            posts.clear();
            for(int i = 0; i < postData.length(); i++) {
                JSONObject postObject = postData.getJSONObject(i);
                posts.add(momentParser.parseMoment(postObject));
                lastPostId = momentParser.parseMoment(postObject).getPostId();
            }
            // Placeholders are added only when the page held posts, so an empty first page leaves
            // posts empty and leads to blank case 1 below.
            if(postData.length() > 0) {

                if(responseObject.getInt("remaining_post") > 0){
                    hasMore = true;
                    addPaginationPlaceholders();
                } else {
                    hasMore = false;
                    addLoadingPlaceholders();
                }
            } else {
                hasMore = false;
            }
            adapter.notifyDataSetChanged();
            // Case 1 is the no-tagged-posts message; a non-empty list hides the blank view and
            // shows the grid and delete button again.
            showBlankState(posts.size() == 0, 1);

            cache.writeString("https://api.example/app/apis/android/profile/profile_tagged_init_script.php", responseBody);
        } catch (JSONException e) {
            e.printStackTrace();
            // Fall back to the cached response once
            if(!loadCache) {
                if (cache.readString("https://api.example/app/apis/android/profile/profile_tagged_init_script.php").length() > 0) {
                    handleInitialResponse(cache.readString("https://api.example/app/apis/android/profile/profile_tagged_init_script.php"), true);
                } else {
                    // Neither the response nor a cached copy could be used, so case 0 shows the
                    // connection message.
                    showBlankState(true, 0);
                }
            }
        }
    }

    /**
     * Requests the first page and keeps the progress bar visible until a response or error
     * arrives; on error the cached body is parsed with loadCache true, and blank case 0 is shown
     * when the cached string is empty.
     */
    private void init() {
        Context context = getApplicationContext();
        if(context == null) return;
        progressBar.setVisibility(View.VISIBLE);
        try {
            JsonRequestBuilder.create(this.getApplicationContext())
                    .setUrl("https://api.example/app/apis/android/profile/profile_tagged_init_script.php")
                    .addParam("profile_user_id", session.getUserId())
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            progressBar.setVisibility(View.GONE);
                            handleInitialResponse(response, false);
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            if(cache.readString("https://api.example/app/apis/android/profile/profile_tagged_init_script.php").length() > 0) {
                                handleInitialResponse(cache.readString("https://api.example/app/apis/android/profile/profile_tagged_init_script.php"), true);
                            } else {
                                showBlankState(true, 0);
                            }
                        }
                    })
                    .send();
        } catch (OutOfMemoryError error) {
            // An OutOfMemoryError while building or sending the request is only logged and the
            // progress bar stays visible.
            error.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateDeleteButtonState() {
        if(selectedPostIds.size() > 0) {
            deleteButtonContainer.setAlpha(1f);
            deleteButtonContainer.setOnClickListener(this::onDeleteButtonClick);
        } else {
            deleteButtonContainer.setAlpha(0.5f);
        }
    }

    private void onDeleteButtonClick(View v) {
        showDeleteConfirmation();
    }

    /**
     * blankCase 0 shows the connection-problem message and 1 the no-tagged-posts message; any
     * other value only switches visibility, which is set before the context check and so happens
     * even when the texts cannot be filled.
     */
    private void showBlankState(boolean show, int blankCase) {
        if(show) {
            blankContainer.setVisibility(View.VISIBLE);
            deleteButtonContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            Context context = getApplicationContext();
            if(context == null) return;
            if(blankCase == 0) {
                blankImage.setImageResource(R.drawable.blank_unstable_connection);
                blankTitle.setText(context.getString(R.string.unstable_connection));
                blankMessage.setText(context.getString(R.string.unstable_connection_message));
            }
            else if(blankCase == 1) {
                blankImage.setImageResource(R.drawable.blank_profile_tagged);
                blankTitle.setText(context.getString(R.string.blank_profile_no_tagged));
                blankMessage.setText(context.getString(R.string.blank_profile_no_tagged_message));
            }
        } else {
            blankContainer.setVisibility(View.GONE);
            deleteButtonContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the list, redraws the empty grid and runs init again; the adapter null check skips
     * calls made before onCreate built it, and any RuntimeException is logged and swallowed.
     */
    public void reloadPosts() {
        try {
            if (adapter != null) {
                posts.clear();
                adapter.notifyDataSetChanged();

                progressBar.setVisibility(View.VISIBLE);
                init();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen refetches the first page; selectedPostIds is not cleared
        // here, so picked ids survive the reload.
        reloadPosts();
    }
}
