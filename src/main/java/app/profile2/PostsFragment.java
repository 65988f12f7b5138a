package app.profile2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.MediaPreviewDialog;
import app.dialogs.DownloadContentSheet;
import app.share.SharePostSheet;
import app.util.FeedJsonMapper;
import app.util.JsonRequestBuilder;
import app.util.PrefsStore;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.Profile.ProfilePostExpandedActivity;
import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.LayoutManager.SpannedGridLayoutManagerCustom;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First profile tab: the user's own posts (pictures, carousels and reposts) on a three-column
 * grid, paged by last_loaded_post_id. Markers are padded to whole rows of three, as in the tagged
 * tab: the tail is [end, end, end] when nothing remains, and [end, loading, end, end, end, end]
 * while more pages exist.
 */
public class PostsFragment extends Fragment {
    private static final String INIT_URL = "https://app.example/app/apis/android/profile/profile_post_images_init_script.php";
    private static final String EXTENSION_URL = "https://app.example/app/apis/android/profile/profile_post_images_extension_script.php";
    private static final String EXPANDED_URL = "https://app.example/app/apis/android/profile/profile_post_images_expanded_script.php";

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout blankContainer;
    private ImageView blankImage;
    private TextView blankMessage;
    private TextView blankTitle;
    private UserPrefs userSession;
    private PrefsStore responseCache;
    private FeedJsonMapper momentParser;
    private MomentGridAdapter adapter;
    private final ArrayList<Moment> moments = new ArrayList<>();

    private boolean hasMore = true;
    private String lastLoadedPostId = "0";
    private boolean loadingMore = false;
    private String profileUserId = "";

    public PostsFragment() {
        // Required empty public constructor
    }

    private void addEndMarker() {
        Moment endMarkerMoment = new Moment();
        endMarkerMoment.setSecondaryFeedType(1);   // End marker

        // One instance fills the last row of the grid three times.
        moments.add(endMarkerMoment);
        moments.add(endMarkerMoment);
        moments.add(endMarkerMoment);
    }

    /**
     * Puts the loading marker in the middle column of its own row, followed by a row of end
     * markers.
     */
    private void addLoadingMarker() {
        Moment endMarkerMoment = new Moment();
        Moment loadingMarkerMoment = new Moment();
        endMarkerMoment.setSecondaryFeedType(1);   // End marker
        loadingMarkerMoment.setSecondaryFeedType(2);   // Loading marker

        moments.add(endMarkerMoment);
        moments.add(loadingMarkerMoment);
        moments.add(endMarkerMoment);

        addEndMarker();
    }

