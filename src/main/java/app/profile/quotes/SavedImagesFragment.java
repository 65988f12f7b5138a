/*
 * Shows saved images in a three-column grid. The first page is fetched when the view is created
 * and again on every resume, and more pages are appended as the user scrolls near the end. A long
 * press starts a selection, and the selected posts can then be unsaved together. The moments and
 * selectedIds lists are shared with MomentGridAdapter, so each change here is followed by a notify
 * call. Placeholder entries of feed type 1 or 2 pad the end of the list. loadGeneration drops late
 * page responses, and the first-page response is cached in PrefsStore as a fallback when the
 * network fails or returns unparseable text.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.ConfirmationSheet;
import app.util.CustomToast;
import app.util.FeedJsonMapper;
import app.util.JsonRequestBuilder;
import app.util.PrefsStore;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.Profile.PostCollection.PostCollectionExpandedActivity;
import com.daltetec.sestyc.LayoutManager.SpannedGridLayoutManagerCustom;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedImagesFragment extends Fragment {
    private UserPrefs volleyHelper;
    /**
     * Keyed by the first-page endpoint string. Written only after a response parses, and read when
     * a fetch fails.
     */
    private PrefsStore responseCache;
    private RecyclerView recyclerView;
    private ProgressBar loadingIndicator;

    private LinearLayout blankContainer;
    private ImageView blankImage;
    private TextView blankTitle, blankMessage;
    private final ArrayList<Moment> moments = new ArrayList<>();
    private MomentGridAdapter gridAdapter;
    private FeedJsonMapper momentFactory;

    /**
     * Gates scroll-triggered loading. It is set from remaining_post whenever a page parses.
     */
    private boolean hasMore = true;
    /**
     * Cursor sent as last_loaded_post_id. It holds the id of the last post parsed from the newest
     * page.
     */
    private String lastPostId = "0";
    /**
     * Keeps a second page request from starting while one is in flight. Page callbacks and
     * reloadPosts reset it.
     */
    private boolean loadingMore = false;
    // Raised on each reload, so a page request started before it is ignored when it returns.
    private int loadGeneration = 0;

    RelativeLayout unsaveButtonContainer;
    TextView unsaveButton;

    /**
     * While true, taps toggle selection instead of opening the expanded view.
     */
    private boolean selectionMode = false;
    /**
     * Shared with the adapter. Its order sets the numbers drawn on selected cells and the order of
     * ids sent when unsaving.
     */
    ArrayList<String> selectedIds = new ArrayList<>();


    /**
     * Adds three trailing entries of type 1, all the same Moment instance, so the adapter inflates
     * empty cells for them.
     */
    private void addLoadingItem() {
        Moment loadingEmpty = new Moment();
        loadingEmpty.setSecondaryFeedType(1);
        moments.add(loadingEmpty);
        moments.add(loadingEmpty);
        moments.add(loadingEmpty);
    }

    // Trailing placeholder cells: type 1 is an empty cell, type 2 shows a loading spinner
    private void addLoadingItems() {
        // Adds empty, spinner, empty, then three more empties from addLoadingItem, for six entries
        // in all. appendPosts relies on that count of 6 in its range math.
        Moment loading = new Moment();
        Moment loadingEmpty = new Moment();
        loading.setSecondaryFeedType(1);
        loadingEmpty.setSecondaryFeedType(2);
        moments.add(loading);
        moments.add(loadingEmpty);
        moments.add(loading);
        addLoadingItem();
    }

    // region LOADING APPEND HANDLING
    private void showBlankState(boolean blank, int code) {
        if (blank) {
            blankContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            if (getContext() != null) {
                if (code == 0) {
                    blankImage.setImageResource(R.drawable.blank_unstable_connection);
                    blankTitle.setText(getContext().getString(R.string.unstable_connection));
                    blankMessage.setText(getContext().getString(R.string.unstable_connection_message));
                } else if (code == 1) {
                    blankImage.setImageResource(R.drawable.blank_profile_image);
                    blankTitle.setText(getContext().getString(R.string.blank_profile_no_saved));
                    blankMessage.setText(getContext().getString(R.string.blank_profile_no_saved_message));
                }
            }
        } else {
            blankContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Captures the current generation. A response that arrives after reloadPosts has raised
     * loadGeneration is ignored, so it cannot add stale posts to a list that was rebuilt in the
     * meantime.
     */
    private void loadMorePosts() {
        if (getContext() == null) return;

        loadingMore = true;
        final int generation = loadGeneration;

        JsonRequestBuilder.create(getContext())
                .setUrl("https://api.example/app/apis/android/moments/collection/get_saved_images_extension.php")
                .addParam("last_loaded_post_id", lastPostId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        if (generation != loadGeneration) return;
                        // Placeholders are removed before appending so new posts follow the real
                        // ones. On error they are left in place, and because loadingMore is reset,
                        // the next scroll retries.
                        removeLoadingItems();
                        appendPosts(response);
                        loadingMore = false;
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        if (generation != loadGeneration) return;
                        loadingMore = false;
                    }
                })
                .send();
    }

    // Formats the selected ids as "(id1,id2,...)"
    private String buildIdListString() {
        // For selectedIds [a, b, c] this returns "(a,b,c)". confirmUnsave returns early on an
        // empty selection, so this is not reached with nothing selected.
        StringBuilder sb = new StringBuilder();
        sb.append("(");

        for (int i = 0; i < selectedIds.size(); i++) {
            if (i == 0) {
                sb.append(selectedIds.get(i));
            } else {
                sb.append(",").append(selectedIds.get(i));
            }
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * Adds each post in the page and leaves lastPostId at the last one's id. If more remain, six
     * placeholders follow. Example: 10 items after placeholder removal, 12 new posts and 6
     * placeholders give 28 entries, so the insert starts at 28-12-6 = 10 and covers 18. When no
     * more remain, only the new posts are announced and no trailing placeholders are added.
     */
    private void appendPosts(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONArray postData = json.getJSONArray("post_data");

            for (int i = 0; i < postData.length(); i++) {
                JSONObject post = postData.getJSONObject(i);
                moments.add(momentFactory.parseMoment(post));
                lastPostId = momentFactory.parseMoment(post).getPostId();
            }

            if (json.getInt("remaining_post") > 0) {
                hasMore = true;
                addLoadingItems();
                gridAdapter.notifyItemRangeInserted(moments.size() - postData.length() - 6, postData.length() + 6);
            } else {
                hasMore = false;
                gridAdapter.notifyItemRangeInserted(moments.size() - postData.length(), postData.length());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole list with the first page. offline marks text that came from the cache,
     * which stops the retry in the catch block from recursing. A fresh response that fails to
     * parse is retried once with the cached text, and if that also fails, the connection blank
     * state is shown.
     */
    private void loadPosts(String response, boolean offline) {
        try {
            JSONObject json = new JSONObject(response);
            JSONArray postData = json.getJSONArray("post_data");

            moments.clear();

            for (int i = 0; i < postData.length(); i++) {
                JSONObject post = postData.getJSONObject(i);
                moments.add(momentFactory.parseMoment(post));
                lastPostId = momentFactory.parseMoment(post).getPostId();
            }

            // An empty post_data leaves the list empty, so showBlankState below gets size 0 and
            // shows the nothing-saved state. A non-empty page always ends in placeholders: six if
            // more remain, otherwise three empty cells.
            if (postData.length() > 0) {
                if (json.getInt("remaining_post") > 0) {
                    hasMore = true;
                    addLoadingItems();
                } else {
                    hasMore = false;
                    addLoadingItem();
                }
            } else {
                hasMore = false;
            }


            // A full refresh is used because the list was cleared and refilled, not changed item
            // by item.
            gridAdapter.notifyDataSetChanged();
            showBlankState(moments.size() == 0, 1);
            // Writing only after a parse succeeds means the fallback holds text that parsed at
            // least once. This also runs for offline loads, rewriting the same cached text.
            responseCache.writeString("https://api.example/app/apis/android/moments/collection/get_saved_images.php", response);

        } catch (JSONException e) {
            e.printStackTrace();

            if (!offline) {
                if (responseCache.readString("https://api.example/app/apis/android/moments/collection/get_saved_images.php").length() > 0) {
                    loadPosts(responseCache.readString("https://api.example/app/apis/android/moments/collection/get_saved_images.php"), true);
                } else {
                    showBlankState(true, 0);
                }
            } else {
                showBlankState(true, 0);
            }
        }
    }

    /**
     * Fetches the first page. On a network error it loads the cached text with offline set to
     * true, so a cache that holds nothing parseable ends in the connection blank state with no
     * further retry.
     */
    private void fetchPosts() {
        if (getContext() == null) return;
        loadingIndicator.setVisibility(View.VISIBLE);

        try {
            JsonRequestBuilder.create(getContext())
                    .setUrl("https://api.example/app/apis/android/moments/collection/get_saved_images.php")
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            loadingIndicator.setVisibility(View.GONE);
                            loadPosts(response, false);
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            loadingIndicator.setVisibility(View.GONE);
                            loadPosts(responseCache.readString("https://api.example/app/apis/android/moments/collection/get_saved_images.php"), true);
                        }
                    })
                    .send();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
    // endregion

    private void removeLoadingItems() {
        // Walks back from the end and stops at the first real post, because placeholders are only
        // ever appended at the tail. Each removal is announced at its own index so the adapter's
        // positions stay in step.
        for (int i = moments.size() - 1; i >= 0; i--) {
            if (moments.get(i).getSecondaryFeedType() == 2 || moments.get(i).getSecondaryFeedType() == 1) {
                moments.remove(i);
                gridAdapter.notifyItemRemoved(i);
            } else {
                break;
            }
        }
    }

    private void onUnsaveClicked(View view) {
        confirmUnsave();
    }

    @SuppressLint("SetTextI18n")
    private void updateUnsaveButton() {
        if (selectedIds.size() > 0) {
            unsaveButtonContainer.setVisibility(View.VISIBLE);
            unsaveButtonContainer.setOnClickListener(this::onUnsaveClicked);
        } else {
            unsaveButtonContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Uses a three-column spanned grid. The scroll listener asks for the next page once the last
     * visible position is within 6 of the list end. For example, with 30 entries, reaching
     * position 24 triggers the request, which is where the six trailing placeholders begin.
     */
    private void setupRecyclerView() {
        SpannedGridLayoutManagerCustom layoutManager =
                new SpannedGridLayoutManagerCustom(SpannedGridLayoutManagerCustom.Orientation.VERTICAL, 3);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(gridAdapter);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (hasMore && !loadingMore) {
                    int lastVisibleItem = layoutManager.getLastVisiblePosition();
                    if (lastVisibleItem >= moments.size() - 6) {
                        loadMorePosts();
                    }
                }
            }
        });
    }

    private void confirmUnsave() {
        // Does nothing while the loading indicator is visible, so a confirmation cannot open
        // during a fetch or a running unsave.
        if (selectedIds.size() == 0) return;
        if (loadingIndicator.getVisibility() == View.VISIBLE) return;

                ConfirmationSheet.create(requireContext(), getString(R.string.confirmation_unsave_photos))
                        .setCancelTextColor(ContextCompat.getColor(requireContext(), R.color.primary_blue))
                        .setCancelBackground(ContextCompat.getDrawable(requireContext(), R.drawable.background_transparent_border_blue_radius_50dp))
                        .setPositiveText(getString(R.string.cancel_save))
                        .setTitle(
                                true,
                                getString(R.string.cancel_save) + " " + String.valueOf(selectedIds.size()) + " " + getString(R.string.profile_tab_photos) + "?"
                        )
                        .setListener(new ConfirmationSheet.ConfirmationListener() {
                            @Override
                            public void onConfirmed() {
                                // Hides the grid and the button while the request runs. The ids go
                                // as one string such as "(a,b)" in the post_id parameter.
                                recyclerView.setVisibility(View.GONE);
                                loadingIndicator.setVisibility(View.VISIBLE);
                                unsaveButtonContainer.setVisibility(View.GONE);

                                JsonRequestBuilder.create(getContext())
                                        .setUrl("https://api.example/app/apis/android/moments/collection/moment_unsave_multiple_script.php")
                                        .addParam("post_id", buildIdListString())
                                        .setListener(new JsonRequestBuilder.ResponseListener() {
                                            @Override
                                            public void onSuccess(Context context, String response) {
                                                // The fragment may have been detached before the
                                                // response arrived. In that case no UI is touched.
                                                if (getContext() == null) return;
                                                recyclerView.setVisibility(View.VISIBLE);
                                                loadingIndicator.setVisibility(View.GONE);

                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    int result = jsonObject.getInt("result");

                                                    if (result == 1) {
                                                        CustomToast.make(getContext())
                                                                .setMessage(getString(R.string.success_unsave_photos))
                                                                .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.custom_toast_background_gray))
                                                                .setTextColor(ContextCompat.getColor(requireContext(), R.color.custom_toast_font_gray))
                                                                .withDuration(Toast.LENGTH_LONG)
                                                                .show();
                                                        // A result of 1 clears the selection before
                                                        // reloading, so the rebuilt cells show no numbers
                                                        // and updateUnsaveButton hides the button.
                                                        selectedIds.clear();
                                                        selectionMode = false;
                                                        reloadPosts();
                                                        updateUnsaveButton();
                                                    } else {
                                                        // For any other result the selection is kept, and
                                                        // this shows the button again, so the user can retry
                                                        // with the same posts.
                                                        updateUnsaveButton();
                                                        CustomToast.make(requireContext())
                                                                .setMessage(getString(R.string.failed_unsave_photos))
                                                                .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.custom_toast_background_failed))
                                                                .setTextColor(ContextCompat.getColor(requireContext(), R.color.custom_toast_font_failed))
                                                                .withDuration(Toast.LENGTH_LONG)
                                                                .setPaddingBottom(100)
                                                                .show();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    CustomToast.make(requireContext())
                                                            .setMessage(getString(R.string.failed_unsave_photos))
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
                                                loadingIndicator.setVisibility(View.GONE);
                                                // A network error clears the selection and reloads,
                                                // unlike the failed-result branch, which keeps it.
                                                selectedIds.clear();
                                                selectionMode = false;
                                                reloadPosts();
                                                updateUnsaveButton();
                                                CustomToast.make(requireContext())
                                                        .setMessage(getString(R.string.failed_unsave_photos))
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
                            public void onCanceled() {

                            }
                        })
                        .show(getParentFragmentManager());
    }

    /**
     * Raising loadGeneration makes in-flight page responses be ignored, and resetting loadingMore
     * lets scrolling request pages again. Nothing happens before onCreateView has built
     * gridAdapter. selectedIds is left as is, so posts still selected keep their numbers after the
     * reload.
     */
    public void reloadPosts() {
        try {
            if (gridAdapter != null) {
                loadGeneration++;
                loadingMore = false;
                moments.clear();
                gridAdapter.notifyDataSetChanged();
                showBlankState(false, 0);
                loadingIndicator.setVisibility(View.VISIBLE);
                fetchPosts();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views must be found before setupRecyclerView and fetchPosts run, because both use
        // recyclerView and loadingIndicator. The adapter only needs to exist before
        // setupRecyclerView attaches it.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.profile_fragment_images, container, false);

        volleyHelper = new UserPrefs(getContext());
        responseCache = new PrefsStore(getContext());
        momentFactory = new FeedJsonMapper(getContext());

        unsaveButton = view.findViewById(R.id.unsaveButton);
        unsaveButtonContainer = view.findViewById(R.id.unsaveButtonContainer);

        gridAdapter = new MomentGridAdapter(
                getContext(),
                moments,
                selectedIds,
                new MomentGridAdapter.OnMomentActionListener() {
                    @Override
                    public void onItemClick(int position) {
                        // In selection mode a tap toggles the post. Removing the last selected id
                        // leaves selection mode. Every cell is rebound because the numbers shift:
                        // removing a from [a, b, c] turns b into 1 and c into 2.
                        if (selectionMode) {
                            if (selectedIds.contains(moments.get(position).getPostId())) {
                                for (int i = 0; i < selectedIds.size(); i++) {
                                    if (selectedIds.get(i).equals(moments.get(position).getPostId())) {
                                        selectedIds.remove(i);
                                        if (selectedIds.size() == 0) {
                                            selectionMode = false;
                                        }
                                        break;
                                    }
                                }
                            } else {
                                selectedIds.add(moments.get(position).getPostId());
                            }

                            gridAdapter.notifyDataSetChanged();
                            updateUnsaveButton();
                        } else {
                            // Outside selection mode the tapped Moment is passed to the expanded
                            // activity along with a title and an endpoint.
                            // overridePendingTransition(0, 0) turns off the open animation.
                            if (getActivity() == null) return;

                            try {
                                Intent intent = new Intent(getActivity(), PostCollectionExpandedActivity.class);
                                intent.putExtra("initial_item", (Serializable) moments.get(position));
                                intent.putExtra("title", getActivity().getString(R.string.saved_text));
                                intent.putExtra("api_url", "https://api.example/app/apis/android/moments/collection/get_saved_images_expanded.php");
                                startActivity(intent);
                                getActivity().overridePendingTransition(0, 0);
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(int position) {
                        // A long press always enters selection mode and adds the pressed post
                        // unless it is already selected.
                        selectionMode = true;
                        if (!selectedIds.contains(moments.get(position).getPostId())) {
                            selectedIds.add(moments.get(position).getPostId());
                        }
                        // Every cell is rebound because entering selection mode can change any
                        // cell's indicator.
                        gridAdapter.notifyDataSetChanged();
                        updateUnsaveButton();
                    }
                });

        recyclerView = view.findViewById(R.id.recyclerView);
        loadingIndicator = view.findViewById(R.id.progressBar);
        blankContainer = view.findViewById(R.id.blankContainer);
        blankImage = view.findViewById(R.id.blankImage);
        blankMessage = view.findViewById(R.id.blankMessage);
        blankTitle = view.findViewById(R.id.blankTitle);

        setupRecyclerView();
        fetchPosts();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreateView has already
        // called fetchPosts.
        reloadPosts();
    }
}
