/*
 * Shows one video post as a full-screen page: it reads a JalrerixContent and its page position
 * from the arguments, fills the author, counter, caption and tag views, and builds an ExoPlayer
 * for the post's video. Taps, swipes and option-sheet choices go to the attached activity through
 * JalrerixContentListener. The activity drives playback through setActivePosition, resumePlayer,
 * pausePlayer, playFromStart, resetPlayback and releasePlayer. preparePlayer starts playback only
 * when activePosition equals position. The hasLoggedWatch flag keeps the watch service from being
 * started twice by one fragment instance.
 */
package com.daltetec.sestyc.Activities.Jalrerix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.push.AnalyticsEvents;
import app.adapters2.BookmarkStore;
import app.dialog2.DeletePostDialog;
import app.comment.sheet.PostOptionsSheet;
import app.confirm.ReportPostDialog;
import app.dialogs.ConfirmationSheet;
import app.dialogs.DownloadContentSheet;
import app.ui.text.ExpandableText;
import app.util.ActivityHelper;
import app.util.Base64Utils;
import app.util.CustomToast;
import app.util.CustomToast2;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.SwipeGestureListener;
import app.util.UserPrefs;
import app.util.VideoPlayerFactory;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.Profile.FollowerFollowing.FollowerFollowingActivity;
import com.daltetec.sestyc.Activities.PostDetail.PostEditorActivity;
import com.daltetec.sestyc.Moments.RepostMomentActivity;
import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.JalrerixLikeService;
import com.daltetec.sestyc.Services.JalrerixUnLikeService;
import com.daltetec.sestyc.Services.SaveMomentService;
import com.daltetec.sestyc.Services.WatchVideoService;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player field is null before preparePlayer succeeds and after releasePlayer or onDestroy, so
 * every public playback method checks it before use.
 */
public class JalrerixContentFragment extends Fragment {

  private ExoPlayer player;
  /**
   * This page's index, read from the "position" argument; it is compared with activePosition and
   * handed back to the listener in onItemDestroyed and onPlaybackError.
   */
  private int position = 0;
  /**
   * The page the activity reports as current. It defaults to 0, so a page at position 0 autoplays
   * if setActivePosition was not called before its view was created.
   */
  private int activePosition = 0;
  /**
   * Set by preparePlayer or playFromStart when the watch service is started, and never cleared, so
   * each fragment instance reports a watch at most once.
   */
  private boolean hasLoggedWatch = false;
  private StyledPlayerView playerView;
  private LinearLayout contentContainer;
  private LinearLayout tagContainer;
  private LinearLayout headerContainer;
  private HorizontalScrollView tagScrollView;
  private ImageView secondaryImage, displayPicture, verifiedBadge;
  private TextView userNameView, timeStampView, likeCountView, shareCountView, commentCountView;
  private RelativeLayout captionContainer, followButton;
  private ImageView likeIcon, commentIcon, shareIcon, playButton, optionButton, backButton, showUiButton;
  private ProgressBar loadingBar, videoProgress;
  private JalrerixContent jalrerixContent;
  /**
   * Assigned in onAttach and cleared in onDetach. Outside that window it is null, which is why
   * most forwarding handlers return early on null.
   */
  private JalrerixContentListener listener;
  /**
   * Used in bindContent to compare the post author's id with the signed-in user's id.
   */
  private UserPrefs userSession;

  /**
   * Implemented by the hosting activity. It receives the page-level requests the fragment can't
   * handle itself, such as comments, sharing, profile navigation, playback errors and page
   * teardown.
   */
  interface JalrerixContentListener {
    void onCommentRequested();
    void onShareRequested();
    void setOptionsMode(boolean mode);
    void onPageChanged(int position);
    void onPlaybackError(int position);
    void onPlayerTapped();
    void onItemDestroyed(int position);
    void onProfileRequested();
  }

  /**
   *
   * LOADING
   */

