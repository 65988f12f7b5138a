/*
 * Shows the signed-in user's saved videos in a three-column grid and lets them unsave several at
 * once. The first page comes from a server endpoint through fetchSavedVideos and loadFromJson,
 * which replace the shared list and store the raw response in a URL-keyed cache. If that request
 * fails, or its text cannot be parsed, the cached copy is loaded instead. When the grid scrolls
 * near its end, loadMore fetches the next page after lastPostId and appendFromJson adds it.
 * Selected post ids sit in a list shared with the adapter; the unsave button opens a confirmation
 * sheet, posts those ids, then calls refresh. refresh runs on every resume, including the first
 * one after onCreateView.
 */
package app.profile.quotes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.ConfirmationSheet;
import app.launch.JalrerixIntents;
import app.util.CustomToast;
import app.util.FeedJsonMapper;
import app.util.JsonRequestBuilder;
import app.util.PrefsStore;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Jalrerix.Search.VideoAdapter;
import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedVideosFragment extends Fragment {

    private UserPrefs requestQueue;
    /**
     * Holds the last parsed first-page response, keyed by the endpoint URL, and is read when the
     * request fails or its text does not parse.
     */
    private PrefsStore responseCache;
    private FeedJsonMapper dataStore;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout blankContainer;
    private ImageView blankImage;
    private TextView blankMessage;
    private TextView blankTitle;
    TextView unsaveButton;
    RelativeLayout unsaveButtonContainer;
    private VideoAdapter adapter;
    /**
     * The adapter receives this same list, so every change here must be followed by an adapter
     * notify call. It mixes video items with placeholder items added after each page.
     */
    private final ArrayList<JalrerixContent> jalrerixContents = new ArrayList<>();
    /**
     * Also handed to the adapter, which reads it to mark selected cells. selectionMode is cleared
     * when the last id is removed through a tap.
     */
    ArrayList<String> selectedPostIds = new ArrayList<>();
    /**
     * hasMore follows the server's remaining_post count and, together with loading, gates the
     * scroll-triggered page request.
     */
    private boolean hasMore = true, selectionMode = false;
    /**
     * Set to the id of the last item parsed from each page and sent as last_loaded_post_id by
     * loadMore.
     */
    private String lastPostId = "0";
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup fragmentView = (ViewGroup) inflater.inflate(R.layout.profile_fragment_videos, container, false);
        if (getContext() == null) return fragmentView;

        requestQueue = new UserPrefs(getContext());
        responseCache = new PrefsStore(getContext());
        dataStore = new FeedJsonMapper(getContext());

        unsaveButton = fragmentView.findViewById(R.id.unsaveButton);
        unsaveButtonContainer = fragmentView.findViewById(R.id.unsaveButtonContainer);
        // The listener's branches depend on selectionMode. A tap selects or deselects while it is
        // on and opens the player while it is off. onVideoDeselected turns it on.
        adapter = new VideoAdapter(getContext(), jalrerixContents, selectedPostIds, new VideoAdapter.VideoSelectionListener() {
            @Override
            public void onVideoSelected(int position) {
                if(selectionMode) { // Select/deselect post
                    if(selectedPostIds.contains(jalrerixContents.get(position).getPostId())) { // Deselect
                        // Only the first matching id is removed, because of the break. Emptying
                        // the list ends selection mode, so the next tap opens the player again.
                        for (int i = 0; i < selectedPostIds.size(); i++) {
                            if (selectedPostIds.get(i).equals(jalrerixContents.get(position).getPostId())) {
                                selectedPostIds.remove(i);

                                if (selectedPostIds.size() == 0) {
                                    selectionMode = false;
                                }

                                break;
                            }
                        }
                    } else { // Select
                        selectedPostIds.add(jalrerixContents.get(position).getPostId());
                    }

                    // A full refresh is used because the selection marks drawn by the adapter can
                    // change on any cell, not just the tapped one.
                    adapter.notifyDataSetChanged();
                    updateUnsaveButton();
                } else { // Open jalrerix player on clicked jalrerix
                    if(getActivity() == null) return;

                    try {
                        // collectVideosFrom(position, 5) passes up to five video items, starting
                        // at the tapped cell, to the player along with the saved title and the
                        // extension endpoint.
                        Intent intent = JalrerixIntents.secondaryIntentWithExtension(getActivity(), collectVideosFrom(position, 5), false, getString(R.string.saved_text), "https://videoapp.example/app/apis/android/jalrerix/jalrerix_extension_saved.php");
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onVideoDeselected(int position) {
                // The id is added without checking whether it is already in the list.
                selectionMode = true;

                selectedPostIds.add(jalrerixContents.get(position).getPostId());
                adapter.notifyDataSetChanged();
                updateUnsaveButton();
            }
        }, 0);
        recyclerView  = fragmentView.findViewById(R.id.recyclerView);
        progressBar = fragmentView.findViewById(R.id.progressBar);
        blankContainer = fragmentView.findViewById(R.id.blankContainer);
        blankImage = fragmentView.findViewById(R.id.blankImage);
        blankMessage = fragmentView.findViewById(R.id.blankMessage);
        blankTitle = fragmentView.findViewById(R.id.blankTitle);

        setupRecyclerView();
        fetchSavedVideos();

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Mode 0 shows the connection message and mode 1 shows the no-saved-videos message. Any other
     * mode only swaps visibility. Texts are set only while a context is available.
     */
    private void setBlankState(boolean visible, int mode) {
        if(visible) {
            blankContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            if(getContext() != null) {
                switch (mode) {
                    case 0: // Unstable connection
                        blankImage.setImageResource(R.drawable.blank_unstable_connection);
                        blankTitle.setText(getContext().getString(R.string.unstable_connection));
                        blankMessage.setText(getContext().getString(R.string.unstable_connection_message));
                        break;
                    case 1: // No saved videos
                        blankImage.setImageResource(R.drawable.blank_profile_video);
                        blankTitle.setText(getContext().getString(R.string.blank_profile_no_saved));
                        blankMessage.setText(getContext().getString(R.string.blank_profile_no_saved_message));
                        break;
                    default:
                        break;
                }
            }
        } else {
            blankContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void loadMore() {
        if(getContext() == null) return;

        // Setting loading before sending keeps the scroll listener from issuing another page
        // request. It is cleared in onSuccess, after the new page is appended, and in onError.
        loading = true;
        JsonRequestBuilder.create(getContext())
            .setUrl("https://videoapp.example/app/apis/android/moments/collection/get_saved_videos_extension.php")
            .addParam("last_loaded_post_id", lastPostId)
            .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                @Override
                public void onSuccess(Context context, String response) {
                    // Placeholders are removed first so that the new page lands directly after the
                    // real items. appendFromJson then adds a fresh placeholder block if more pages
                    // remain.
                    removeLoadingItems();
                    appendFromJson(response);
                    loading = false;
                }

                @Override
                public void onError(Context context, VolleyError error) {
                    // Only the flag is reset. hasMore and the trailing placeholders stay, so the
                    // next scroll near the end retries the same lastPostId.
                    loading = false;
                }
            })
            .send();
    }

    /**
     * Scans forward from startPos and keeps only type-101 items. For example, with types
     * 101,101,201,101,101,101,101 at positions 2 to 8, the call collectVideosFrom(2, 5) collects
     * positions 2, 3, 5, 6 and 7, then stops. Near the end of the list it can return fewer than
     * count.
     */
    private ArrayList<JalrerixContent> collectVideosFrom(int startPos, int count) {
        ArrayList<JalrerixContent> collected = new ArrayList<>();
        for (int i = startPos; i < jalrerixContents.size(); i++) {
            // Item type 101 is a video item
            if (jalrerixContents.get(i).getItemType() == 101)
                collected.add(jalrerixContents.get(i));
            // The check runs after an add, so the result never holds more than count items when
            // count is at least one.
            if (collected.size() >= count) break;
        }
        return collected;
    }

    /**
     * Joins the ids inside parentheses. For example, ids "12" and "40" give "(12,40)", and an
     * empty list gives "()". showUnsaveConfirmation returns early on an empty selection, so this
     * is sent only with one or more ids.
     */
    private String buildSelectedIdList() {
        String result = "(";
        for (int i = 0; i < selectedPostIds.size(); i++) {
            if (i == 0)
                result += selectedPostIds.get(i);
            else
                result += "," + selectedPostIds.get(i);
        }
        return result + ")";
    }

    private void appendFromJson(String response) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            JSONArray videoArray = jsonResponse.getJSONArray("jalrerix_content");
            // The size is captured before anything is added, so a single range notify covers the
            // new items and any placeholders appended after them.
            int beforeSize = jalrerixContents.size();

            for (int i = 0; i < videoArray.length(); i++) {
                JalrerixContent video = new JalrerixContent(getContext(), videoArray.getJSONObject(i));
                jalrerixContents.add(video);
                // Overwritten on each item, so it ends as the id of the page's last item, which is
                // the cursor for the next loadMore.
                lastPostId = video.getPostId();
            }

            // With no more pages, no placeholder block is added, and the scroll listener stops
            // requesting because hasMore is false.
            boolean hasRemaining = jsonResponse.getInt("remaining_post") > 0;
            if (hasRemaining) {
                hasMore = true;
                addLoadingPlaceholder();
                adapter.notifyItemRangeInserted(beforeSize, jalrerixContents.size() - beforeSize);
            } else {
                hasMore = false;
                adapter.notifyItemRangeInserted(beforeSize, jalrerixContents.size() - beforeSize);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fetchSavedVideos() {
        if (getContext() == null) return;
        // Shown here and hidden in both listeners before the result is parsed.
        // showUnsaveConfirmation refuses to open while it is visible.
        progressBar.setVisibility(View.VISIBLE);

        try {
            JsonRequestBuilder.create(getContext())
                    .setUrl("https://videoapp.example/app/apis/android/moments/collection/get_saved_videos.php")
                    .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            progressBar.setVisibility(View.GONE);
                            loadFromJson(response, false);
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            // The error path goes straight to the cache with loadBackup true, so
                            // cached text that does not parse ends in the connection blank state
                            // with no further cache read.
                            loadFromJson(responseCache.readString("https://videoapp.example/app/apis/android/moments/collection/get_saved_videos.php"), true);
                        }
                    }).send();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is cleared only after the JSON object and its "jalrerix_content" array parse, so a
     * response that fails there leaves the current items untouched. loadBackup marks input read
     * from the cache, which stops the fallback below from recursing more than once.
     */
    private void loadFromJson(String response, boolean loadBackup) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            JSONArray videoArray = jsonResponse.getJSONArray("jalrerix_content");
            // Replaces rather than appends, so this method always rebuilds the list from the
            // start. lastPostId is reset by the loop below to this page's last id.
            jalrerixContents.clear();

            for (int i = 0; i < videoArray.length(); i++) {
                JalrerixContent jalrerixContent = new JalrerixContent(getContext(), videoArray.getJSONObject(i));
                jalrerixContents.add(jalrerixContent);
                lastPostId = jalrerixContent.getPostId();
            }

            // remaining_post is read only when the page has items. An empty array leaves the list
            // empty, so the user sees the no-saved-videos state.
            if (videoArray.length() > 0) {
                boolean hasRemaining = jsonResponse.getInt("remaining_post") > 0;
                if (hasRemaining) {
                    hasMore = true;
                    addLoadingPlaceholder();
                } else {
                    hasMore = false;
                    // When there are no further pages, three items from createPlaceholders are
                    // added after the last video in place of the loading block.
                    jalrerixContents.addAll(JalrerixContent.createPlaceholders(3));
                }
            } else {
                hasMore = false;
            }

            adapter.notifyDataSetChanged();
            // The blank state is shown only for an empty list. Any non-empty page also carries
            // placeholders, so the grid stays visible.
            setBlankState(jalrerixContents.size() == 0, 1);
            // The cache is written only after a successful parse. A response that was itself read
            // from the cache is written back unchanged.
            responseCache.writeString("https://videoapp.example/app/apis/android/moments/collection/get_saved_videos.php", response);
        } catch (JSONException e) {
            e.printStackTrace();

            // A cached copy that fails to parse (or is empty) ends here with the unstable-connection
            // blank state, so at most one retry is made from the cache.
            if(loadBackup) {
                setBlankState(true, 0);
                return;
            }

            // Reached only for a live response that failed to parse. A non-empty cache gets one
            // more attempt, with loadBackup true.
            if(responseCache.readString("https://videoapp.example/app/apis/android/moments/collection/get_saved_videos.php").length() > 0) {
                loadFromJson(responseCache.readString("https://videoapp.example/app/apis/android/moments/collection/get_saved_videos.php"), true);
            } else { // Show unstable connection blank state
                setBlankState(true, 0);
            }
        }
    }

    private void onUnsaveButtonClick(View view) {
        showUnsaveConfirmation();
    }

    private void addLoadingPlaceholder() {
        // The number of placeholders is decided by createGridPlaceholders from the current list
        // size.
        ArrayList<JalrerixContent> loadingPlaceholder = JalrerixContent.createGridPlaceholders(jalrerixContents.size());
        jalrerixContents.addAll(loadingPlaceholder);
    }

    private void removeLoadingItems() {
        // Item types 201 and 202 are loading placeholders
        for (int i = jalrerixContents.size() - 1; i >= 0; i--) {
            if (jalrerixContents.get(i).getItemType() == 201 ||
                jalrerixContents.get(i).getItemType() == 202) {
                jalrerixContents.remove(i);
                adapter.notifyItemRemoved(i);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateUnsaveButton() {
        if(selectedPostIds.size() > 0) {
            unsaveButtonContainer.setVisibility(View.VISIBLE);
            // The click listener is reattached every time the container is shown, which keeps a
            // single handler bound to this fragment.
            unsaveButtonContainer.setOnClickListener(this::onUnsaveButtonClick);
        } else {
            unsaveButtonContainer.setVisibility(View.GONE);
        }
    }

    private void setupRecyclerView() {
        // Three columns, which the six-item threshold in the scroll listener below is measured
        // against.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                if (hasMore && !loading) {
                    // A page is requested once the last visible position is within six of the end.
                    // For example, with 36 items, position 30 or later triggers it. The loading
                    // flag set in loadMore blocks repeats until that request finishes.
                    if (layoutManager.findLastVisibleItemPosition() >= jalrerixContents.size() - 6) {
                        loadMore();
                    }
                }
            }
        });
    }

    private void showUnsaveConfirmation() {
        if(selectedPostIds.size() == 0) return;
        // Refuses while the progress bar is visible, so no unsave starts during a fetch or while
        // an earlier unsave is still pending.
        if(progressBar.getVisibility() == View.VISIBLE) return;

        ConfirmationSheet.create(requireContext(), getString(R.string.confirmation_unsave_videos))
                .setPositiveText(getString(R.string.cancel_save))
                .setCancelTextColor(ContextCompat.getColor(requireContext(), R.color.primary_blue))
                .setCancelBackground(ContextCompat.getDrawable(requireContext(), R.drawable.background_transparent_border_blue_radius_50dp))
                .setTitle(true, getString(R.string.cancel_save) + " " + selectedPostIds.size() + " " + getString(R.string.profile_tab_videos) + "?")
                .setListener(new ConfirmationSheet.ConfirmationListener() {
                    @Override
                    public void onConfirmed() {
                        // The list and button stay hidden until one of the listeners below runs,
                        // which blocks further taps during the request.
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        unsaveButtonContainer.setVisibility(View.GONE);
                        JsonRequestBuilder.create(getContext())
                                .setUrl("https://videoapp.example/app/apis/android/moments/collection/moment_unsave_multiple_script.php")
                                .addParam("post_id", buildSelectedIdList())
                                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                                    @Override
                                    public void onSuccess(Context context, String response) {
                                        // The response can arrive after the fragment has detached,
                                        // so the view and resource calls below are skipped in that
                                        // case.
                                        if (getContext() == null) return;
                                        recyclerView.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);

                                        try {
                                            JSONObject res = new JSONObject(response);
                                            int result = res.getInt("result");

                                            // On result 1, the selection is cleared before refresh
                                            // reloads the list, so no cell keeps a selection mark
                                            // for a removed post.
                                            if (result == 1) {
                                                CustomToast.make(getContext())
                                                    .setMessage(getString(R.string.success_unsave_videos))
                                                    .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.custom_toast_background_gray))
                                                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.custom_toast_font_gray))
                                                    .withDuration(Toast.LENGTH_LONG)
                                                    .show();
                                                selectedPostIds.clear();
                                                selectionMode = false;
                                                refresh();
                                                updateUnsaveButton();
                                            } else {
                                                CustomToast.make(requireContext())
                                                    .setMessage(getString(R.string.failed_unsave_videos))
                                                    .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.custom_toast_background_failed))
                                                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.custom_toast_font_failed))
                                                    .withDuration(Toast.LENGTH_LONG)
                                                    .setPaddingBottom(100)
                                                    .show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            CustomToast.make(requireContext())
                                                .setMessage(getString(R.string.failed_unsave_videos))
                                                .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.custom_toast_background_failed))
                                                .setTextColor(ContextCompat.getColor(requireContext(), R.color.custom_toast_font_failed))
                                                .withDuration(Toast.LENGTH_LONG)
                                                .setPaddingBottom(100)
                                                .show();
                                        }
                                    }

                                    @Override
                                    public void onError(Context context, VolleyError error) {
                                        if (getContext() == null) return;
                                        recyclerView.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);

                                        // On a network error, unlike a non-1 result, the selection
                                        // is dropped and the list is reloaded before the failure
                                        // toast is shown.
                                        selectedPostIds.clear();
                                        selectionMode = false;
                                        refresh();
                                        updateUnsaveButton();
                                        CustomToast.make(requireContext())
                                            .setMessage(getString(R.string.failed_unsave_videos))
                                            .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.custom_toast_background_failed))
                                            .setTextColor(ContextCompat.getColor(requireContext(), R.color.custom_toast_font_failed))
                                            .withDuration(Toast.LENGTH_LONG)
                                            .setPaddingBottom(100)
                                            .show();
                                    }
                                })
                                .send();
                    }

                    @Override
                    public void onCanceled() {}
                })
                .show(getParentFragmentManager());
    }

    /**
     * This does nothing before onCreateView has built the adapter. It leaves selectedPostIds,
     * selectionMode, hasMore and loading as they are, so callers that need a clean selection clear
     * it first, as the unsave listeners do.
     */
    public void refresh() {
        try {
            if (adapter != null) {
                jalrerixContents.clear();
                adapter.notifyDataSetChanged();
                // Mode 0 only matters when visible is true. Here the blank panel is hidden and the
                // grid is shown behind the progress bar.
                setBlankState(false, 0); // Hide all blank states
                progressBar.setVisibility(View.VISIBLE);
                fetchSavedVideos();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
