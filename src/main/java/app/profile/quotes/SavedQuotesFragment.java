/*
 * Shows the signed-in user's saved quotes as a paged, scrollable list, loading the first page on
 * view creation and further pages as the user nears the bottom. fetchQuotes requests the first
 * page and hands it to showQuotes, which rebuilds the shared moments list, stores the response in
 * PrefsStore and falls back to that stored copy when parsing fails. The scroll listener calls
 * loadMore, which strips the footer rows with removeFooterItems and appends the next page through
 * appendQuotes. The hasMore, loading and lastPostId fields carry paging state between these calls,
 * and quoteActions routes each row's options menu to block, share, archive, download and delete
 * actions.
 */
package app.profile.quotes;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ActivityHelper;
import app.util.FeedJsonMapper;
import app.util.JsonRequestBuilder;
import app.util.CustomToast2;
import app.util.PrefsStore;
import app.util.UserPrefs;

import app.dialogs.DownloadContentSheet;
import app.dialogs.PostOptionsDialog;

import app.confirm.ConfirmDialogListener;
import app.confirm.DeletePostDialog;

import app.dialog2.ConfirmationDialog;

import app.share.SharePostSheet;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedQuotesFragment extends Fragment {

    /**
     * Backing list shared with QuotesAdapter, so every change here must be followed by a matching
     * adapter notify call; it holds real posts followed by zero, one or two footer rows.
     */
    private final ArrayList<Moment> moments = new ArrayList<>();
    private UserPrefs session;
    private PrefsStore cache;
    private FeedJsonMapper momentFactory;
    private RecyclerView quotesList;
    private ProgressBar progressBar;
    private LinearLayout blankContainer;
    private ImageView blankImage;
    private TextView blankMessage, blankTitle;
    private QuotesAdapter adapter;
    /**
     * Cleared when a page reports no remaining posts, which stops the scroll listener from calling
     * loadMore.
     */
    private boolean hasMore = true;
    /**
     * Sent as last_loaded_post_id on each paging request and overwritten with the id of the last
     * post parsed from every page.
     */
    private String lastPostId = "0";
    /**
     * True while a paging request is in flight, so repeated scroll events do not start a second
     * request for the same page.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.profile_fragment_quotes, container, false);

        session = new UserPrefs(getContext());
        cache = new PrefsStore(requireContext());
        momentFactory = new FeedJsonMapper(getContext());

        // quoteActions is an instance field initializer, so it is already built when onCreateView
        // runs and is not null here.
        adapter = new QuotesAdapter(getContext(), moments, quoteActions);

        quotesList = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressBar);

        blankContainer = view.findViewById(R.id.blankContainer);
        blankImage = view.findViewById(R.id.blankImage);
        blankMessage = view.findViewById(R.id.blankMessage);
        blankTitle = view.findViewById(R.id.blankTitle);

        // The adapter and the views must be assigned before this call, because the scroll listener
        // and fetchQuotes both use them.
        setupRecyclerView();
        fetchQuotes();
        return view;
    }


    /**
     * Handles row interactions from the adapter by opening PostOptionsDialog for the tapped moment
     * and reacting to the action the user picks there.
     */
    final QuotesAdapter.QuotesActionListener quoteActions = new QuotesAdapter.QuotesActionListener() {
        @Override
        public void onOptionsClick(Moment moment) {
            if (getContext() == null) return;

            // Owner-only options are enabled only when the moment's user id matches the id stored
            // in the session.
            PostOptionsDialog.newInstance(getContext(), moment.getPostId())
                    .setShowOwnOptions(moment.getUserId().equals(session.getUserId()))
                    .setTargetUserId(moment.getUserId())
                    .setUsername(moment.getDisplayName())
                    .setCaption(moment.getDisplayPicture())
                    .setMediaInfo(moment.getPostPicture())
                    .setActionListener(new PostOptionsDialog.PostActionListener() {
                        // Shared by onDownload and the share sheet's download callback, so both
                        // open the same download sheet on the child fragment manager.
                        private void showDownloadSheet(String filename) {
                            DownloadContentSheet.newInstance(filename).showSafely(getChildFragmentManager());
                        }

                        @Override
                        public void onDownload(String filename) {
                            showDownloadSheet(filename);
                        }

                        @Override
                        public void onBlockUser(String userId, String username) {
                            // The block request is sent only after the user confirms; cancelling
                            // does nothing.
                            Dialog blockConfirmDialog = new ConfirmationDialog(getActivity(),
                                    getString(R.string.other_profile_option_block) + " " + username,
                                    getString(R.string.user_block_dialog_description),
                                    new ConfirmationDialog.ConfirmationListener() {
                                        @Override
                                        public void onConfirmed() {
                                            JsonRequestBuilder.create(getContext())
                                                    .setUrl("https://api.example/app/apis/android/user_action/block_user_script.php")
                                                    .addParam("other_user_id", userId)
                                                    .setListener(new JsonRequestBuilder.ResponseListener() {
                                                        @Override
                                                        public void onSuccess(Context context, String response) {
                                                            CustomToast2.showToast(context, context.getString(R.string.blocked) + " @" + username);
                                                        }

                                                        @Override
                                                        public void onError(Context context, VolleyError error) {
                                                            CustomToast2.showToast(context, context.getString(R.string.failed_to_block) + " @" + username);
                                                        }
                                                    })
                                                    .send();
                                        }

                                        @Override
                                        public void onCancelled() {
                                        }
                                    });
                            // The dialog is shown only when it has a window, after its background
                            // is made transparent.
                            if (blockConfirmDialog.getWindow() != null) {
                                blockConfirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                blockConfirmDialog.show();
                            }
                        }

                        @Override
                        public void onShareMoment(String postId, String userId, String username, String caption, String mediaPath) {
                            SharePostSheet sharePostSheet = new SharePostSheet(getActivity(), SelectChatActivity.PostData
                                    .create()
                                    .setUserId(userId)
                                    .setDisplayName(username)
                                    .setDisplayPicture(caption)
                                    .setId(postId)
                                    .setPicture(mediaPath)
                                    .setType(101), filename -> showDownloadSheet(filename));
                            // The share sheet is attached to the parent fragment manager, unlike
                            // the download sheet, which uses the child manager.
                            sharePostSheet.show(getParentFragmentManager(), sharePostSheet.getTag());
                        }

                        @Override
                        public void onArchivePost(String postId) {
                            // Archiving sends only the post id; the server's JSON reply decides
                            // success.
                            JsonRequestBuilder.create(getContext())
                                    .setUrl("https://api.example/app/apis/android/moments/archive_moment_script.php")
                                    .addParam("post_id", postId)
                                    .setListener(new JsonRequestBuilder.ResponseListener() {
                                        @Override
                                        public void onSuccess(Context context, String response) {
                                            try {
                                                JSONObject data = new JSONObject(response);

                                                // Only a result of exactly 1 counts as success; any
                                                // other value, a parse failure or a network error
                                                // all show the same failure toast.
                                                if (data.getInt("result") == 1) {
                                                    CustomToast2.makeToast(getContext(), getString(R.string.moment_archive_success), Toast.LENGTH_SHORT).show();
                                                    // On success the screen is closed with a back press
                                                    // rather than by removing the row from the list.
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
                                    }).send();
                        }

                        @Override
                        public void onDeletePost(String postId) {
                            // The confirm listener is set after the dialog is shown; confirming
                            // calls ActivityHelper.logout and cancelling dismisses the dialog.
                            DeletePostDialog dialog = new DeletePostDialog(requireActivity(), postId);
                            if (dialog.getWindow() != null) {
                                dialog.show();
                            }
                            dialog.setOnDialogButtonPressedListener(new ConfirmDialogListener() {
                                @Override
                                public void onConfirm() {
                                    ActivityHelper.logout(getActivity());
                                }

                                @Override
                                public void onCancel() {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }).showDialog(getParentFragmentManager());
        }
    };

    // Footer rows are plain moments marked with feed type 1 or 2.
    private void addLoadingItem() {
        // Adds a row with secondary feed type 1, which every page ends with, whether or not more
        // posts remain.
        Moment loadingItem = new Moment();
        loadingItem.setSecondaryFeedType(1);
        moments.add(loadingItem);
    }

    /**
     * Used when more posts remain: appends a type 2 row and then a type 1 row, so this case adds
     * two footer rows and the final page adds one.
     */
    private void addEndItem() {
        Moment endItem = new Moment();
        endItem.setSecondaryFeedType(2);
        moments.add(endItem);
        addLoadingItem();
    }

    /**
     * Swaps between the list and the blank panel; reason 0 selects the unstable-connection texts
     * and reason 1 the no-saved-quotes texts, while any other reason only toggles visibility.
     */
    private void showBlankState(boolean show, int reason) {
        try {
            if (show) {
                blankContainer.setVisibility(View.VISIBLE);
                quotesList.setVisibility(View.GONE);

                // Texts are set only while the fragment is attached, because getContext returns
                // null after detach.
                if (getContext() != null) {
                    if (reason == 0) {
                        blankImage.setImageResource(R.drawable.blank_unstable_connection);
                        blankTitle.setText(getContext().getString(R.string.unstable_connection));
                        blankMessage.setText(getContext().getString(R.string.unstable_connection_message));
                    } else if (reason == 1) {
                        blankImage.setImageResource(R.drawable.blank_profile_quotes);
                        blankTitle.setText(getContext().getString(R.string.blank_profile_no_saved));
                        blankMessage.setText(getContext().getString(R.string.blank_profile_no_saved_message));
                    }
                }
            } else {
                blankContainer.setVisibility(View.GONE);
                quotesList.setVisibility(View.VISIBLE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the next page after lastPostId; nothing is sent if the fragment is detached.
     */
    private void loadMore() {
        if (getContext() != null) {
            // loading is cleared in onSuccess and onError, so after an error scrolling can
            // request the page again.
            loading = true;
            JsonRequestBuilder.create(getContext())
                    .setUrl("https://api.example/app/apis/android/moments/collection/get_saved_quotes_extension.php")
                    .addParam("last_loaded_post_id", lastPostId)
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            // The old footer rows must go before the new posts are added,
                            // otherwise they would sit in the middle of the list.
                            removeFooterItems();
                            appendQuotes(response);
                            loading = false;
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            loading = false;
                        }
                    })
                    .send();
        }
    }

    /**
     * Parses a follow-up page onto the end of moments and then notifies one inserted range
     * covering the new posts plus their footer rows.
     */
    private void appendQuotes(String response) {
        try {
            JSONObject data = new JSONObject(response);
            JSONArray posts = data.getJSONArray("post_data");

            for (int i = 0; i < posts.length(); i++) {
                JSONObject post = posts.getJSONObject(i);
                moments.add(momentFactory.parseMoment(post));
                lastPostId = momentFactory.parseMoment(post).getPostId();
            }

            // A missing remaining_post key throws here, after the posts have been added but before
            // the adapter is notified.
            int totalRemainingPosts = data.getInt("remaining_post");

            if (totalRemainingPosts > 0) {
                hasMore = true;
                addEndItem();
                // Example: 10 posts remain after removing the footer, 5 new posts make 15, and
                // addEndItem makes 17, so the range starts at 17 - 5 - 2 = 10 and covers 7 rows.
                adapter.notifyItemRangeInserted(moments.size() - posts.length() - 2, posts.length() + 2);
            } else {
                hasMore = false;
                addLoadingItem();
                // With no more posts only one footer row is added, so the range is the new posts
                // plus 1, starting at size - posts - 1.
                adapter.notifyItemRangeInserted(moments.size() - posts.length() - 1, posts.length() + 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole list with the first page from a live or cached response and picks the
     * blank state when the page has no posts.
     */
    private void showQuotes(String response, boolean isUsingCache) {
        try {
            JSONObject data = new JSONObject(response);
            JSONArray posts = data.getJSONArray("post_data");

            // Clearing before parsing means a page that fails partway leaves only the posts parsed
            // so far, and the fallback in the catch block rebuilds the list from the cache.
            moments.clear();

            for (int i = 0; i < posts.length(); i++) {
                JSONObject post = posts.getJSONObject(i);
                moments.add(momentFactory.parseMoment(post));
                lastPostId = momentFactory.parseMoment(post).getPostId();
            }

            int totalRemainingPosts = 0;

            // remaining_post is read only when the page has posts; an empty page sets hasMore
            // false and adds no footer row, so the list stays empty and the blank state is shown.
            if (posts.length() > 0) {
                totalRemainingPosts = data.getInt("remaining_post");

                if (totalRemainingPosts > 0) {
                    hasMore = true;
                    addEndItem();
                } else {
                    hasMore = false;
                    addLoadingItem();
                }
            } else {
                hasMore = false;
            }

            // A full refresh is used here because the previous contents were discarded, so no
            // single range describes the change.
            adapter.notifyDataSetChanged();

            if (moments.size() == 0) {
                showBlankState(true, 1);
            } else {
                showBlankState(false, 1);
            }

            // The response is stored only after it has parsed, so the cache keeps the last first
            // page that showQuotes could display; a cached response is written back unchanged.
            cache.writeString("https://api.example/app/apis/android/moments/collection/get_saved_quotes.php", response);

        } catch (JSONException e) {
            e.printStackTrace();

            // The cache fallback is tried only for a live response. If the cached copy also fails
            // to parse (or is empty), isUsingCache is true and the unstable-connection state is
            // shown, so there is no repeated fallback.
            if (!isUsingCache) {
                if (cache.readString("https://api.example/app/apis/android/moments/collection/get_saved_quotes.php").length() > 0) {
                    showQuotes(cache.readString("https://api.example/app/apis/android/moments/collection/get_saved_quotes.php"), true);
                } else {
                    showBlankState(true, 0);
                }
            } else {
                showBlankState(true, 0);
            }
        }
    }

    /**
     * Loads the first page, showing the progress bar until the request finishes either way.
     */
    private void fetchQuotes() {
        if (getContext() != null) {
            progressBar.setVisibility(View.VISIBLE);
            try {
                JsonRequestBuilder.create(getContext())
                        .setUrl("https://api.example/app/apis/android/moments/collection/get_saved_quotes.php")
                        .setListener(new JsonRequestBuilder.ResponseListener() {
                            @Override
                            public void onSuccess(Context context, String response) {
                                progressBar.setVisibility(View.GONE);
                                showQuotes(response, false);
                            }

                            @Override
                            public void onError(Context context, VolleyError error) {
                                progressBar.setVisibility(View.GONE);
                                try {
                                    // On a network failure the stored first page is shown instead,
                                    // marked as cached, so a parse failure there shows the
                                    // unstable-connection state without trying the cache again.
                                    showQuotes(cache.readString("https://api.example/app/apis/android/moments/collection/get_saved_quotes.php"), true);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).send();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    // Strips the trailing footer rows before the next page is appended.
    private void removeFooterItems() {
        // Walks backward from the end and stops at the first regular row, so only the trailing
        // footer rows are removed; with [post, type 2, type 1] it removes index 2 and then index
        // 1.
        for (int i = moments.size() - 1; i >= 0; i--) {
            if (moments.get(i).getSecondaryFeedType() == 1 ||
                    moments.get(i).getSecondaryFeedType() == 2) {
                moments.remove(i);
                // Each removal is notified at its own index before the next, smaller index is
                // checked, which keeps the adapter's positions in step with the list.
                adapter.notifyItemRemoved(i);
            } else {
                break;
            }
        }
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        quotesList.setLayoutManager(layoutManager);
        quotesList.setItemAnimator(new DefaultItemAnimator());
        quotesList.setAdapter(adapter);
        quotesList.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        quotesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Paging starts once the last visible position reaches size - 2; with 17 rows that
                // is position 15, the first footer row.
                if (hasMore && !loading && layoutManager.findLastVisibleItemPosition() >= (moments.size() - 2)) {
                    loadMore();
                }
            }
        });
    }
}
