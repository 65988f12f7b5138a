/*
 * Shows moment search results for a query passed in through updateQuery, mixes native ad entries
 * into the list and drives inline video playback while the list scrolls. A query change clears the
 * moments list, shows the loading view and sends one keyword request. The success callback maps
 * each returned post with FeedJsonMapper, inserts polled ads at fixed points and refreshes the
 * MomentAdapter. momentListener handles per-item actions from the adapter: an options dialog that
 * leads to block, share, download, delete and archive, plus video attachment through
 * MomentVideoPlayer. onCreateView creates the ad loader and the video player, and onPause releases
 * the player.
 */
package app.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.NativeAdLoader;
import app.confirm.ConfirmDialogListener;
import app.confirm.DeletePostDialog;
import app.dialog2.ConfirmationDialog;
import app.dialogs.DownloadContentSheet;
import app.dialogs.PostOptionsDialog;
import app.share.SharePostSheet;
import app.util.ActivityHelper;
import app.util.CustomToast2;
import app.util.FeedJsonMapper;
import app.util.JsonRequestBuilder;
import app.util.MomentVideoPlayer;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import feed.MomentAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentSearchFragment extends Fragment {

    /**
     * Current search text, compared against each request's keyword so that results for a
     * superseded query are ignored.
     */
    private String query = "";
    private UserPrefs sessionManager;
    private MomentAdapter adapter;
    private LinearLayoutManager layoutManager;
    private NativeAdLoader adProvider;
    private MomentVideoPlayer videoController;

    // Data
    private final ArrayList<Moment> moments = new ArrayList<>();
    /**
     * Emptied on every resetSearch together with moments.
     */
    private final ArrayList<String> viewedMomentIds = new ArrayList<>();

    // Views
    RecyclerView resultList;
    RelativeLayout noResultContainer, loadingContainer;
    TextView noResultMessage;

    @SuppressLint("SetTextI18n")
    private void updateNoResultView(boolean isShowing) {
        // The message appears only for a non-empty query. For query "sunset" the text is start +
        // "sunset" + end.
        if (isShowing && !query.isEmpty()) {
            if (noResultContainer != null)
                noResultContainer.setVisibility(View.VISIBLE);

            Context context = getContext();
            if (context == null)
                return;

            String start = getContext().getString(R.string.explore_search_no_result_start);
            String end = getContext().getString(R.string.explore_search_no_result_end);
            noResultMessage.setText(start + query + end);
        } else {
            if (noResultContainer != null)
                noResultContainer.setVisibility(View.GONE);
        }
    }

    // Request Moments
    private void searchMoments(String keyword) {
        Context context = getContext();
        if (context == null)
            return;

        JsonRequestBuilder.create(context)
                .setUrl("https://social.example/app/apis/android/search/search_photos_script.php")
                .addParam("keyword", keyword)
                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String stringResponse) {
                        // keyword is the value this request was sent with. If updateQuery has
                        // since changed query, for example from "sun" to "sunset", the stale
                        // response returns here before it hides the loading view or adds anything.
                        if (!keyword.equals(query))
                            return;

                        loadingContainer.setVisibility(View.GONE);

                        try {
                            JSONObject response = new JSONObject(stringResponse);

                            // Posts are read from moment_data. A missing key or a bad element
                            // throws JSONException, which lands in the catch.
                            JSONArray rawData = response.getJSONArray("moment_data");

                            FeedJsonMapper mapper = new FeedJsonMapper(getContext());
                            for (int i = 0; i < rawData.length(); i++) {
                                // Native ads go in at the start and in the middle of the list
                                if (i == 0 || i == rawData.length() / 2) {
                                    // pollAd may return null, and only items of type 2 become
                                    // entries, flagged with feed type 2002 and carrying the native
                                    // ad. With 6 posts, ad checks happen before post 0 and before
                                    // post 3, giving at most 8 entries. With 1 post, i==0 and
                                    // 1/2==0 coincide, so only one ad is polled.
                                    NativeAdLoader.AdItem nativeAd = adProvider.pollAd();
                                    if (nativeAd != null && nativeAd.getType() == 2) {
                                        Moment adPost = new Moment();
                                        adPost.setFeedType(2002);
                                        adPost.setUnifiedNativeAd(nativeAd.getNativeAd());

                                        moments.add(adPost);
                                    }
                                }

                                JSONObject post = rawData.getJSONObject(i);
                                // Ad entries and parsed posts share one list, so list positions
                                // count ads as well as posts.
                                moments.add(mapper.parseMoment(post));
                            }

                            // Entries are appended to the list that updateQuery cleared before
                            // sending.
                            if (!moments.isEmpty()) {
                                adapter.notifyDataSetChanged();
                                updateNoResultView(false);
                            } else {
                                updateNoResultView(true);
                            }
                        } catch (JSONException j) {
                            // A parse failure part-way through discards already-added entries
                            // from moments. The user sees the no-result message.
                            j.printStackTrace();
                            clearList();
                            updateNoResultView(true);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // A failed request looks to the user the same as an empty result.
                        loadingContainer.setVisibility(View.GONE);
                        updateNoResultView(true);
                    }
                })
                .send();
    }

    /**
     * Callbacks the adapter invokes per item. The options path builds dialogs and sends requests,
     * while the paging and refresh hooks do nothing.
     */
    final MomentAdapter.MomentListener momentListener = new MomentAdapter.MomentListener() {
        @Override
        public void onOptionsClick(Moment moment) {
            // Own-post options are enabled only when the post's user id equals the signed-in user
            // id from sessionManager, which onCreateView must already have created.
            PostOptionsDialog.newInstance(getContext(), moment.getPostId())
                    .setShowOwnOptions(moment.getUserId().equals(sessionManager.getUserId()))
                    .setTargetUserId(moment.getUserId())
                    .setUsername(moment.getDisplayName())
                    .setCaption(moment.getDisplayPicture())
                    .setMediaInfo(moment.getPostPicture())
                    .setActionListener(new PostOptionsDialog.PostActionListener() {
                        @Override
                        public void onDownload(String contentId) {
                            openDownloadSheet(contentId);
                        }

                        @Override
                        public void onBlockUser(String targetUserId, String username) {
                            // Blocking needs confirmation first. The dialog title is the block
                            // label followed by a space and the username.
                            ConfirmationDialog blockDialog = new ConfirmationDialog(
                                    getContext(),
                                    getString(R.string.other_profile_option_block) + " " + username,
                                    getString(R.string.user_block_dialog_description),
                                    new ConfirmationDialog.ConfirmationListener() {
                                        @Override
                                        public void onConfirmed() {
                                            // The success toast is shown for any response that
                                            // reaches onSuccess; the response body is not
                                            // inspected.
                                            JsonRequestBuilder.create(getContext())
                                                    .setUrl("https://social.example/app/apis/android/user_action/block_user_script.php")
                                                    .addParam("other_user_id", targetUserId)
                                                    .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                                                        @Override
                                                        public void onSuccess(Context context, String stringResponse) {
                                                            CustomToast2.showToast(getContext(), getString(R.string.blocked) + " @" + username);
                                                        }

                                                        @Override
                                                        public void onError(Context context, VolleyError error) {
                                                            CustomToast2.showToast(getContext(), getString(R.string.failed_to_block) + " @" + username);
                                                        }
                                                    })
                                                    .send();
                                        }

                                        @Override
                                        public void onCancelled() {}
                                    }
                            );
                            // The dialog is shown only when it has a window, and its background is
                            // made transparent first.
                            if (blockDialog.getWindow() != null) {
                                blockDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                blockDialog.show();
                            }
                        }

                        @Override
                        public void onShareMoment(String postId, String postUserId, String username, String picture, String caption) {
                            // this::openDownloadSheet refers to the private method of this
                            // PostActionListener, so the share sheet's download action opens the
                            // same sheet as onDownload.
                            SharePostSheet sharePostSheet = new SharePostSheet(
                                    getActivity(),
                                    SelectChatActivity.PostData.create()
                                            .setUserId(postUserId)
                                            .setDisplayName(username)
                                            .setDisplayPicture(picture)
                                            .setId(postId)
                                            .setPicture(caption)
                                            .setType(101)
                                    , this::openDownloadSheet
                            );
                            sharePostSheet.show(getParentFragmentManager(), sharePostSheet.getTag());
                        }

                        private void openDownloadSheet(String contentId) {
                            // Shown through this fragment's child fragment manager, whereas the
                            // options dialog and share sheet use the parent manager.
                            DownloadContentSheet downloadSheet = DownloadContentSheet.newInstance(contentId);
                            downloadSheet.showSafely(getChildFragmentManager());
                        }

                        @Override
                        public void onDeletePost(String postId) {
                            // The delete dialog is shown only when it has a window, and its
                            // listener is attached after show. Confirming refreshes the hosting
                            // activity through ActivityHelper, and cancelling only dismisses the
                            // dialog.
                            DeletePostDialog deleteDialog = new DeletePostDialog(requireActivity(), postId);
                            if (deleteDialog.getWindow() != null)
                                deleteDialog.show();

                            deleteDialog.setOnDialogButtonPressedListener(new ConfirmDialogListener() {
                                @Override
                                public void onConfirm() {
                                    ActivityHelper.refresh(getActivity());
                                }

                                @Override
                                public void onCancel() {
                                    deleteDialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onArchivePost(String postId) {
                            JsonRequestBuilder.create(getContext())
                                    .setUrl("https://social.example/app/apis/android/moments/archive_moment_script.php")
                                    .addParam("post_id", postId)
                                    .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                                        @Override
                                        public void onSuccess(Context context, String stringResponse) {
                                            try {
                                                JSONObject response = new JSONObject(stringResponse);
                                                // Only a result of 1 counts as archived, which shows
                                                // a success toast and then triggers a back press on
                                                // the activity. Any other value, a parse error or a
                                                // network error shows the failure toast.
                                                int result = response.getInt("result");

                                                if (result == 1) {
                                                    CustomToast2.makeToast(getContext(), getString(R.string.moment_archive_success), Toast.LENGTH_SHORT).show();
                                                    requireActivity().onBackPressed();
                                                } else {
                                                    CustomToast2.makeToast(getContext(), getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                CustomToast2.makeToast(getContext(), getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onError(Context context, VolleyError error) {
                                            CustomToast2.makeToast(getContext(), getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .send();
                        }
                    })
                    .showDialog(getParentFragmentManager());
        }

        @Override
        public void onAttachVideo(int position, RelativeLayout videoContainer, ProgressBar videoLoader, StyledPlayerView playerView, TextView volumeButton) {
            // position indexes the moments list directly, and that list holds ad entries as well
            // as posts.
            Moment moment = moments.get(position);
            videoController.attachVideo(position, moment, videoContainer, videoLoader, playerView, volumeButton);
        }

        // Retry, refresh, load-more and position hooks are left empty; search results arrive from
        // a single request per query.
        @Override
        public void onRetry() {}

        @Override
        public void onRefresh() {}

        @Override
        public void onLoadMoreRequested() {}

        @Override
        public void onPositionChanged(int position) {}
    };

    /**
     * Clears both lists and shows the loading view. The null checks cover calls made before
     * onCreateView.
     */
    public void resetSearch() {
        updateNoResultView(false);
        moments.clear();
        viewedMomentIds.clear();

        if (adapter != null)
            adapter.notifyDataSetChanged();

        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used by the parse-error path. It empties moments but leaves the views and viewedMomentIds
     * unchanged.
     */
    public void clearList() {
        moments.clear();

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * The query is stored before resetSearch, so in-flight responses for the old value fail the
     * keyword check. An empty query sends nothing and hides both the loading view and the
     * no-result view.
     */
    public void updateQuery(String query) {
        this.query = query;

        resetSearch();

        if (!query.isEmpty()) {
            searchMoments(query);
        } else {
            if (loadingContainer != null)
                loadingContainer.setVisibility(View.GONE);
            updateNoResultView(false);
        }
    }

    /**
     * Called from onPause. It releases the video controller if onCreateView has created it.
     */
    public void pauseVideos() {
        if (videoController != null) {
            videoController.release();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.main_search_fragment, container, false);

        sessionManager = new UserPrefs(getContext());

        // Setup Views
        noResultContainer = rootView.findViewById(R.id.noResultContainer);
        loadingContainer = rootView.findViewById(R.id.loadingContainer);
        noResultMessage = rootView.findViewById(R.id.noResultMessage);
        resultList = rootView.findViewById(R.id.recyclerView);

        // The adapter is built over the moments list, with momentListener for item actions and the
        // parent fragment manager.
        adapter = new MomentAdapter(getContext(), moments, getActivity(), null, null, null, momentListener, getParentFragmentManager());

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        resultList.setLayoutManager(layoutManager);
        // Tells the RecyclerView that changes to its content do not change its own size.
        resultList.setHasFixedSize(true);

        resultList.setAdapter(adapter);

        // Ads and video playback
        adProvider = NativeAdLoader.create(getActivity(), 5, 102);
        videoController = new MomentVideoPlayer(getActivity());

        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (videoController == null)
                    return;

                Moment firstPost = null;
                Moment lastPost = null;

                // firstPost comes from the first fully visible position, and lastPost from the
                // first visible position, which may be only partly shown. Either stays null on
                // NO_POSITION, as with an empty list.
                int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (firstVisibleItem != RecyclerView.NO_POSITION) {
                    firstPost = moments.get(layoutManager.findFirstCompletelyVisibleItemPosition());
                }

                int lastVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (lastVisibleItem != RecyclerView.NO_POSITION) {
                    lastPost = moments.get(layoutManager.findFirstVisibleItemPosition());
                }

                videoController.onListScrolled(layoutManager, firstPost, lastPost);
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        // super.onPause runs first, as Fragment requires, and then any video playback is released.
        super.onPause();

        pauseVideos();
    }
}
