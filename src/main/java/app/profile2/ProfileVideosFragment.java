/*
 * Shows one user's videos as a three-column grid with paged loading. onCreateView reads
 * profile_user_id from the arguments, builds the adapter and fetches the first page. That page
 * replaces the list and, for the signed-in user's own profile, is cached so a failed or malformed
 * response can fall back to it. Scrolling near the end asks for the next page, using the id of the
 * last loaded post as the cursor. Placeholder items mark the list end or a pending page and are
 * removed before new posts are added. A long press opens a preview, whose actions lead to comment,
 * share and download sheets.
 */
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.comment.sheet.CommentInputSheet;
import app.comment.sheet.JalrerixCommentSheet;
import app.dialog2.MediaPreviewDialog;
import app.dialogs.DownloadContentSheet;
import app.launch.JalrerixIntents;
import app.share.SharePostSheet;
import app.util.FeedJsonMapper;
import app.util.JsonRequestBuilder;
import app.util.PrefsStore;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Jalrerix.Search.VideoAdapter;
import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileVideosFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout blankContainer;
    private ImageView blankImage;
    private TextView blankMessage;
    private TextView blankTitle;

    private VideoAdapter adapter;
    private UserPrefs session;
    private PrefsStore postCache;
    private FeedJsonMapper profileStore;
    /**
     * Shared by the adapter, the paging code and collectVideos. It is only cleared or changed
     * here, and every change is followed by a notify on the adapter.
     */
    private final ArrayList<JalrerixContent> videos = new ArrayList<>();

    /**
     * Paging state. hasMore is cleared once the server reports nothing remaining, isLoading blocks
     * overlapping extension requests, and lastPostId holds the id of the last real post parsed.
     */
    private boolean hasMore = true;
    private String lastPostId = "0", profileUserId = "";
    private boolean isLoading = false;

    private JalrerixCommentSheet optionsSheet;
    private CommentInputSheet reportSheet;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.profile_fragment_videos, container, false);
        // Without a context nothing is set up, so refresh and scrollToTop find a null adapter and
        // do nothing.
        if (getContext() == null) return rootView;

        // The key matches the one ProfilePagerAdapter puts in the shared Bundle.
        profileUserId = getArguments().getString("profile_user_id");
        session = new UserPrefs(getContext());
        postCache = new PrefsStore(getContext());
        profileStore = new FeedJsonMapper(getContext());

        adapter = new VideoAdapter(getContext(), videos, new VideoAdapter.VideoClickListener() {
            @Override
            public void onVideoClicked(int position) {
                // Only a failing videos.get(position) inside the try is caught. The opened screen
                // gets up to five type-101 items starting at the tapped one, plus the address it
                // uses to extend the list for this profile.
                if (getActivity() == null) return;
                try {
                    // Make intent to open secondary activity
                    Intent detailIntent = JalrerixIntents.secondaryIntentWithExtension(
                            getActivity(),
                            collectVideos(position, 5),
                            true,
                            "@" + videos.get(position).getUserName(),
                            "https://api.app.example/app/apis/android/jalrerix/jalrerix_extension_by_profile.php?profile_user_id=" + profileUserId
                    );
                    startActivity(detailIntent);
                    getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVideoLongClicked(int position) {
                // The dialog is shown only when it has a window. The listener is attached
                // afterwards and used only by later user actions.
                MediaPreviewDialog previewDialog = new MediaPreviewDialog(getContext(), videos.get(position), profileUserId, "videos");
                if (previewDialog.getWindow() != null) previewDialog.show();

                previewDialog.setVideoPreviewListener(new MediaPreviewDialog.VideoPreviewListener() {
                    @Override
                    public void onVideoPreviewAction(JalrerixContent videoContent) {
                        // The comment sheet is kept in optionsSheet because sheetListener forwards
                        // typed text to it. It must exist before openInputSheet opens the input
                        // sheet.
                        optionsSheet = new JalrerixCommentSheet(requireContext(), videoContent, new JalrerixCommentSheet.OnInputTypeListener() {
                            @Override public void onInputTypeSelected(int postType) { openInputSheet(postType); }
                        });

                        optionsSheet.show(requireActivity().getSupportFragmentManager(), optionsSheet.getTag());
                    }

                    @Override
                    public void onVideoPreviewOpened(JalrerixContent content) {
                        // Only type-101 items offer sharing. The thumbnail has the storage base
                        // prefix removed, so only the remaining path is passed on.
                        if (content.getItemType() == 101) {
                            SharePostSheet sharePostSheet = new SharePostSheet(getActivity(), SelectChatActivity.PostData.create()
                                    .setUserId(content.getUserId())
                                    .setDisplayName(content.getDisplayName())
                                    .setDisplayPicture(content.getDisplayPicture())
                                    .setId(content.getPostId())
                                    .setPicture(content.getThumbnail()
                                            .replace("https://storage.app.example/media-main/compressed-image/", ""))
                                    .setType(102), url2 -> openDownloadSheet(url2));

                            sharePostSheet.show(requireActivity().getSupportFragmentManager(), sharePostSheet.getTag());
                        }
                    }

                    private void openInputSheet(int postType) {
                        reportSheet = new CommentInputSheet(requireActivity(), postType, sheetListener);
                        reportSheet.show(requireActivity().getSupportFragmentManager(), reportSheet.getTag());
                    }

                    private void openDownloadSheet(String mediaUrl) {
                        DownloadContentSheet.newInstance(mediaUrl).showSafely(requireActivity().getSupportFragmentManager());
                    }
                });
            }
        }, 0);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        progressBar = rootView.findViewById(R.id.progressBar);
        blankContainer = rootView.findViewById(R.id.blankContainer);
        blankImage = rootView.findViewById(R.id.blankImage);
        blankMessage = rootView.findViewById(R.id.blankMessage);
        blankTitle = rootView.findViewById(R.id.blankTitle);

        setupRecyclerView();
        fetchInitialVideos();
        return rootView;
    }

    private void setupRecyclerView() {
        // Three columns. The placeholders added after each page come from createGridPlaceholders,
        // which is given the current list size.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The next page is requested once layoutManager.findLastVisibleItemPosition() is within six of the list end. For
        // example, with 30 items it fires at 24 or more, but only while hasMore is set and no load
        // is running.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // videos.size() counts the placeholders too, so the six-item window reaches into
                // the trailing placeholder rows.
                if (hasMore && !isLoading && layoutManager.findLastVisibleItemPosition() >= videos.size() - 6) {
                    loadMorePosts();
                }
            }
        });
    }

    /**
     * Clears the list and fetches the first page again. It does nothing before onCreateView has
     * built the adapter, and a RuntimeException is only printed.
     */
    public void refresh() {
        try {
            // Clear all stored post and clean from memory
            if (adapter != null) {
                // Clearing and notifying before the request means stale tiles disappear at once,
                // and the progress bar stands in until the response arrives.
                videos.clear();
                adapter.notifyDataSetChanged();
                showBlankState(false, 0);
                progressBar.setVisibility(View.VISIBLE);
                fetchInitialVideos();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void scrollToTop() {
        if (recyclerView != null && adapter != null) {
            // With two items or fewer the grid is not scrolled. smoothScrollToPosition animates to
            // item 0.
            if (adapter.getItemCount() > 2) {
                // Scroll to top only when there are more than 2 items
                if (recyclerView.getLayoutManager() != null)
                    recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
            }
        }
    }


    private void fetchInitialVideos() {
        // profileUserId may be null when the argument is missing, in which case no request is
        // sent.
        if (getContext() == null || profileUserId == null) return;
        progressBar.setVisibility(View.VISIBLE);
        try {
           JsonRequestBuilder.create(getContext())
                    .setUrl("https://api.app.example/app/apis/android/profile_v2/profile_post_videos_init_script.php")
                    .addParam("profile_user_id", profileUserId)
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        // The success path hides the progress bar and parses the response. Any
                        // parse failure is handled inside loadPostsFromJson.
                        @Override public void onSuccess(Context context, String response) {
                            // Request feed posts successfully
                            progressBar.setVisibility(View.GONE);
                            loadPostsFromJson(response, false);
                        }

                        @Override public void onError(Context context, VolleyError error) {
                            // Failed to fetch feed posts
                            progressBar.setVisibility(View.GONE);
                            // Load cache
                            if (profileUserId.equals(session.getUserId()) && postCache.readString("https://api.app.example/app/apis/android/profile_v2/profile_post_videos_init_script.php").length() > 0) {
                                loadPostsFromJson(postCache.readString("https://api.app.example/app/apis/android/profile_v2/profile_post_videos_init_script.php"), true);
                            } else {
                                showBlankState(true, 0);
                            }
                        }
                    }).send();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list with the first page. isCache stops the fallback from recursing: a response
     * read from the cache never triggers a second cache read.
     */
    private void loadPostsFromJson(String response, boolean isCache) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("jalrerix_content");

            videos.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                JalrerixContent video = new JalrerixContent(getContext(), jsonArray.getJSONObject(i));
                videos.add(video);
                // The last item parsed sets the cursor that loadMorePosts sends as
                // last_loaded_post_id.
                lastPostId = video.getPostId();
            }

            if (jsonArray.length() > 0) {
                // For example, ten posts with remaining_post 4 set hasMore and add grid
                // placeholders after them. Ten posts with remaining_post 0 add three placeholders
                // from createPlaceholders and stop paging. An empty array leaves the list empty
                // and stops paging.
                if (jsonObject.getInt("remaining_post") > 0) {
                    hasMore = true;
                    appendPlaceholders();
                } else {
                    hasMore = false;
                    videos.addAll(JalrerixContent.createPlaceholders(3));
                }
            } else {
                hasMore = false;
            }

            adapter.notifyDataSetChanged();
            // Blank type 1 is the no-videos message, shown only when the list, placeholders
            // included, is empty.
            showBlankState(videos.size() == 0, 1);

            // The response is cached only after it has parsed, so the cache never holds text that
            // failed here.
            if (profileUserId.equals(session.getUserId())) {
                // Caching value
                postCache.writeString("https://api.app.example/app/apis/android/profile_v2/profile_post_videos_init_script.php", response);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A bad cached response leaves the list as it is. A bad live response for the
            // signed-in user's own profile falls back to the cache once.
            if (!isCache) {
                if (profileUserId.equals(session.getUserId()) && postCache.readString("https://api.app.example/app/apis/android/profile_v2/profile_post_videos_init_script.php").length() > 0) {
                    loadPostsFromJson(postCache.readString("https://api.app.example/app/apis/android/profile_v2/profile_post_videos_init_script.php"), true);
                } else {
                    showBlankState(true, 0);
                }
            }
        }
    }

    private void loadMorePosts() {
        if (getContext() == null || profileUserId == null) return;
        // isLoading is cleared in both callbacks, so a failed request lets the next scroll try
        // again with the same cursor.
        isLoading = true;
        JsonRequestBuilder.create(getContext())
                .setUrl("https://api.app.example/app/apis/android/profile_v2/profile_post_videos_extension_script.php")
                .addParam("profile_user_id", profileUserId)
                .addParam("last_loaded_post_id", lastPostId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override public void onSuccess(Context context, String response) {
                        // Request feed posts successfully
                        removePlaceholders();
                        appendPostsFromJson(response);
                        isLoading = false;
                    }

                    @Override public void onError(Context context, VolleyError error) { isLoading = false; }
                }).send();
    }

    private void appendPostsFromJson(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("jalrerix_content");
            // old is the insertion start. For example, with 12 posts and 4 new ones plus
            // placeholders, notifyItemRangeInserted(12, size − 12) covers the new posts and the
            // placeholders together.
            int old = videos.size();

            for (int i = 0; i < jsonArray.length(); i++) {
                JalrerixContent video = new JalrerixContent(getContext(), jsonArray.getJSONObject(i));
                videos.add(video);
                lastPostId = video.getPostId();
            }

            if (jsonObject.getInt("remaining_post") > 0) {
                hasMore = true;
                appendPlaceholders();
                adapter.notifyItemRangeInserted(old, videos.size() - old);
            } else {
                hasMore = false;
                adapter.notifyItemRangeInserted(old, videos.size() - old);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void appendPlaceholders() {
        // The placeholder count depends on the current list size, passed to
        // createGridPlaceholders.
        videos.addAll(JalrerixContent.createGridPlaceholders(videos.size()));
    }

    private void removePlaceholders() {
        // Walking backwards keeps the indices still to be visited unchanged after each removal,
        // and each removal is announced at its own index.
        for (int i = videos.size() -1; i >= 0; i--) {
            if (videos.get(i).getItemType() == 201 ||
                    videos.get(i).getItemType() == 202) {
                videos.remove(i);
                adapter.notifyItemRemoved(i);
            }
        }
    }

    /**
     * blankType selects the message: 0 means connection error and 1 means no videos. Other values only
     * swap visibility.
     */
    private void showBlankState(boolean isShow, int blankType) {
        if (isShow) {
            blankContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            // The containers are switched before this check, so visibility changes even without a
            // context. Only the texts and image need one.
            if (getContext() == null) return;
            // SetImages for the blank state
            if (blankType == 0) {
                // Unstable connection
                blankImage.setImageResource(R.drawable.blank_unstable_connection);
                blankTitle.setText(getContext().getString(R.string.unstable_connection));
                blankMessage.setText(getContext().getString(R.string.unstable_connection_message));
            } else if (blankType == 1) {
                blankImage.setImageResource(R.drawable.blank_profile_video);
                // Own and other profiles get different empty-state wording.
                if (profileUserId.equals(session.getUserId())) {
                    // No video
                    blankTitle.setText(getContext().getString(R.string.blank_profile_no_videos));
                    blankMessage.setText(getContext().getString(R.string.blank_profile_no_videos_message));
                } else {
                    blankTitle.setText(getContext().getString(R.string.blank_other_profile_no_videos));
                    blankMessage.setText(getContext().getString(R.string.blank_other_profile_no_videos_message));
                }
            }
        } else {
            blankContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collects up to limit items of type 101 from startPos to the end, skipping other types. For
     * example, with types [101, 201, 101, 101] from startPos 0 and limit 2, it returns the items
     * at 0 and 2.
     */
    private ArrayList<JalrerixContent> collectVideos(int startPos, int limit) {
        ArrayList<JalrerixContent> videoContents = new ArrayList<>();
        for (int i = startPos; i < videos.size(); i++) {
            if (videos.get(i).getItemType() == 101) {
                videoContents.add(videos.get(i));
            }
            if (videoContents.size() >= limit) {
                // reach the jalrerix limit
                break;
            }
        }
        return videoContents;
    }

    /**
     * Forwards text from the input sheet to the comment sheet opened in onVideoPreviewAction. Each
     * method returns early once the activity is destroyed.
     */
    CommentInputSheet.CommentActionListener sheetListener = new CommentInputSheet.CommentActionListener() {
        @Override
        public void sendComment(String comment) {
            if (requireActivity().isDestroyed()) return;
            optionsSheet.sendText(comment);
        }

        @Override
        public void sendReply(String comment, int position) {
            if (requireActivity().isDestroyed()) return;
            optionsSheet.replyToComment(comment, position);
        }

        @Override
        public void sendNestedReply(String comment, int position) {
            if (requireActivity().isDestroyed()) return;
            optionsSheet.replyToCommentFromSheet(comment, position);
        }
    };
}
