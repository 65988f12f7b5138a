/*
 * Shows one profile's quote posts as a vertical list that loads more pages from the server as the
 * user scrolls. onCreateView sets up the views, the adapter and a scroll listener, then calls
 * fetchInitialPosts. That request goes through loadPosts, which rebuilds the shared moments list
 * and adds marker items at its end. Near the end of the list the scroll listener calls
 * loadMoreQuotes, which removes the markers and passes the next page to appendPosts. hasMore,
 * loadingMore and lastLoadedPostId are the paging state these steps share. On one's own profile
 * each parsed first page is stored locally and is shown again when a later request fails or its
 * reply does not parse.
 */
package app.profile2;

import feed.MomentAdapter;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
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
import app.util.PrefsStore;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileQuotesFragment extends Fragment {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout blankContainer;
    private ImageView blankImage;
    private TextView blankMessage;
    private TextView blankTitle;
    private UserPrefs userSession;
    private PrefsStore responseCache;
    private FeedJsonMapper momentParser;
    private MomentAdapter adapter;
    /**
     * The one list the adapter renders: parsed posts followed by marker items. It is only changed
     * in place (clear, add, remove) so the adapter's reference to it stays valid.
     */
    private final ArrayList<Moment> moments = new ArrayList<>();


    /**
     * True while the server reports remaining posts. The scroll listener asks for more only while
     * it is set, and a page whose remaining_post is zero or less clears it.
     */
    private boolean hasMore = true;
    /**
     * Paging cursor sent as last_loaded_post_id. After each page it holds the id of the last
     * parsed post, so the next request continues after that post.
     */
    private String lastLoadedPostId = "0";
    /**
     * Set while a next-page request is pending so that repeated scroll events do not send
     * duplicates; both callbacks clear it.
     */
    private boolean loadingMore = false;
    /**
     * Id of the profile being shown, read from the fragment arguments. When it equals the
     * signed-in user's id, the own-profile texts and the local cache are used.
     */
    private String profileUserId = "";

    /**
     * Appends one item of secondary feed type 1. removeLoadingMarkers strips it again, and
     * appendPosts counts it as one inserted item.
     */
    private void addEndMarker(){
        Moment endMarkerMoment = new Moment();
        endMarkerMoment.setSecondaryFeedType(1);   // End marker

        moments.add(endMarkerMoment);    // removed again before new content is appended
    }

    /**
     * Appends a loading marker and then an end marker, so a list with more pages ends in exactly
     * two marker items; the insert range in appendPosts and the scroll threshold both depend on
     * that count of two.
     */
    private void addLoadingMarker(){
        Moment loadingMarkerMoment = new Moment();
        loadingMarkerMoment.setSecondaryFeedType(2);   // Loading marker

        moments.add(loadingMarkerMoment);    // removed again before new content is appended

        addEndMarker();
    }



    /**
     * blankType 0 shows the connection texts and 1 the no-quotes texts, worded for one's own or
     * another user's profile; other values only swap visibility. Passing isBlank false hides the
     * panel and shows the list.
     */
    private void showBlankState(boolean isBlank, int blankType){
        try{
            if(isBlank){
                blankContainer.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

                if(getContext() != null){
                    if(blankType == 0){    // Unstable internet connection
                        blankImage.setImageResource(R.drawable.blank_unstable_connection);
                        blankTitle.setText(getContext().getString(R.string.unstable_connection));
                        blankMessage.setText(getContext().getString(R.string.unstable_connection_message));
                    }else if(blankType == 1){
                        blankImage.setImageResource(R.drawable.blank_profile_quotes);
                        if(profileUserId.equals(userSession.getUserId())){      // Own profile
                            blankTitle.setText(getContext().getString(R.string.blank_profile_no_quotes));
                            blankMessage.setText(getContext().getString(R.string.blank_profile_no_quotes_message));
                        }else{      // Other user profile
                            blankTitle.setText(getContext().getString(R.string.blank_other_profile_no_quotes));
                            blankMessage.setText(getContext().getString(R.string.blank_other_profile_no_quotes_message));
                        }
                    }
                }
            }else{
                blankContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

        }catch (NullPointerException e){
            // Reached when a view or userSession field is still null, for instance before
            // onCreateView has run; the error is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Asks for the page after lastLoadedPostId. loadingMore is cleared in onSuccess, after the
     * page has been appended, and in onError so that a later scroll can ask again.
     */
    private void loadMoreQuotes(){
        // Without an attached context nothing is sent and loadingMore stays false, so a later
        // scroll can try again.
        if(getContext() != null){
            // Set before sending so that scroll events arriving while the request is pending are
            // ignored by the listener.
            loadingMore = true;


            JsonRequestBuilder.create(getContext())
                    .setUrl("https://app.example/app/apis/android/profile/profile_post_quotes_extension_script.php")
                    .addParam("profile_user_id", profileUserId)
                    .addParam("last_loaded_post_id", lastLoadedPostId)
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            // The trailing markers must go first: appendPosts adds posts after the
                            // last real post and works out its insert range from the list size,
                            // which assumes no markers are left.
                            removeLoadingMarkers();


                            appendPosts(response);

                            loadingMore = false;
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            // On failure the markers, the cursor and hasMore stay as they were, so
                            // scrolling near the loading marker again sends the same request.
                            loadingMore = false;
                        }
                    })
                    .send();

        }
    }


    /**
     * Adds one page of posts after the existing ones without clearing, then closes the list again
     * with markers and reports only the new tail to the adapter.
     */
    private void appendPosts(String response){
        try{
            JSONObject jroot = new JSONObject(response);

            JSONArray momentDataList = jroot.getJSONArray("post_data");

            for(int i = 0; i < momentDataList.length(); i++){
                JSONObject momentData = momentDataList.getJSONObject(i);

                // Create Moment object
                Moment moment = momentParser.parseMoment(momentData);

                moments.add(moment);
                // Parses the same JSON again only to read the post id; after the loop the cursor
                // holds the last post's id, or keeps its old value when the page is empty.
                lastLoadedPostId = momentParser.parseMoment(momentData).getPostId();
            }

            int remainingPost = jroot.getInt("remaining_post");     // Remaining post yet to be loaded from the server

            if(remainingPost > 0){
                hasMore = true;
                addLoadingMarker();
                // After removeLoadingMarkers the list held only posts, so the new items are the N
                // parsed posts plus two markers: with 20 old posts and N = 5 the size is 27, and
                // positions 20 to 26 are reported.
                adapter.notifyItemRangeInserted(moments.size() - momentDataList.length() - 2, momentDataList.length() + 2);
            }else{
                hasMore = false;
                addEndMarker();
                // Only an end marker follows here, so one extra item is counted: 20 old posts plus
                // 5 new plus 1 gives start 20 and count 6.
                adapter.notifyItemRangeInserted(moments.size() - momentDataList.length() - 1, momentDataList.length() + 1);
            }


        }catch (JSONException e){
            // A reply that is not valid JSON or lacks post_data or remaining_post is only logged;
            // the caller still clears loadingMore.
            e.printStackTrace();
        }
    }


    /**
     * Replaces the whole list with a first page, taken from a live reply or, when fromCache is
     * true, from the stored copy. Markers are added only when the page has posts, so an empty page
     * leaves the list empty and shows the no-quotes state.
     */
    private void loadPosts(String postData, boolean fromCache){
        try{
            JSONObject jroot = new JSONObject(postData);
            JSONArray momentDataList = jroot.getJSONArray("post_data");
            // Cleared only after post_data has been read, so a reply without that key leaves the
            // current list as it was.
            moments.clear();

            for(int i = 0; i < momentDataList.length(); i++){
                JSONObject momentData = momentDataList.getJSONObject(i);

                // Create Moment object
                Moment moment = momentParser.parseMoment(momentData);

                moments.add(moment);
                lastLoadedPostId = momentParser.parseMoment(momentData).getPostId();
            }

            // remaining_post is read only for a non-empty page; an empty page sets hasMore false
            // without it.
            if(momentDataList.length() > 0){
                int remainingPost = jroot.getInt("remaining_post");     // Remaining post yet to be loaded from the server

                if(remainingPost > 0){
                    hasMore = true;
                    addLoadingMarker();
                }else{
                    hasMore = false;
                    addEndMarker();
                }
            }else{
                hasMore = false;
            }

            // A full refresh rather than range notifications, because the whole list was replaced.
            adapter.notifyDataSetChanged();
            // The size is zero only when the page had no posts, since any post brings at least one
            // marker with it.
            showBlankState(moments.size() == 0, 1);     // 1 = No posts


            // Only replies for one's own profile are stored, keyed by the initial-page endpoint
            // address. The write comes after parsing, so a reply that fails to parse is never
            // stored.
            if(profileUserId.equals(userSession.getUserId())){
                responseCache.writeString("https://app.example/app/apis/android/profile/profile_post_quotes_init_script.php", postData);
            }


        }catch (JSONException e){
            e.printStackTrace();

            // A live response for one's own profile that fails to parse falls back to the stored
            // copy once. Otherwise the connection message is shown.
            if(!fromCache){
                if(profileUserId.equals(userSession.getUserId()) && responseCache.readString("https://app.example/app/apis/android/profile/profile_post_quotes_init_script.php").length() > 0){
                    // The stored copy is parsed with fromCache true. If it fails too, the catch
                    // neither retries nor shows a blank state.
                    loadPosts(responseCache.readString("https://app.example/app/apis/android/profile/profile_post_quotes_init_script.php"), true);
                }else{
                    showBlankState(true, 0);    // 0 = Unstable connection
                }
            }
        }

    }

    /**
     * Requests the first page and shows the progress bar until a callback arrives. Errors on one's
     * own profile fall back to a stored non-empty copy; otherwise the connection state is shown.
     */
    private void fetchInitialPosts(){
        if(getContext() != null){
            progressBar.setVisibility(View.VISIBLE);

            try{

                JsonRequestBuilder.create(getContext())
                        .setUrl("https://app.example/app/apis/android/profile/profile_post_quotes_init_script.php")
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

                                try{
                                    // Another user's profile never uses the cache, since only
                                    // replies for one's own profile are written to it.
                                    if(profileUserId.equals(userSession.getUserId()) && responseCache.readString("https://app.example/app/apis/android/profile/profile_post_quotes_init_script.php").length() > 0){
                                        loadPosts(responseCache.readString("https://app.example/app/apis/android/profile/profile_post_quotes_init_script.php"), true);
                                    }else{
                                        showBlankState(true, 0);    // 0 = Unstable connection
                                    }
                                }catch (NullPointerException e){
                                    // A null field reached in this fallback is only logged, and
                                    // the progress bar stays hidden.
                                    e.printStackTrace();
                                }

                            }
                        })
                        .send();

            }catch (OutOfMemoryError e){
                // An OutOfMemoryError while building or sending the request is logged, and the
                // progress bar is left visible.
                e.printStackTrace();
            }
        }
    }


    /**
     * Walks back from the last item and removes each type 1 or type 2 marker until it reaches
     * another item. A list ending in a loading marker and an end marker loses just those two; an
     * empty list is left as it is.
     */
    private void removeLoadingMarkers(){
        int endIndex = moments.size() - 1;

        // Removes loading markers
        for(int i = endIndex; i >= 0; i--){
            if(moments.get(i).getSecondaryFeedType() == 1 || moments.get(i).getSecondaryFeedType() == 2){   // Start from the last index (end marker / loading marker), keep removing until reaching a moment feed type
                moments.remove(i);
                // Removing from the tail leaves earlier positions unchanged, so each
                // notifyItemRemoved(i) matches the item just removed.
                adapter.notifyItemRemoved(i);
            }else{
                return;
            }
        }
    }

    /**
     * Sets up a vertical linear list on the shared adapter, plus a scroll listener that drives
     * paging.
     */
    private void setupRecyclerView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);

        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Paging runs only while the server has reported more posts and no request is
                // pending.
                if(hasMore){
                    if(!loadingMore){
                        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                        // With 10 posts plus the two markers the list has 12 items, so a request
                        // starts once position 10, the loading marker, is visible.
                        int totalItemCount = moments.size();

                        if(lastVisibleItemPosition >= totalItemCount - 2){      // near the loading marker at the end of the list
                            loadMoreQuotes();
                        }
                    }
                }
            }
        });
    }




    public ProfileQuotesFragment() {
        // Required empty public constructor
    }

    /**
     * Handles each post's options button. It builds the options dialog for that post, shows the
     * author-only options when the author is the signed-in user, and sends each chosen action to a
     * request, a sheet or a dialog.
     */
    final MomentAdapter.MomentActionListener actionListener = new MomentAdapter.MomentActionListener() {
        @Override
        public void onMomentOptions(Moment moment) {
            // Returns early when detached, because the dialog and the requests it leads to need a
            // context.
            if (getContext() == null) return;

            PostOptionsDialog.newInstance(getContext(), moment.getPostId())
                    .setShowOwnOptions(moment.getUserId().equals(userSession.getUserId()))
                    .setTargetUserId(moment.getUserId())
                    .setUsername(moment.getDisplayName())
                    .setCaption(moment.getDisplayPicture())
                    .setMediaInfo(moment.getPostPicture())
                    .setActionListener(new PostOptionsDialog.PostActionListener() {
                        @Override
                        public void onDownload(String mediaUrl) {
                            DownloadContentSheet.newInstance(mediaUrl)
                                    .showSafely(getChildFragmentManager());
                        }
                        // Asks for confirmation first. Only onConfirmed sends the block request,
                        // and either outcome is reported in a toast that names the user.
                        @Override
                        public void onBlockUser(String userId, String username) {
                            // Confirmation
                            Dialog confirmationDialog = new ConfirmationDialog(getActivity(), getString(R.string.other_profile_option_block) + " " + username, getString(R.string.user_block_dialog_description), new ConfirmationDialog.ConfirmationListener() {
                                @Override
                                public void onConfirmed() {
                                    JsonRequestBuilder.create(getContext())
                                            .setUrl("https://app.example/app/apis/android/user_action/block_user_script.php")
                                            .addParam("other_user_id", userId)
                                            .setListener(new JsonRequestBuilder.ResponseListener() {
                                                @Override
                                                public void onSuccess(Context context, String response) {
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
                                public void onCancelled() {
                                }
                            });


                            // The dialog is shown only when it has a window, after its background
                            // has been made transparent.
                            if (confirmationDialog.getWindow() != null) {
                                confirmationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                confirmationDialog.show();
                            }
                        }

                        @Override
                        public void onShareMoment(String postId, String posterId, String posterName, String posterPicture, String postPicture) {
                            // The sheet receives the post's author and picture data plus
                            // showDownloadSheet as a callback, so a download chosen in the sheet
                            // opens the download sheet from this fragment's child fragment
                            // manager.
                            SharePostSheet sheet = new SharePostSheet(getActivity(),
                                    SelectChatActivity.PostData.create()
                                            .setUserId(posterId)
                                            .setDisplayName(posterName)
                                            .setDisplayPicture(posterPicture)
                                            .setId(postId)
                                            .setPicture(postPicture)
                                            .setType(101), this::showDownloadSheet);

                            sheet.show(getParentFragmentManager(), sheet.getTag());
                        }

                        private void showDownloadSheet(String postPicture) {
                            DownloadContentSheet.newInstance(postPicture)
                                    .showSafely(getChildFragmentManager());
                        }

                        @Override
                        public void onArchivePost(String postId) {
                            // Result 1 in the reply counts as success and also triggers a back
                            // press on the host activity. Any other result, a parse failure or a
                            // network error shows the failure toast.
                            JsonRequestBuilder.create(getContext())
                                    .setUrl("https://app.example/app/apis/android/moments/archive_moment_script.php")
                                    .addParam("post_id", postId)
                                    .setListener(new JsonRequestBuilder.ResponseListener() {
                                        @Override
                                        public void onSuccess(Context context, String response) {
                                            try{
                                                JSONObject jroot = new JSONObject(response);
                                                int result = jroot.getInt("result");

                                                if(result == 1){
                                                    CustomToast2.makeToast(getContext(), getString(R.string.moment_archive_success), Toast.LENGTH_SHORT).show();
                                                    requireActivity().onBackPressed();
                                                }else{
                                                    CustomToast2.makeToast(getContext(), getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                                                }
                                            }catch(JSONException ex){
                                                ex.printStackTrace();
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

                        @Override
                        public void onDeletePost(String postId) {
                            // The button listener is attached after show. Confirming reloads the
                            // host activity, and cancelling only dismisses the dialog.
                            DeletePostDialog dialog = new DeletePostDialog(requireActivity(), postId);

                            if (dialog.getWindow() != null) dialog.show();

                            dialog.setOnDialogButtonPressedListener(new ConfirmDialogListener() {
                                @Override
                                public void onConfirm() {
                                    ActivityHelper.reloadActivity(getActivity());
                                }

                                @Override
                                public void onCancel() {
                                    dialog.dismiss();
                                }
                            });
                        }
                    })
                    .showDialog(getParentFragmentManager());
        }
    };

    /**
     * Empties the list and hides the blank state, then fetches the first page again. The null
     * checks let it run before the view exists, and any RuntimeException on this path is logged.
     */
    public void refresh() {
        try {
            moments.clear();
            if (adapter != null) adapter.notifyDataSetChanged();

            showBlankState(false, 0);
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);

            fetchInitialPosts();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrolls smoothly to position 0 only when the adapter holds more than two items and the list
     * and its layout manager exist, so a call before onCreateView does nothing.
     */
    public void scrollToTop() {
        if (recyclerView != null && adapter != null && adapter.getItemCount() > 2 && recyclerView.getLayoutManager() != null) {
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.profile_fragment_quotes, container, false);

        // The fragment must be created with an arguments bundle that holds profile_user_id;
        // without a bundle this line throws.
        profileUserId = getArguments().getString("profile_user_id");
        userSession = new UserPrefs(getContext());
        responseCache = new PrefsStore(requireContext());
        momentParser = new FeedJsonMapper(getContext());

        // The adapter wraps the same moments list, so the in-place edits followed by notify calls
        // are all it needs.
        adapter = new MomentAdapter(getContext(), moments, actionListener);


        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        blankContainer = view.findViewById(R.id.blankContainer);
        blankImage = view.findViewById(R.id.blankImage);
        blankMessage = view.findViewById(R.id.blankMessage);
        blankTitle = view.findViewById(R.id.blankTitle);


        // The views and the adapter must exist before these calls: setupRecyclerView attaches the
        // adapter, and fetchInitialPosts uses the progress bar.
        setupRecyclerView();
        fetchInitialPosts();

        return view;
    }
}