  private void setLoadingVisible(boolean visible) {
    // Called from the player's state listener in preparePlayer, so it runs whenever buffering
    // starts or ends.
    loadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Turns a raw count into compact text through FollowerFollowingActivity.formatCompactCount,
   * passing the language code stored in the R.string.lang resource.
   */
  private String formatCount(int num){
    if (getContext() == null) return "eng";
    return FollowerFollowingActivity.formatCompactCount(num , getContext().getString(R.string.lang));
  }


  /**
   * CLICK EVENTS
   */

  private void onFollowClick(View view){
    // Follow taps are reported to the listener as onPageChanged with this page's own position.
    listener.onPageChanged(position);
  }

  private void onBackClick(View view){
    // Hands the back button to the activity's normal back handling.
    getActivity().onBackPressed();
  }

  private void onPlayerTap(View view){
    // The listener can be null before onAttach or after onDetach, so the tap is dropped quietly
    // then.
    if(listener == null) return;
    listener.onPlayerTapped();
  }

  private void onCommentClick(View view){
    if(listener == null) return;
    listener.onCommentRequested();
  }

  private void onShareClick(View view){
    if(listener == null) return;
    listener.onCommentRequested();
  }

  private void onLikeCountClick(View view){
    // Both the like counter and the like icon route to toggleLike, so either one flips the like
    // state.
    toggleLike();
  }

  private void onLikeIconClick(View view){
    toggleLike();
  }

  private void onCaptionClick(View view){
    if(listener == null) return;
    listener.onShareRequested();
  }

  private void onOptionClick(View view){
    if(listener == null) return;
    listener.onShareRequested();
  }

  private void onDisplayPictureClick(View view){
    if(listener == null) return;
    listener.onProfileRequested();
  }

  private void onUserNameClick(View view){
    if(listener == null) return;
    listener.onProfileRequested();
  }

  /**
   * BIND VIEW WITH DATA
   */

  @SuppressLint("SetTextI18n")
  private void toggleLike(){
    // Flips the like state in the model first. The service call, animation and counter refresh run
    // only if the model accepted the change.
    if(getContext() == null) return;

    // After updateLike succeeds, isLiked already holds the new state. For example, an unliked post
    // gets updateLike(true), isLiked becomes true, and JalrerixLikeService is started with the
    // post id.
    if(jalrerixContent.updateLike(!jalrerixContent.isLiked())){
      likeIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.like_animation));
      Intent intent;
      if(jalrerixContent.isLiked()){
        intent = new Intent(getContext(), JalrerixLikeService.class);
      }else{
        intent = new Intent(getContext(), JalrerixUnLikeService.class);
      }
      intent.putExtra("post_id", jalrerixContent.getPostId());
      // The counter shown next comes from the model's own count, not from any server response, so
      // the UI updates at once.
      getContext().startService(intent);

      // UI Change
      likeCountView.setText(formatCount(jalrerixContent.getLikeCount()));
      likeIcon.setImageResource(jalrerixContent.isLiked() ? R.drawable.jalrerix_like : R.drawable.jalrerix_unlike);
    }


  }

  @SuppressLint("SetTextI18n")
  private void bindContent(){
    if(playerView == null && player == null) return;


    try{
      // Replaces the player view's touch handling with a gesture listener that maps single tap,
      // double tap, long press and swipes to the behaviour below.
      playerView.setOnTouchListener(new SwipeGestureListener(getContext()){

        @Override
        public void onSingleTap(){
          super.onSingleTap();

          // Pausing animates the play button back to full size and opacity over 100 ms. Resuming
          // hides it at once at 1.5× scale, so the next pause shrinks it from large to normal.
          if(player != null){
            if(player.getPlayWhenReady()){
              player.setPlayWhenReady(false);
              playButton.animate().scaleX(1.f).scaleY(1.f).alpha(1.f).setDuration(100);
            }else{
              player.setPlayWhenReady(true);
              playButton.setAlpha(0.f);
              playButton.setScaleX(1.5f);
              playButton.setScaleY(1.5f);
            }
          }
        }


        @Override
        public void onDoubleTap2() {
          super.onDoubleTap2();
          if(listener == null)return;

          // Double tap only ever likes: if the post is already liked, nothing happens, and the
          // service started is always JalrerixLikeService.
          if(getContext() != null && !jalrerixContent.isLiked()){
            if(jalrerixContent.updateLike(!jalrerixContent.isLiked())){
              likeIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.like_animation));
              Intent intent = new Intent(getContext(), JalrerixLikeService.class);
              intent.putExtra("post_id", jalrerixContent.getPostId());
              getContext().startService(intent);
              // UI Change
              likeCountView.setText(formatCount(jalrerixContent.getLikeCount()));
              likeIcon.setImageResource(R.drawable.jalrerix_like);
            }
          }
        }

        @Override
        public void onLongPress2() {
          // A long press gives the same onPlayerTapped callback as the option button.
          listener.onPlayerTapped();
          super.onLongPress2();
        }

        @Override
        public void onSwipeDown() {
          super.onSwipeDown();
        }

        @Override
        public void onSwipeLeft() {
          // A left swipe opens the author's profile, like tapping the name or the picture.
          listener.onProfileRequested();
          super.onSwipeLeft();
        }

        @Override
        public void onSwipeUp() {
          super.onSwipeUp();
        }
      });
    }catch(NullPointerException e){
      e.printStackTrace();
    }

    // The username is shown with an "@" prefix.
    userNameView.setText("@" + jalrerixContent.getUserName());
    // The follow button is hidden for the viewer's own posts (author id equals the session id) and
    // for authors already followed; otherwise it is shown.
    followButton.setVisibility((jalrerixContent.getUserId().equals(userSession.getUserId())||jalrerixContent.isFollowing())? View.GONE : View.VISIBLE);
    followButton.setOnClickListener(this::onFollowClick);

    // Without a context, images, resources and the caption view can't be built. The player view is
    // hidden and the rest of the binding, including every click listener below, is skipped.
    if(getContext() == null) {
      playerView.setVisibility(View.GONE);
      return;
    }
    // An empty display-picture name falls back to the bundled default drawable. A non-empty one is
    // a file name joined to a fixed storage path.
    if(jalrerixContent.getDisplayPicture().length() > 0){
      String url = "https://storage.example/app-main/compressed-display-picture/"+jalrerixContent.getDisplayPicture();
      ImageLoader.with(getContext()).setUrl(url).setPlaceholder(R.drawable.loading_image).into(displayPicture);
    }else{
      displayPicture.setImageResource(R.drawable.default_profile);
    }

    verifiedBadge.setVisibility(jalrerixContent.isVerified() ? View.VISIBLE : View.GONE);
    timeStampView.setText(jalrerixContent.getTimeStamp());
    // The thumbnail is loaded from the full URL the content carries, unlike the display picture,
    // which is only a file name.
    ImageLoader.with(getContext()).setUrl(jalrerixContent.getThumbnail()).into(secondaryImage);


    // Captions are stored Base64-encoded and decoded here before ExpandableText renders them into
    // captionContainer. It uses a 64-character limit, dark styling, a shadow and no translate
    // toggle.
    ExpandableText.create(getContext(), captionContainer)
        .setText(Base64Utils.decodeBase64(jalrerixContent.getCaption()))
        .setFontResId(R.font.inter_400)
        .setMaxLength(64)
        .setDarkTheme(true)
        .setNoPadding()
        .setShowTranslateWithToggle(false, null)
        .setShadow(true)
        .render();



    // All three counters go through formatCount, so they use the same compact, language-aware
    // format.
    likeCountView.setText(formatCount(jalrerixContent.getLikeCount()));
    commentCountView.setText(formatCount(jalrerixContent.getCommentCount()));
    shareCountView.setText(formatCount(jalrerixContent.getShareCount()));

    likeIcon.setImageResource(jalrerixContent.isLiked() ? R.drawable.jalrerix_like : R.drawable.jalrerix_unlike);


    backButton.setOnClickListener(this::onBackClick);
    // The comment counter and comment icon both end in onCommentRequested. The share icon and
    // share counter both end in onShareRequested, each through its own handler.
    commentCountView.setOnClickListener(this::onCommentClick);
    commentIcon.setOnClickListener(this::onShareClick);

    likeCountView.setOnClickListener(this::onLikeCountClick);
    likeIcon.setOnClickListener(this::onLikeIconClick);
    shareIcon.setOnClickListener(this::onCaptionClick);
    shareCountView.setOnClickListener(this::onOptionClick);

    verifiedBadge.setVisibility(jalrerixContent.isVerified() ? View.VISIBLE : View.GONE);

    // Old tag views are removed first, so binding again does not stack duplicates. Each tag builds
    // its own view, and an empty tag list hides the whole scroll row.
    if(jalrerixContent.getJalrerixTags().size() > 0){
      tagScrollView.setVisibility(View.VISIBLE);
      tagContainer.removeAllViews();
      for(int i = 0; i < jalrerixContent.getJalrerixTags().size(); i++){
        tagContainer.addView(jalrerixContent.getJalrerixTags().get(i).createTagView(getContext()));
      }
    }else{
      tagScrollView.setVisibility(View.GONE);
    }

    displayPicture.setOnClickListener(this::onDisplayPictureClick);
    userNameView.setOnClickListener(this::onUserNameClick);

    // The option button raises onPlayerTapped, the same callback as a long press on the video.
    optionButton.setOnClickListener(this::onPlayerTap);
  }


  /**
   * VIDEO STUFF
   */

  private void preparePlayer(){
    // Needs both a context and the player view. If the factory returns null, player stays null,
    // and a later resumePlayer or playFromStart calls this method again.
    if(getContext() == null) return;
    if(playerView == null) return;
    player = VideoPlayerFactory.createPlayerForUri(getContext(), Uri.parse(jalrerixContent.getVideoUrl()));
    if(player == null) return;
    playerView.setPlayer(player);
    // Only the active page starts playing. Other pages get a player that waits, so making a page
    // active later needs only a playWhenReady change.
    player.setPlayWhenReady(activePosition == position);

    if(activePosition == position && !hasLoggedWatch){
      if(getContext() != null){
        // ADD WATCH +1
        try{
          // The flag is set before the service starts, so an exception thrown afterwards still
          // stops a second report from this instance.
          hasLoggedWatch = true;
          Intent intent = new Intent(getContext(), WatchVideoService.class);
          intent.putExtra("post_id", jalrerixContent.getPostId());
          getContext().startService(intent);
          // TRACKER
          AnalyticsEvents.logJalrerixContentViewed(getContext(), jalrerixContent.getPostId());
        }catch (Exception e){
          e.printStackTrace();
        }

      }
    }

    // Looping makes a short clip restart by itself when it reaches the end.
    player.setRepeatMode(Player.REPEAT_MODE_ALL);
    // Each newly created player gets its own listener: errors go to onPlaybackFailed, which
    // reports this position to the activity, and buffering changes toggle the loading bar.
    player.addListener(new Player.Listener(){

      @Override
      public void onPlayerError(@NonNull PlaybackException error) {
        Player.Listener.super.onPlayerError(error);
        onPlaybackFailed();
      }

      @Override
      public void onPlaybackStateChanged(int playbackState) {
        // state 2 shows the loading bar, state 3 hides it
        switch (playbackState){
          // These are ExoPlayer's STATE_BUFFERING and STATE_READY values. STATE_IDLE and
          // STATE_ENDED match neither case and leave the bar as it is.
          case 2:
            setLoadingVisible(true);
            break;

          case 3:
            setLoadingVisible(false);
            break;
        }
      }
    });
  }



  /**
   *
   * Public Caller
   */

  public void resetPlayback(){
    // Pauses and rewinds but keeps the player, so the next resume needs no new player.
    if(player == null) return;
    player.setPlayWhenReady(false);
    player.seekTo(0);
  }


  /**
   * The view is detached before release so it no longer renders a released player. The field is
   * nulled so resumePlayer builds a fresh one through preparePlayer.
   */
  public void releasePlayer(){
    if(player == null) return;
    if(playerView == null) return;
    playerView.setPlayer(null);
    player.setPlayWhenReady(false); // stop playing before release
    player.release();
    player  = null;
  }

  /**
   * Details and header are mutually exclusive: true shows the details and hides the header. Alpha
   * changes at once here, while the option-sheet paths animate it.
   */
  public void setDetailVisible(boolean visible){
    if(contentContainer == null) return;

    contentContainer.setAlpha(visible ? 1.f : 0.f);
    contentContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

    headerContainer.setAlpha(visible ? 0.f : 1.f);
    headerContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
  }

  /**
   * Lets the activity pass this fragment's option handler to a PostOptionsSheet, so sheet choices
   * act on this page's post.
   */
  public PostOptionsSheet.PostOptionListener getActionCallback(){
    return actionCallback;
  }

  /**
   * The parameter means hidden: true hides the follow button and false shows it.
   */
  public void setFollowVisible(boolean hidden){
    if(followButton == null) return;
    followButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
  }

  public void pausePlayer(){
    if(player == null) return;
    player.setPlayWhenReady(false);
  }

  public void seekToStart(){
    if(player == null) return;
    player.seekTo(0);
  }

  /**
   * onStop calls player.stop(), which leaves ExoPlayer in STATE_IDLE. It must be prepared again
   * before playWhenReady has any effect.
   */
  public void resumePlayer(){
    if(player != null){// player already created
      if(player.getPlaybackState() == Player.STATE_IDLE) player.prepare();
      player.setPlayWhenReady(true);
      if(playButton != null){
        playButton.setAlpha(0.f);
        playButton.setScaleX(1.5f);
        playButton.setScaleY(1.5f);
      }
    }else{
      if(playButton != null){
        playButton.setAlpha(0.f);
        playButton.setScaleX(1.5f);
        playButton.setScaleY(1.5f);
      }
      // A player created here autoplays only if this page is the active one, because preparePlayer
      // ties playWhenReady to activePosition == position.
      preparePlayer();
    }
  }

  /**
   * Pauses this page when another page becomes active. Starting playback on the matching page is
   * left to resumePlayer or playFromStart.
   */
  public void setActivePosition(int position){
    activePosition = position;
    if(activePosition != this.position){
      pausePlayer();
    }
  }

  /**
   * Handles the post options sheet for this page's post. Its inner calls use the enclosing
   * fragment's context, activity and listener.
   */
  PostOptionsSheet.PostOptionListener actionCallback = new PostOptionsSheet.PostOptionListener(){

    private void showLoginPrompt(){
      ActivityHelper.showLoginPrompt(getActivity());
    }

    // Reverses onCleanViewRequested with animated fades and tells the listener that options mode
    // is back on.
    private void restoreDetailView(View view){
      listener.setOptionsMode(true);
      contentContainer.animate().alpha(1.f);
      contentContainer.setVisibility(View.VISIBLE);
      headerContainer.animate().alpha(0.f);
      headerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onDeleteRequested() {
      // The delete dialog's callback opens the login prompt through ActivityHelper.
      DeletePostDialog.DeleteListener listener = () -> showLoginPrompt();
      Dialog deletePostDialog = new DeletePostDialog(getActivity(), jalrerixContent.getPostId(), listener);
      // The dialog is shown only when it has a window; the window's background is made transparent
      // first so the dialog layout defines its visible shape.
      if(deletePostDialog.getWindow() != null){
        deletePostDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        deletePostDialog.show();
      }
    }

    @Override
    public void onBlockRequested() {
      // The display name is wrapped in font-colour markup so the sheet title shows it in blue.
      String name = "<font color= #2E80EB >" + jalrerixContent.getDisplayName() + "</font>";
      ConfirmationSheet.create(getContext(), getString(R.string.user_block_dialog_description))
          .setTitle(true, getString(R.string.other_profile_option_block) + " " + name)
          .setCancelTextColor(ContextCompat.getColor(getContext(), R.color.primary_blue))
          .setCancelBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_transparent_border_blue_radius_50dp))
          .setPositiveText(getString(R.string.other_profile_option_block))
          .setListener(new ConfirmationSheet.ConfirmationListener() {
            @Override
            public void onConfirmed() {
              // Sends the author's id as other_user_id. A JSON "result" of 1 shows the success
              // toast; any other result, unparsable JSON or a network error shows the failure
              // toast with the author's display name.
              JsonRequestBuilder.create(getContext())
                  .setUrl("https://api.example/app/apis/android/user_action/block_user_script.php")
                  .addParam("other_user_id", jalrerixContent.getUserId())
                  .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                      try{
                        JSONObject obj = new JSONObject(response);
                        if(obj.getInt("result") == 1){
                          CustomToast.make(getContext())
                              .setMessage(getString(R.string.toast_blocked_user_success_1)+ " "+ jalrerixContent.getDisplayName() +". "+ getString(R.string.toast_blocked_user_success_2))
                              .setBackgroundColor(ContextCompat.getColor(getContext(), R.color.custom_toast_background_success))
                              .setTextColor(ContextCompat.getColor(getContext(), R.color.custom_toast_font_success))
                              .withDuration(Toast.LENGTH_SHORT)
                              .show();
                        }else{
                          CustomToast.make(getContext())
                              .setMessage(getString(R.string.failed_to_block) + " " + jalrerixContent.getDisplayName())
                              .setBackgroundColor(ContextCompat.getColor(getContext(), R.color.custom_toast_background_failed))
                              .setTextColor(ContextCompat.getColor(getContext(), R.color.custom_toast_font_failed))
                              .withDuration(Toast.LENGTH_SHORT)
                              .show();
                        }
                      }catch (JSONException e){
                        e.printStackTrace();
                        CustomToast.make(getContext())
                            .setMessage(getString(R.string.failed_to_block) + " " + jalrerixContent.getDisplayName())
                            .setBackgroundColor(ContextCompat.getColor(getContext(), R.color.custom_toast_background_failed))
                            .setTextColor(ContextCompat.getColor(getContext(), R.color.custom_toast_font_failed))
                            .withDuration(Toast.LENGTH_SHORT)
                            .show();
                      }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {

                      CustomToast.make(getContext())
                          .setMessage(getString(R.string.failed_to_block) + " " + jalrerixContent.getDisplayName())
                          .setBackgroundColor(ContextCompat.getColor(getContext(), R.color.custom_toast_background_failed))
                          .setTextColor(ContextCompat.getColor(getContext(), R.color.custom_toast_font_failed))
                          .withDuration(Toast.LENGTH_SHORT)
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

    @Override
    public void onReportRequested() {
      if(getContext() == null) return;
      // The report dialog is shown only if it has a window, and unlike the delete dialog its
      // background is left as is.
      Dialog reportDialog = new ReportPostDialog(getContext(), jalrerixContent.getPostId());
      if(reportDialog.getWindow() != null){
        reportDialog.show();
      }
    }

    @Override
    public void onRepostRequested() {
      if(getContext() == null) return;
      Intent intent = new Intent(getContext(), RepostMomentActivity.class);
      // The repost screen opens without a transition animation and gets the post id as "post_id".
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      intent.putExtra("post_id", jalrerixContent.getPostId());
      getContext().startActivity(intent);
    }

    @Override
    public void onEditRequested() {
      if(getActivity() == null) return;
      Intent intent = PostEditorActivity.createIntent(getContext(), jalrerixContent.getPostId());
      startActivity(intent);
    }



    @Override
    public void onDownloadRequested() {
      try{
        // Any exception while showing the download sheet is printed, and the sheet is simply not
        // shown.
        DownloadContentSheet.newInstance(jalrerixContent.getPostId()).showSafely(getParentFragmentManager());
      }catch (Exception e){
        e.printStackTrace();
      }
    }

    @Override
    public void onCleanViewRequested() {
      // Hides the details and shows the header for a clean view of the video. It then binds the
      // show-UI button to restoreDetailView, replacing any earlier click listener.
      listener.setOptionsMode(false);
      contentContainer.animate().alpha(0.f);
      contentContainer.setVisibility(View.GONE);
      headerContainer.animate().alpha(1.f);
      headerContainer.setVisibility(View.VISIBLE);
      showUiButton.setOnClickListener(view -> {
        restoreDetailView(view);
      });
    }

    @Override
    public void onSaveToCollectionRequested() {
      // The local bookmark store decides the direction: a bookmarked post is unsaved and any other
      // is saved. The toast appears before the save service does its work.
      if(BookmarkStore.isPostBookmarked(getContext(), jalrerixContent.getPostId())){
        CustomToast.make(getContext())
            .setMessage(getString(R.string.post_cancel_save_title))
            .setBackgroundColor(ContextCompat.getColor(getContext(), R.color.custom_toast_background_gray))
            .setTextColor(ContextCompat.getColor(getContext(), R.color.custom_toast_font_gray))
            .withDuration(Toast.LENGTH_LONG)
            .show();
        SaveMomentService.startSaveTask(getContext(), jalrerixContent.getPostId(), "UNSAVE_MOMENT");
      }else{
        CustomToast.make(getContext())
            .setMessage(getString(R.string.post_saved_title))
            .setBackgroundColor(ContextCompat.getColor(getContext(), R.color.custom_toast_background_gray))
            .setTextColor(ContextCompat.getColor(getContext(), R.color.custom_toast_font_gray))
            .withDuration(Toast.LENGTH_LONG)
            .show();
        SaveMomentService.startSaveTask(getContext(), jalrerixContent.getPostId(), "SAVE_MOMENT");
      }
    }

    @Override
    public void onArchiveRequested() {
      JsonRequestBuilder.create(getContext())
          .setUrl("https://api.example/app/apis/android/moments/archive_moment_script.php")
          .addParam("post_id", jalrerixContent.getPostId())
          .setListener(new JsonRequestBuilder.ResponseListener() {
            @Override
            public void onSuccess(Context context, String response) {
              // The response can arrive after the fragment is detached, so the toast is skipped
              // when there is no context.
              if(getContext() == null) return;
              try{
                JSONObject obj = new JSONObject(response);
                int result = obj.getInt("result");
                if(result == 1){
                  CustomToast2.makeToast(getContext(), getContext().getString(R.string.jalrerix_archive_success), Toast.LENGTH_SHORT).show();
                }else{
                  CustomToast2.makeToast(getContext(), getContext().getString(R.string.jalrerix_archive_failed), Toast.LENGTH_SHORT).show();
                }

              }catch(JSONException e){
                e.printStackTrace();
                CustomToast2.makeToast(getContext(), getContext().getString(R.string.jalrerix_archive_failed), Toast.LENGTH_SHORT).show();
              }
            }

            @Override
            public void onError(Context context, VolleyError error) {
              if(getContext() == null) return;
              CustomToast2.makeToast(getContext(), getContext().getString(R.string.jalrerix_archive_failed), Toast.LENGTH_SHORT).show();
            }
          })
          .send();
    }

    @Override
    public void onSendRequested() {
      // Sending from the options sheet takes the same onShareRequested path as the share icon and
      // share counter.
      if(listener == null) return;
      listener.onShareRequested();
    }
  };

  /**
   * LIFECYCLE
   */

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);

    // The host Activity must implement JalrerixContentListener, or attaching throws a
    // ClassCastException.
    Activity activity = (Activity) context;
    try{
      listener = (JalrerixContentListener) activity;
    }catch (ClassCastException e){
      throw new ClassCastException("should implement onStickerSelected");
    }
  }



  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Not attached to the container here, because the fragment manager attaches the returned view
    // itself.
    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.jalrerix_content_fragment, container, false);
    // The fragment requires arguments holding a Serializable under "jalrerix_content" and an int
    // under "position". Without arguments, getArguments returns null and this line throws.
    jalrerixContent = (JalrerixContent) getArguments().getSerializable("jalrerix_content");
    position = getArguments().getInt("position");
    // Needed by bindContent, which compares the post author's id with this session's user id.
    userSession = new UserPrefs(getContext());

    videoProgress = rootView.findViewById(R.id.videoProgress);

    playerView = rootView.findViewById(R.id.playerView);
    contentContainer = rootView.findViewById(R.id.contentDetailContainer);

    tagContainer = rootView.findViewById(R.id.tagContainer);
    tagScrollView = rootView.findViewById(R.id.tagContainerParent);
    userNameView = rootView.findViewById(R.id.userName);
    timeStampView = rootView.findViewById(R.id.timeStamp);
    likeCountView = rootView.findViewById(R.id.likeCount);
    shareCountView = rootView.findViewById(R.id.shareCount);
    commentCountView = rootView.findViewById(R.id.commentCount);
    captionContainer = rootView.findViewById(R.id.captionContainer);

    secondaryImage = rootView.findViewById(R.id.imageViewSecondary);
    displayPicture = rootView.findViewById(R.id.displayPicture);
    verifiedBadge = rootView.findViewById(R.id.verifiedBadge);
    likeIcon = rootView.findViewById(R.id.likeIcon);
    shareIcon = rootView.findViewById(R.id.shareIcon);
    commentIcon = rootView.findViewById(R.id.commentIcon);
    playButton = rootView.findViewById(R.id.playButton);
    loadingBar = rootView.findViewById(R.id.progressBar);
    optionButton = rootView.findViewById(R.id.optionButton);
    backButton = rootView.findViewById(R.id.backButton);
    showUiButton = rootView.findViewById(R.id.showUIButton);
    followButton = rootView.findViewById(R.id.followButton);
    headerContainer = rootView.findViewById(R.id.header);

    // A timeout of 0 stops StyledPlayerView from hiding its controller on a timer. Together with
    // disabling hide-on-touch, the controller's visibility is left to code rather than the user.
    playerView.setControllerShowTimeoutMs(0);
    playerView.setControllerHideOnTouch(false);
    // The views must be bound before preparePlayer, which needs playerView and jalrerixContent.
    bindContent();
    preparePlayer();

    return rootView;
  }



  @Override
  public void onDestroy() {
    super.onDestroy();

    // Releases a player still held here because releasePlayer was never called. It then tells the
    // activity this position is gone.
    if(player != null){
      player.release();
      player = null;
    }

    if(listener != null){
      listener.onItemDestroyed(position);
    }

  }


  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if(playerView != null){
      // Drops the view's link to the player when the view is destroyed. The player itself lives
      // until onDestroy or releasePlayer.
      playerView.setPlayer(null);
    }
  }



  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so later callbacks hit the listener null checks instead of a detached activity.
    listener = null;
  }

  @Override
  public void onStop() {
    super.onStop();
    if(player == null) return;
    // stop() keeps the player object but moves it to STATE_IDLE. resumePlayer and playFromStart
    // check for that state and prepare it again.
    player.stop();
  }

  /**
   * Nothing in this fragment schedules this call, so the bar changes only when a caller invokes
   * it. For example, position 1500 ms of 6000 ms gives 0.25 × 100, which rounds to 25.
   */
  public void updateProgress(){
    if(player == null) return;
    long videoDuration = this.player.getDuration();
    long currentDuration = this.player.getCurrentPosition();
    videoProgress.setProgress(Math.round(((float) currentDuration/(float) videoDuration)*100));
  }

  public void onPlaybackFailed(){
    if(listener == null) return;
    listener.onPlaybackError(position);
  }

  /**
   * Works like resumePlayer but always rewinds to 0 before playing when a player already exists.
   */
  public void playFromStart(){
    if(player != null){// player already created
      if(player.getPlaybackState() == Player.STATE_IDLE) player.prepare();
      player.seekTo(0);
      player.setPlayWhenReady(true);
      if(playButton != null){
        playButton.setAlpha(0.f);
        playButton.setScaleX(1.5f);
        playButton.setScaleY(1.5f);
      }
    }else{
      if(playButton != null){
        playButton.setAlpha(0.f);
        playButton.setScaleX(1.5f);
        playButton.setScaleY(1.5f);
      }
      preparePlayer();
    }

    // The flag is shared with preparePlayer. On a non-active page, preparePlayer creates a paused
    // player without logging, so this block reports the watch once. On the active page the flag is
    // already true.
    if(!hasLoggedWatch){
      try{
        if(getContext() != null){
          // ADD WATCH +1
          hasLoggedWatch = true;
          Intent intent = new Intent(getContext(), WatchVideoService.class);
          intent.putExtra("post_id", jalrerixContent.getPostId());
          getContext().startService(intent);
        }
      }catch(IllegalStateException e){
        e.printStackTrace();
      }
    }
  }

}