    /**
     * blankType 0 is the unstable-connection state, 1 the no-posts state (own or other profile).
     */
    private void showBlankState(boolean isBlank, int blankType) {
        if (isBlank) {
            blankContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            if (getContext() != null) {
                if (blankType == 0) {
                    blankImage.setImageResource(R.drawable.blank_unstable_connection);
                    blankTitle.setText(getContext().getString(R.string.unstable_connection));
                    blankMessage.setText(getContext().getString(R.string.unstable_connection_message));
                } else if (blankType == 1) {
                    blankImage.setImageResource(R.drawable.blank_profile_image);
                    if (profileUserId.equals(userSession.getUserId())) {
                        blankTitle.setText(getContext().getString(R.string.blank_profile_no_posts));
                        blankMessage.setText(getContext().getString(R.string.blank_profile_no_posts_message));
                    } else {
                        blankTitle.setText(getContext().getString(R.string.blank_other_profile_no_posts));
                        blankMessage.setText(getContext().getString(R.string.blank_other_profile_no_posts_message));
                    }
                }
            }
        } else {
            blankContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for the page after lastLoadedPostId. loadingMore is cleared once the page is answered,
     * so a failed page is asked for again by scrolling.
     */
    private void loadMorePosts() {
        if (getContext() != null) {
            loadingMore = true;

            JsonRequestBuilder.create(getContext())
                    .setUrl(EXTENSION_URL)
                    .addParam("profile_user_id", profileUserId)
                    .addParam("last_loaded_post_id", lastLoadedPostId)
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            // The trailing markers go before the new posts are appended.
                            removeLoadingMarkers();
                            appendPosts(response);
                            loadingMore = false;
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            loadingMore = false;
                        }
                    })
                    .send();
        }
    }

    private void appendPosts(String response) {
        try {
            JSONObject jroot = new JSONObject(response);
            JSONArray momentDataList = jroot.getJSONArray("post_data");
            int start = moments.size();

            for (int i = 0; i < momentDataList.length(); i++) {
                Moment moment = momentParser.parseMoment(momentDataList.getJSONObject(i));
                moments.add(moment);
                lastLoadedPostId = moment.getPostId();
            }

            if (jroot.getInt("remaining_post") > 0) {
                hasMore = true;
                addLoadingMarker();
            } else {
                hasMore = false;
                addEndMarker();
            }
            adapter.notifyItemRangeInserted(start, moments.size() - start);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list with the first page. fromCache stops a failing cached copy from being
     * loaded again.
     */
    private void loadPosts(String postData, boolean fromCache) {
        try {
            JSONObject jroot = new JSONObject(postData);
            JSONArray momentDataList = jroot.getJSONArray("post_data");
            moments.clear();

            for (int i = 0; i < momentDataList.length(); i++) {
                Moment moment = momentParser.parseMoment(momentDataList.getJSONObject(i));
                moments.add(moment);
                lastLoadedPostId = moment.getPostId();
            }

            if (momentDataList.length() > 0) {
                if (jroot.getInt("remaining_post") > 0) {
                    hasMore = true;
                    addLoadingMarker();
                } else {
                    hasMore = false;
                    addEndMarker();
                }
            } else {
                hasMore = false;
            }

            adapter.notifyDataSetChanged();
            showBlankState(moments.size() == 0, 1);     // 1 = No posts

            // Only the signed-in user's own first page is cached.
            if (profileUserId.equals(userSession.getUserId())) {
                responseCache.writeString(INIT_URL, postData);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            if (!fromCache) {
                if (profileUserId.equals(userSession.getUserId()) && responseCache.readString(INIT_URL).length() > 0) {
                    loadPosts(responseCache.readString(INIT_URL), true);
                } else {
                    showBlankState(true, 0);    // 0 = Unstable connection
                }
            }
        }
    }

    private void fetchInitialPosts() {
        if (getContext() != null) {
            progressBar.setVisibility(View.VISIBLE);

            JsonRequestBuilder.create(getContext())
                    .setUrl(INIT_URL)
                    .addParam("profile_user_id", profileUserId)
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            progressBar.setVisibility(View.GONE);
                            loadPosts(response, false);
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            progressBar.setVisibility(View.GONE);

                            if (profileUserId.equals(userSession.getUserId()) && responseCache.readString(INIT_URL).length() > 0) {
                                loadPosts(responseCache.readString(INIT_URL), true);
                            } else {
                                showBlankState(true, 0);    // 0 = Unstable connection
                            }
                        }
                    })
                    .send();
        }
    }

    /**
     * Opens the expanded list starting at the given post, with no transition.
     */
    private void openExpanded(Moment moment) {
        if (getActivity() != null) {
            Intent postExpandedIntent = new Intent(getActivity(), ProfilePostExpandedActivity.class);
            postExpandedIntent.putExtra("initial_item", moment);
            postExpandedIntent.putExtra("title", getActivity().getString(R.string.profile_tab_photos));
            postExpandedIntent.putExtra("profile_user_id", profileUserId);
            postExpandedIntent.putExtra("api_url", EXPANDED_URL);
            startActivity(postExpandedIntent);
            getActivity().overridePendingTransition(0, 0);
        }
    }

    private void onPostClick(int position) {
        openExpanded(moments.get(position));
    }

    /**
     * A long press opens the preview dialog: opening it goes to the expanded list, its action
     * shares the post.
     */
    private void onPostLongClick(int position) {
        MediaPreviewDialog previewDialog = new MediaPreviewDialog(getContext(), moments.get(position), profileUserId, "photos");

        if (previewDialog.getWindow() != null) {
            previewDialog.show();
        }

        previewDialog.setPhotoPreviewListener(new MediaPreviewDialog.PhotoPreviewListener() {
            @Override
            public void onPhotoPreviewOpened(Moment photo) {
                openExpanded(photo);
                previewDialog.dismiss();
            }

            @Override
            public void onPhotoPreviewAction(Moment photo) {
                previewDialog.dismiss();

                SharePostSheet sheet = new SharePostSheet(getActivity(), SelectChatActivity.PostData.create()
                        .setUserId(photo.getUserId())
                        .setDisplayName(photo.getDisplayName())
                        .setDisplayPicture(photo.getDisplayPicture())
                        .setId(photo.getPostId())
                        .setPicture(photo.getPostPicture())
                        .setType(101), postPicture -> DownloadContentSheet.newInstance(postPicture).showSafely(getChildFragmentManager()));
                sheet.show(getParentFragmentManager(), sheet.getTag());
            }
        });
    }

    /**
     * Removes trailing markers by index until it reaches a post. The end-marker rows reuse one
     * instance, so removal goes by position.
     */
    private void removeLoadingMarkers() {
        for (int i = moments.size() - 1; i >= 0; i--) {
            if (moments.get(i).getSecondaryFeedType() == 2 || moments.get(i).getSecondaryFeedType() == 1) {
                moments.remove(i);
                adapter.notifyItemRemoved(i);
            } else {
                return;
            }
        }
    }

    private void setupRecyclerView() {
        SpannedGridLayoutManagerCustom layoutManager = new SpannedGridLayoutManagerCustom(
                SpannedGridLayoutManagerCustom.Orientation.VERTICAL,
                3);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The loading row and the end row take the last six cells of the grid.
                if (hasMore && !loadingMore && layoutManager.findLastVisibleItemPosition() >= moments.size() - 6) {
                    loadMorePosts();
                }
            }
        });
    }

    /**
     * Clears the grid and fetches the first page again.
     */
    public void refresh() {
        try {
            moments.clear();
            adapter.notifyDataSetChanged();
            showBlankState(false, 0);
            fetchInitialPosts();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void scrollToTop() {
        if (recyclerView != null && adapter != null && adapter.getItemCount() > 2 && recyclerView.getLayoutManager() != null) {
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.profile_fragment_posts, container, false);

        if (getContext() == null) {
            return view;
        }

        profileUserId = getArguments().getString("profile_user_id");
        userSession = new UserPrefs(getContext());
        responseCache = new PrefsStore(getContext());
        momentParser = new FeedJsonMapper(getContext());

        adapter = new MomentGridAdapter(getContext(), moments, this::onPostClick, this::onPostLongClick);

        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        blankContainer = view.findViewById(R.id.blankContainer);
        blankImage = view.findViewById(R.id.blankImage);
        blankMessage = view.findViewById(R.id.blankMessage);
        blankTitle = view.findViewById(R.id.blankTitle);

        setupRecyclerView();
        fetchInitialPosts();

        return view;
    }
}
