/*
 * Shows a vertical list of trending moments that pages as it scrolls, refreshes on pull, and opens
 * a post-options dialog for a tapped moment. onCreateView calls loadInitial; loadMore appends
 * batches without repeated ids once loaded is set; a refresh empties the list, sets refreshing and
 * calls loadInitial again. The loading flag keeps initial and extension requests to one at a time,
 * and refreshing only decides whether the progress bar shows. The dialog's actions are handled by
 * nested static classes. They reach the fragment through a chain of fields, from a response
 * callback to its dialog listener, then the handler, then the fragment, to get context, strings
 * and fragment managers when each action runs.
 */
package app.search2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import app.util.UserPrefs;
import app.widgets.SpinnerDrawable;
import feed.MomentAdapter;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.CustomWidgets.CustomPullRefresh.PullRefreshLayout;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingStatusFragment extends Fragment {

    //--------------------------------------------------------------------
    // VARIABLES
    //--------------------------------------------------------------------

    private UserPrefs userSession;
    /**
     * Handed to momentAdapter when it is created. Each add or clear here is followed by a notify
     * call to that adapter.
     */
    private final ArrayList<Moment> moments = new ArrayList<>();
    private MomentAdapter momentAdapter;
    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView noResultText;
    private FloatingActionButton floatingButton;

    /**
     * Set after the first successful parse and never cleared, not even by resetAndLoad, so paging
     * stays enabled across refreshes.
     */
    private boolean loaded = false;
    /**
     * Set when either request starts, and cleared by every success and error handler and by
     * resetAndLoad.
     */
    private boolean loading = false;
    /**
     * True from a pull-to-refresh until the next initial response or error. loadInitial reads it
     * only to choose whether the progress bar shows.
     */
    private boolean refreshing = false;


    //--------------------------------------------------------------------
    // CONSTRUCTOR
    //--------------------------------------------------------------------

    public TrendingStatusFragment() {
    };


    //--------------------------------------------------------------------
    // CALLBACKS
    //--------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the same layout as SearchPhotosFragment and looks up the same view ids in it.
        final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_search_photos, container, false);

        userSession = new UserPrefs(getContext());
        this.recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        this.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        this.refreshLayout = (PullRefreshLayout) v.findViewById(R.id.refreshLayout);
        this.noResultText = (TextView) v.findViewById(R.id.noResultText);
        this.floatingButton = (FloatingActionButton) v.findViewById(R.id.floatingActionButton);

        // Taps arrive as the Moment itself, through momentClickListener, which is declared near
        // the end of the class.
        momentAdapter  = new MomentAdapter(getContext(), moments, momentClickListener);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(momentAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                final int lastElement = layoutManager.findLastVisibleItemPosition();
                // This runs on every scroll event. With 10 moments it fires once lastElement is 8 or
                // more. With an empty list the check always passes, but loadMore does nothing
                // until loaded is true.
                if (lastElement >= moments.size() -2) {
                    loadMore();
                }

                // The scroll-to-top button shows once position 2 or later is the first visible
                // row.
                int firstPosition = layoutManager.findFirstVisibleItemPosition();

                if (firstPosition >= 2) {
                    floatingButton.show();
                } else {
                    floatingButton.hide();
                }
            }
        });

        floatingButton.setOnClickListener(this::onScrollTopClick);

        // The refresh listener is attached after this first request, so a pull during it goes
        // through resetAndLoad.
        loadInitial();
        refreshLayout.setRefreshDrawable(new SpinnerDrawable(getContext(), refreshLayout));
        refreshLayout.setOnRefreshListener(this::onRefreshTriggered);
        return v;
    }


    //--------------------------------------------------------------------
    // REQUESTS
    //--------------------------------------------------------------------

    private void loadInitial() {
        try {
            if (!loading && getContext() != null) {
                // A pull-to-refresh already shows the refresh layout's spinner, so the progress
                // bar stays hidden; loading is set either way.
                loading = true;
                if (refreshing) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }

                JsonRequestBuilder.create(getContext())
                        .setUrl("https://social.example/app/apis/android/search/trending_status_init.php")
                        .setListener(new JsonRequestBuilder.ResponseListener() {
                            @Override public void onSuccess(Context context, String response) {
                                // All three flags and both spinners are reset before parsing. A
                                // malformed body therefore still ends a refresh, and loaded keeps
                                // whatever value it had.
                                refreshLayout.setRefreshing(false);
                                loading = false;
                                refreshing = false;
                                progressBar.setVisibility(View.GONE);

                                try {
                                    JSONObject jResponse = new JSONObject(response);
                                    JSONArray jArrayResponse = jResponse.getJSONArray("moment_data");

                                    FeedJsonMapper mapper = new FeedJsonMapper(getContext());

                                    // Appends every parsed moment with no repeat check. On the
                                    // refresh path the list was already emptied by resetAndLoad.
                                    for (int i = 0; i < jArrayResponse.length(); i++) {
                                        JSONObject obj = jArrayResponse.getJSONObject(i);
                                        moments.add(mapper.parseMoment(obj));
                                    }
                                    // A whole-list notify, since the list may have been emptied
                                    // before this response arrived.
                                    momentAdapter.notifyDataSetChanged();
                                    loaded = true;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // On error the list stays as it is, so after a refresh it stays empty
                            // until another pull.
                            @Override public void onError(Context context, VolleyError error) {
                                refreshLayout.setRefreshing(false);
                                loading = false;
                                refreshing = false;
                                progressBar.setVisibility(View.GONE);
                            }
                        })
                        .send();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private void loadMore() {
        try {
            // Same gate as the photos grid: no request while one is out, and none before a first
            // page has parsed.
            if (!loading && getContext() != null) {
                if (loaded) {
                    loading = true;
                    JsonRequestBuilder.create(getContext())
                            .setUrl("https://social.example/app/apis/android/search/trending_status_extension.php")
                            .setListener(new JsonRequestBuilder.ResponseListener() {
                                @Override public void onSuccess(Context context, String response) {
                                    // Cleared before parsing, so after a malformed batch the next
                                    // scroll near the end can try again.
                                    loading = false;

                                    try {
                                        JSONObject jResponse = new JSONObject(response);
                                        JSONArray jArrayResponse = jResponse.getJSONArray("moment_data");
                                        FeedJsonMapper mapper = new FeedJsonMapper(getContext());

                                        // Only appended moments are announced. With 10 moments and
                                        // a batch of 5 of which 2 repeat, insertPosition is 10 and
                                        // the count is 3.
                                        int insertPosition = moments.size();
                                        for (int i = 0; i < jArrayResponse.length(); i++) {
                                            Moment moment = mapper.parseMoment(jArrayResponse.getJSONObject(i));
                                            // Repeats inside the same batch are caught too,
                                            // because earlier moments from this batch are already
                                            // in the list.
                                            if (!containsMoment(moment.getPostId())) {
                                                moments.add(moment);
                                            }
                                        }
                                        momentAdapter.notifyItemRangeInserted(insertPosition, moments.size() - insertPosition);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override public void onError(Context context, VolleyError error) {
                                    // An error leaves loaded set, so the next scroll near the end
                                    // sends the request again.
                                    loading = false;
                                }
                            })
                            .send();
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }



    //--------------------------------------------------------------------
    // FUNCTIONS
    //--------------------------------------------------------------------

    private boolean containsMoment(String id) {
        // Linear scan over the whole list. Entries with a null id are skipped, and a null argument
        // never matches.
        for (int i = 0; i < moments.size(); i++) {
            if (moments.get(i).getPostId() == null) continue;
            if (moments.get(i).getPostId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clearing loading before loadInitial means the refresh request is sent even while another
     * request is still out.
     */
    private void resetAndLoad() {
        // The list is emptied before the request, and the adapter is told right away.
        this.moments.clear();
        momentAdapter.notifyDataSetChanged();
        this.refreshing = true;
        this.loading = false;
        loadInitial();
    }

    /**
     * Jumps without animation, and does nothing before onCreateView has set recyclerView.
     */
    public void scrollToTop() {
        if (recyclerView == null) return;
        recyclerView.scrollToPosition(0);
    }


    //--------------------------------------------------------------------
    // EVENTS
    //--------------------------------------------------------------------

    private void openMoment(Moment moment) {
        // Own options show when the moment's user id equals the session user id. setCaption
        // receives getDisplayPicture and setMediaInfo receives getPostPicture. Each dialog gets a
        // new MomentActionHandler holding this fragment.
        if (getContext() == null) return;
        PostOptionsDialog.newInstance(getContext(), moment.getPostId())
                .setShowOwnOptions(moment.getUserId().equals(userSession.getUserId()))
                .setTargetUserId(moment.getUserId())
                .setUsername(moment.getDisplayName())
                .setCaption(moment.getDisplayPicture())
                .setMediaInfo(moment.getPostPicture())
                .setActionListener(new MomentActionHandler(this))
                .showDialog(getParentFragmentManager());
    }

    private void onScrollTopClick(View v) {
        recyclerView.smoothScrollToPosition(0);
    }

    private void onRefreshTriggered() {
        resetAndLoad();
    }


    //--------------------------------------------------------------------
    // INTERFACES
    //--------------------------------------------------------------------

    MomentAdapter.MomentActionListener momentClickListener = moment -> openMoment(moment);

    /**
     * Static, so it holds the fragment only through its field. Every action reads context, strings
     * and managers from that fragment at the moment the action runs.
     */
    static class MomentActionHandler implements PostOptionsDialog.PostActionListener {

        final TrendingStatusFragment fragment;

        MomentActionHandler(TrendingStatusFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Given to SharePostSheet as a callback. It opens DownloadContentSheet with a user id, the
         * same sheet onDownload opens with a picture URL.
         */
        private void showProfile(String userId) {
            DownloadContentSheet.newInstance(userId).showSafely(fragment.getChildFragmentManager());
        }

        @Override public void onDownload(String pictureUrl) {
            DownloadContentSheet.newInstance(pictureUrl).showSafely(fragment.getChildFragmentManager());
        }

        @Override public void onBlockUser(String targetUserId, String username) {
            // Nothing happens until the user confirms. BlockDialogListener carries the target id
            // and name to the request and to the toast.
            final Dialog dialog = new ConfirmationDialog(fragment.getActivity(), fragment.getString(R.string.other_profile_option_block) + " " + username, fragment.getString(R.string.user_block_dialog_description), new BlockDialogListener(this, targetUserId, username));
            // The dialog is shown only when it has a window, after that window's background is
            // made transparent.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        }

        @Override public void onShareMoment(String postId, String targetUserId, String username, String userPictureUrl, String postPictureUrl) {
            // The share sheet goes on the parent fragment manager, while the download sheets use
            // the child manager. The post data is tagged with type 101.
            SharePostSheet sharePostSheet = new SharePostSheet(fragment.getActivity(), SelectChatActivity.PostData.create()
                    .setUserId(targetUserId)
                    .setDisplayName(username)
                    .setDisplayPicture(userPictureUrl)
                    .setId(postId)
                    .setPicture(postPictureUrl)
                    .setType(101),
                    this::showProfile);
            sharePostSheet.show(fragment.getParentFragmentManager(), sharePostSheet.getTag());
        }

        @Override public void onArchivePost(String postId) {
            // Sends only the post id. The reply is handled by ArchiveResponseCallback, and the
            // list here is not changed.
            JsonRequestBuilder.create(fragment.getContext())
                    .setUrl("https://social.example/app/apis/android/moments/archive_moment_script.php")
                    .addParam("post_id", postId)
                    .setListener(new ArchiveResponseCallback(this))
                    .send();
        }

        @Override public void onDeletePost(String postId) {
            // show is skipped when the dialog has no window, but the button listener is still
            // attached below.
            DeletePostDialog dialog = new DeletePostDialog(fragment.requireActivity(), postId);
            if (dialog.getWindow() != null) {
                dialog.show();
            }
            dialog.setOnDialogButtonPressedListener(new ReportDialogListener(this, dialog));
        }


        static class BlockDialogListener implements ConfirmationDialog.ConfirmationListener {

            final MomentActionHandler handler;
            final String userId, username;

            BlockDialogListener(MomentActionHandler handler, String userId, String username) {
                this.handler = handler;
                this.userId = userId;
                this.username = username;
            }

            /**
             * Sends the target as other_user_id. The response body is not read: success or error
             * alone picks the toast.
             */
            @Override public void onConfirmed() {
                JsonRequestBuilder.create(handler.fragment.getContext())
                        .setUrl("https://social.example/app/apis/android/user_action/block_user_script.php")
                        .addParam("other_user_id", userId)
                        .setListener(new BlockResponseCallback(this))
                        .send();
            }

            /**
             * Cancelling sends no request.
             */
            @Override public void onCancelled() {};


            static class BlockResponseCallback implements JsonRequestBuilder.ResponseListener {
                final BlockDialogListener blockDialogListener;
                BlockResponseCallback(BlockDialogListener blockDialogListener) {
                    this.blockDialogListener = blockDialogListener;
                }
                @Override public void onSuccess(Context context, String response) {
                    // Reaches the fragment through the listener and handler fields to build a
                    // toast that names the user.
                    CustomToast2.showToast(blockDialogListener.handler.fragment.getContext(), blockDialogListener.handler.fragment.getString(R.string.blocked) + " @" + blockDialogListener.username);
                }
                @Override public void onError(Context context, VolleyError error) {
                    CustomToast2.showToast(blockDialogListener.handler.fragment.getContext(), blockDialogListener.handler.fragment.getString(R.string.failed_to_block) + " @" + blockDialogListener.username);
                }
            }
        }

        static class ReportDialogListener implements ConfirmDialogListener {
            final MomentActionHandler handler;
            final DeletePostDialog dialog;

            ReportDialogListener(MomentActionHandler handler, DeletePostDialog dialog) {
                this.handler = handler;
                this.dialog = dialog;
            }

            /**
             * Confirming restarts the host activity through ActivityHelper rather than updating
             * the list.
             */
            @Override public void onConfirm() {
                ActivityHelper.restartActivity(handler.fragment.getActivity());
            }

            /**
             * Cancel only dismisses the delete dialog.
             */
            @Override public void onCancel() {
                dialog.dismiss();
            }
        }

        static class ArchiveResponseCallback implements JsonRequestBuilder.ResponseListener {
            final MomentActionHandler handler;
            ArchiveResponseCallback(MomentActionHandler handler) {
                this.handler = handler;
            }

            /**
             * Only result 1 in the JSON body counts as success. Any other value, a parse failure
             * and a network error all show the failure toast.
             */
            @Override public void onSuccess(Context context, String response) {
                try {
                    JSONObject jResponse = new JSONObject(response);
                    int result = jResponse.getInt("result");
                    if (result == 1) {
                        CustomToast2.makeToast(handler.fragment.getContext(), handler.fragment.getString(R.string.moment_archive_success), Toast.LENGTH_SHORT).show();
                        // A successful archive also calls onBackPressed on the host activity.
                        handler.fragment.requireActivity().onBackPressed();
                    } else {
                        CustomToast2.makeToast(handler.fragment.getContext(), handler.fragment.getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CustomToast2.makeToast(handler.fragment.getContext(), handler.fragment.getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override public void onError(Context context, VolleyError error) {
                CustomToast2.makeToast(handler.fragment.getContext(), handler.fragment.getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
