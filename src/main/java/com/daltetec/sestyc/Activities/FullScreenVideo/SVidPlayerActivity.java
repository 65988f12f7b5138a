/*
 * Plays one video full screen with ExoPlayer, streaming a file named by the video item built from
 * the launching Intent, and lays the poster header, caption, like and comment counts and a row of
 * further videos over it. onCreate applies the theme, builds currentVideo, then runs initViews
 * before initPlayer, since both read that item. onResume resumes playback and fetches profile
 * extras and the related-video list with a Volley POST each time the screen comes back. A 100 ms
 * timer drives the progress bar and, for premium videos not yet unlocked, fades the volume from 5
 * s and raises a lock overlay at 10 s. Like taps change the count on screen at once and hand the
 * network work to background services.
 */
package com.daltetec.sestyc.Activities.FullScreenVideo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Activities.Jalrerix.Search.JalrerixSearchActivity;
import com.daltetec.sestyc.R;
import app.util.DateFormatter;
import com.daltetec.sestyc.SessionManager;
import app.util.SwipeGestureListener;
import com.daltetec.sestyc.Moments.MomentDetailByIdActivity;
import com.daltetec.sestyc.Moments.MomentLikeActivity;
import com.daltetec.sestyc.Services.MomentLikeService;
import com.daltetec.sestyc.Services.MomentUnlikeService;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SVidPlayerActivity extends AppCompatActivity {
    /**
     * Created in initPlayer and then read by the timer, the lifecycle methods and replay; it stays
     * null if building the player throws before the assignment.
     */
    ExoPlayer player;
    private PlayerView playerView;
    /**
     * Set by the player listener from playWhenReady: true whenever playback is not requested.
     * onResume and the premium lock check read it.
     */
    private boolean isPaused = false;
    private ProgressBar loadingBar;
    private ProgressBar progressBar;
    LinearLayout header;
    private LinearLayout footer;
    /**
     * Holds the open bottom dialog so the timer can dismiss it at the premium lock or at 90
     * percent progress; null when no dialog is showing.
     */
    private MoreVideosDialog moreVideosDialog;
    /**
     * Built from the Intent in onCreate; nearly every method reads it, so it must exist before
     * initViews and initPlayer run.
     */
    VideoItem currentVideo;
    private LinearLayout detailContainer;
    private RelativeLayout gestureContainer;
    //SESSION
    private final SessionManager session = new SessionManager(this);
    /**
     * Set once by showPremiumLock; it keeps the lock overlay from being set up again on later
     * ticks and stops the volume fade from touching the volume.
     */
    private boolean premiumLocked = false;
    /**
     * Shared by the horizontal list and the bottom dialog; loadInitData refills it on every
     * resume.
     */
    final ArrayList<VideoItem> moreVideos = new ArrayList<>();

    /**
     * A caption counts as long at 200 or more characters, or when it has more than five line
     * breaks; for example 150 characters with six newlines is long.
     */
    private boolean isCaptionLong(String caption){
        if (caption.length()>=200){
            return true;
        }
        return hasManyLines(caption);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(){
        playerView = findViewById(R.id.playerView);
        loadingBar = findViewById(R.id.progressBar);
        progressBar = findViewById(R.id.videoProgress);
        header = findViewById(R.id.header);
        footer = findViewById(R.id.footer);
        gestureContainer = findViewById(R.id.gestureDetectorContainer);
        detailContainer = findViewById(R.id.detailContainer);
        FrameLayout frameLayout = findViewById(R.id.frameLayout);

        //HEADER
        @SuppressLint("CutPasteId")
        ImageView displayPicture = findViewById(R.id.displayPicture);

        TextView displayName = findViewById(R.id.displayName);
        TextView timeStamp = findViewById(R.id.timeStamp);

        ImageView closeButton = findViewById(R.id.closeButton);


        //SET TO VIEWS
        if(currentVideo.getDisplayPicture().length()>0) {
            Picasso.with(this).load("https://app-host.example/app/compressed_display_picture/" + currentVideo.getDisplayPicture())
                    .placeholder(R.drawable.loading_image).into(displayPicture);
        } else {
            displayPicture.setImageResource(R.drawable.default_profile);
        }
        displayName.setText(currentVideo.getDisplayName());
        timeStamp.setText(currentVideo.getTimeStamp());


        //ON CLICK
        closeButton.setOnClickListener(view -> onBackPressed());

        displayName.setOnClickListener(view -> openProfile());
        displayPicture.setOnClickListener(view -> openProfile());

        // The gesture layer lies over the player. A single tap shows the controller, whose
        // visibility listener then hides this layer so later taps reach the controller; a swipe
        // down closes the screen and a swipe up opens the more-videos dialog.
        gestureContainer.setOnTouchListener(new SwipeGestureListener(this) {
            @Override
            public void onSingleTap() {
                super.onSingleTap();

                playerView.showController();

            }

            @Override
            public void onDoubleTap2() {
                super.onDoubleTap2();

            }

            @Override
            public void onSwipeDown() {
                super.onSwipeDown();

                onBackPressed();
            }

            @Override
            public void onSwipeUp() {
                super.onSwipeDown();

                showMoreVideosDialog();

            }
        });


        //BOTTOM
        TextView likeCountDisplay = findViewById(R.id.likeCountDisplay);
        TextView captionDisplay = findViewById(R.id.captionDisplay);
        TextView seeMoreButton = findViewById(R.id.seeMoreButton);


        ImageView likeIcon = findViewById(R.id.likeIcon);
        ImageView commentIcon = findViewById(R.id.commentIcon);


        // The counts line is built from the numbers in currentVideo and is rebuilt by toggleLike
        // after each change.
        likeCountDisplay.setText(buildCountText(currentVideo.getLikeCount(), currentVideo.getCommentCount()));
        // The see-more button appears only for long captions; it and the comment icon both open
        // the full post screen.
        if(isCaptionLong(currentVideo.getCaption())){
            seeMoreButton.setVisibility(View.VISIBLE);
        } else {
            seeMoreButton.setVisibility(View.GONE);
        }
        captionDisplay.setText(currentVideo.getCaption());


        commentIcon.setOnClickListener(view -> openPostDetail());
        seeMoreButton.setOnClickListener(view -> openPostDetail());


        // The starting icon comes from the liked flag stored in shared preferences, not from the
        // server.
        if(isLiked(currentVideo.getPostId())){
            likeIcon.setImageResource(R.drawable.like_fill);
        } else {
            likeIcon.setImageResource(R.drawable.like_outline);
        }
        likeIcon.setOnClickListener(view -> toggleLike());
    }

    private void setupMoreVideos(){
        // Builds the horizontal list over moreVideos after loadInitData has filled it. Tapping an
        // item starts another player screen for that video with a slide-up transition.
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = new MoreVideosAdapter(this, moreVideos);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL,false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new MoreVideosAdapter.ItemTouchListener(getApplicationContext(), recyclerView, new MoreVideosAdapter.ItemClickListener() {
            @Override
            public void onItemLongClick(View v, int position) {

            }

            @Override
            public void onItemClick(View v, int position) {

                // The position indexes moreVideos directly, so the adapter must show that list in
                // its own order.
                Intent intent = FullScreenVideoHelper.createPlayerIntent(SVidPlayerActivity.this, moreVideos.get(position));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        }));
    }

    /**
     * Joins the like and comment parts with a comma only when both are present. In English, 1 like
     * and 3 comments gives "1 like, 3 comments", 0 likes and 2 comments gives "2 comments", and
     * zero of both gives an empty string.
     */
    private String buildCountText(int likeCount, int commentCount){
        String result = "";
        // The language is chosen by the localized lang string resource; any value other than "eng"
        // takes the Indonesian branch, which has no singular form.
        boolean is_eng = getString(R.string.lang).equals("eng");
        if(is_eng){
            if(likeCount>0){
                if(likeCount>1){
                    result = result + String.valueOf(likeCount) + " likes";
                } else {
                    result = result + "1 like";
                }
            }

            if(commentCount>0){
                // The comma is added only if the like part was written, so a lone comment count
                // has no leading separator.
                if(likeCount>0){
                    result = result + ", ";
                }

                if(commentCount>1){
                    result = result + String.valueOf(commentCount) + " comments";
                } else {
                    result = result + "1 comment";
                }
            }
        } else {
            //JIKA BAHASA INDONESIA:
            if(likeCount>0){
                result = result + String.valueOf(likeCount) + " suka";
            }

            if(commentCount>0){
                if(likeCount>0){
                    result = result + ", ";
                }

                result = result + String.valueOf(commentCount) + " komentar";
            }
        }

        return result;
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void loadInitData(){
        String url = "https://app-host.example/app/svid_player_init_script.php";

        // A new request queue is made on each call, and onResume calls this on every return to the
        // screen.
        RequestQueue volleyQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject json = new JSONObject(response);

                // Only the integer 1 counts as verified; any other value hides the badge.
                boolean isVerified = json.getInt("is_verified") == 1;

                String pictureFrame = json.getString("picture_frame");


                //PROFILE HEADER
                TextView timeStamp = findViewById(R.id.timeStamp);
                ImageView displayPictureFrame = findViewById(R.id.displayPictureFrame);
                ImageView verifiedBadge = findViewById(R.id.verifiedBadge);

                //SET
                timeStamp.setText(json.getString("user_name") + "  •  " + currentVideo.getTimeStamp());
                if(pictureFrame.length()>0) {
                    Picasso.with(this).load("https://app-host.example/app/display_picture_frame/" + pictureFrame)
                            .into(displayPictureFrame);
                }

                //MORE VIDEOS
                final JSONArray content = json.getJSONArray("more_videos");
                VideoItem videoItem;

                final DateFormatter timeFormatter = new DateFormatter(SVidPlayerActivity.this);
                JSONObject videoJson;

                // Clearing first keeps repeated resumes from stacking duplicate entries in the
                // shared list.
                moreVideos.clear();
                for(int step=0;step<content.length();step++) {
                    videoJson = content.getJSONObject(step);

                    videoItem = new VideoItem(videoJson, timeFormatter);
                    moreVideos.add(videoItem);
                }
                setupMoreVideos();


                //VERIFIED BADGE
                if(isVerified){
                    verifiedBadge.setVisibility(View.VISIBLE);
                }
                else {
                    verifiedBadge.setVisibility(View.GONE);
                }
            }
            catch(JSONException e){
                e.printStackTrace();
            }
        }, mVolleyError -> {
            //Failed
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("initial_post_id", currentVideo.getPostId());
                params.put("user_id", session.getUserId());

                return params;
            }
        };
        volleyQueue.add(stringRequest);
    }

    /**
     * Builds the player and media source, attaches listeners and starts the progress timer. Any
     * exception thrown here hides the spinner and shows a short toast instead of playing.
     */
    private void initPlayer(){
        loadingBar.setVisibility(View.VISIBLE);

        try {
            Uri uri = Uri.parse("https://app-host.example/app/content_file_video/"
                    + currentVideo.getVideoFile());

            player = new ExoPlayer.Builder(this).build();
            DefaultDataSourceFactory factory = new DefaultDataSourceFactory(
                    this,
                    Util.getUserAgent(this, "Sestyc"));

            ProgressiveMediaSource source = new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(uri));

            playerView.setPlayer(player);

            // Preparing with playWhenReady true starts playback as soon as enough data is
            // buffered. With repeat off, the end of the file reaches STATE_ENDED, which raises the
            // end screen.
            player.prepare(source);
            player.setPlayWhenReady(true);
            player.setRepeatMode(Player.REPEAT_MODE_OFF);

            player.addListener(new Player.Listener() {

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    if(playWhenReady && playbackState == Player.STATE_READY){
                        //player started!
                        isPaused = false;
                    }
                    else if(playWhenReady){
                        //might be idle (plays after prepare()),
                        // buffering (plays when data available)
                        // or ended (plays when seek away from end)
                        isPaused = false;
                    }
                    else{
                        //player paused in any state
                        isPaused = true;
                    }

                    switch (playbackState){
                        case Player.STATE_BUFFERING:
                            //Buffering
                            loadingBar.setVisibility(View.VISIBLE);
                            break;
                        case Player.STATE_ENDED:
                            //Video Finished
                            showEndScreen();
                            break;
                        case Player.STATE_READY:
                            //Loading Done
                            loadingBar.setVisibility(View.GONE);
                            break;
                    }
                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }
            });

            // While the controller is visible the footer and gesture layer are hidden so taps
            // reach the controller, and the header and details show. When it hides, the layout
            // flips back and the footer reappears after a 250 ms delay.
            playerView.setControllerVisibilityListener(visibility -> {
                if(visibility == View.VISIBLE){
                    //SHOW CONTROLLER
                    footer.setVisibility(View.GONE);
                    footer.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));

                    gestureContainer.setVisibility(View.GONE);
                    detailContainer.setVisibility(View.VISIBLE);
                    header.setVisibility(View.VISIBLE);
                } else {
                    //HIDE
                    new Handler().postDelayed(() -> {
                        footer.setVisibility(View.VISIBLE);
                        footer.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
                    }, 250);
                    gestureContainer.setVisibility(View.VISIBLE);
                    detailContainer.setVisibility(View.GONE);
                    header.setVisibility(View.GONE);

                    detailContainer.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
                    header.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
                }
            });

            //PROGRESS BAR
            Timer timer = new Timer();
            // Ticks every 100 ms, starting 100 ms after setup, on the timer's own thread; each
            // tick posts its work to the UI thread because the player and views are used there.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    SVidPlayerActivity.this.runOnUiThread(() -> {
                        //Locked premium video: fade out the audio from 5s to 10s, then lock at 10s
                        if(currentVideo.isPremium() && !currentVideo.isUnlocked()) {
                            // At or past 10 seconds a playing video is paused and its controller
                            // hidden. Any open dialog is closed before the lock overlay is shown,
                            // so it cannot cover the lock.
                            if(player.getCurrentPosition()>=10000){
                                if (player!=null && !isPaused) {
                                    player.setPlayWhenReady(false);
                                    player.getPlaybackState();

                                    playerView.hideController();
                                }

                                if(!premiumLocked) {
                                    if(moreVideosDialog != null){
                                        moreVideosDialog.dismiss();
                                        moreVideosDialog = null;
                                    }

                                    showPremiumLock();
                                }
                            }

                            if(player.getCurrentPosition()>=5000 && player.getCurrentPosition()<=10000 && !premiumLocked) {
                                // Volume falls linearly from full at 5 s to silent at 10 s. At
                                // 5000 ms, fadeElapsed is 0 and volume is 100, giving 1.0; at
                                // 7500 ms, fadeElapsed is 2500 and volume is 50, giving 0.5; at
                                // 10000 ms the result is 0.0. The check on premiumLocked leaves
                                // the volume alone once the lock screen is up.
                                long fadeElapsed = player.getCurrentPosition() - 5000;
                                float volume = (5000 - fadeElapsed) / 50f;

                                if (player != null) {
                                    player.setVolume(volume / 100f);
                                }
                            }
                        }

                        // Progress is position over duration as a percentage; for example 30000 ms
                        // of a 120000 ms video gives 25.
                        progressBar.setProgress(Math.round(player.getCurrentPosition() / (float) player.getDuration() * 100));


                        // At 90 percent or more the more-videos dialog is closed; for a 120000 ms
                        // video that happens from 108000 ms.
                        if(Math.round(player.getCurrentPosition() / (float) player.getDuration() * 100)>=90) {
                            if (moreVideosDialog != null) {
                                moreVideosDialog.dismiss();
                                moreVideosDialog = null;
                            }
                        }
                    });
                }
            }, 100, 100);
        } catch (Exception e) {
            loadingBar.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.unable_to_play_video), Toast.LENGTH_SHORT).show();
        }
    }

    //REST FUNCTION
    private boolean hasManyLines(String string) {
        Pattern pattern = Pattern.compile("\n");
        Matcher matcher = pattern.matcher(string);
        int lines = 0;
        while (matcher.find()) {
            lines++;
        }

        return lines>5;
    }

    /**
     * Reads the app's private preferences, where the key is moment_like_ followed by the post id.
     * A stored "liked" means liked, and a missing key reads as an empty string and so as not
     * liked.
     */
    private boolean isLiked(String post_id){
        SharedPreferences preferences = getSharedPreferences("sestyc", Context.MODE_PRIVATE);
        if(preferences == null){
            return false;
        }

        try {
            return Objects.requireNonNull(preferences.getString("moment_like_" + post_id, "")).equals("liked");
        } catch (NullPointerException e){
            return false;
        }
    }


    //CLICK
    private void toggleLike(){
        SessionManager sessionManager = new SessionManager(this);
        ImageView likeIcon = findViewById(R.id.likeIcon);
        TextView likeCountDisplay = findViewById(R.id.likeCountDisplay);

        if(isLiked(currentVideo.getPostId())){
            if(sessionManager.getUserId().equals(currentVideo.getUserId())){
                openLikes();
            }
            else {
                //UNLIKE
                currentVideo.setLikeCount(currentVideo.getLikeCount()-1);
                likeIcon.setImageResource(R.drawable.like_outline);
                likeIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.like_animation));
                likeCountDisplay.setText(buildCountText(currentVideo.getLikeCount(), currentVideo.getCommentCount()));


                //SERVICE
                Intent intent = new Intent(this, MomentUnlikeService.class);
                intent.putExtra("post_id", currentVideo.getPostId());
                intent.putExtra("post_type", "REGULAR");


                startService(intent);
            }
        } else {
            //LIKE
            currentVideo.setLikeCount(currentVideo.getLikeCount()+1);
            likeIcon.setImageResource(R.drawable.like_fill);
            likeIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.like_animation));
            likeCountDisplay.setText(buildCountText(currentVideo.getLikeCount(), currentVideo.getCommentCount()));

            //SERVICE
            Intent intent = new Intent(this, MomentLikeService.class);
            intent.putExtra("post_id", currentVideo.getPostId());
            intent.putExtra("post_owner", currentVideo.getUserId());
            intent.putExtra("post_owner_fcm_id", "");
            intent.putExtra("post_picture", currentVideo.getPostPicture());
            intent.putExtra("post_type", "REGULAR");


            startService(intent);
        }
    }
    /**
     * Opens the full post by id with no transition animation.
     */
    private void openPostDetail(){
        Intent intent = new Intent(this, MomentDetailByIdActivity.class);
        intent.putExtra("post_id", currentVideo.getPostId());
        startActivity(intent);
        this.overridePendingTransition(0, 0);
    }
    private void openLikes(){
        Intent intent = new Intent(this, MomentLikeActivity.class);
        intent.putExtra("post_id", currentVideo.getPostId());
        startActivity(intent);
    }
    /**
     * Passes the poster's id, name and picture name to the profile screen, with no transition
     * animation.
     */
    private void openProfile(){
        Intent intent = new Intent(this, OtherProfileActivity.class);
        intent.putExtra("user_id", currentVideo.getUserId());
        intent.putExtra("display_name", currentVideo.getDisplayName());
        intent.putExtra("display_picture", currentVideo.getDisplayPicture());
        startActivity(intent);
        this.overridePendingTransition(0, 0);
    }

    /**
     * Runs once per screen, guarded by premiumLocked in the timer. The overlay's empty click
     * listener consumes taps so they do not reach the player views below it.
     */
    private void showPremiumLock(){
        header.setVisibility(View.VISIBLE);
        premiumLocked = true;
        FullScreenVideoHelper.prepare(this, currentVideo.getPostId());

        RelativeLayout premiumContainer = findViewById(R.id.premiumContentContainer);
        LinearLayout premiumBadgeContainer = findViewById(R.id.premiumContentBadgeContainer);
        TextView longVideoOpenButton = findViewById(R.id.longVideoOpenButton);

        premiumBadgeContainer.setVisibility(View.VISIBLE);
        premiumContainer.setVisibility(View.VISIBLE);
        premiumContainer.setOnClickListener(view -> {
            //DO NOTHING
        });

        // The unlock dialog gets the post id and a callback holding the overlay. It is shown only
        // when it has a window, so that its background can be made transparent.
        longVideoOpenButton.setOnClickListener(view -> {
            Dialog dialog = new FullScreenVideoDialog(this, currentVideo.getPostId(), new PremiumUnlockCallback(this, premiumContainer));
            if(dialog.getWindow() != null){
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });
    }
    private void openVideoList(){
        Intent intent = new Intent(this, JalrerixSearchActivity.class);
        startActivity(intent);
    }

    /**
     * Must run before setContentView, because the theme set here is used when the layout is
     * inflated. The session's dark mode setting forces the dark theme; otherwise only an app-wide
     * night mode of yes picks dark, and every other mode, including following the system, picks
     * light.
     */
    private void applyTheme(){
        SessionManager sessionManager = new SessionManager(this);
        if(sessionManager.isDarkMode()){
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            int nightModeFlags = AppCompatDelegate.getDefaultNightMode();
            switch (nightModeFlags) {
                case AppCompatDelegate.MODE_NIGHT_YES:
                    setTheme(R.style.AppThemeNoActionBarDark);
                    break;

                default:
                    setTheme(R.style.AppThemeNoActionBar);
                    break;
            }
        }
    }

    /**
     * Stores the dialog in the field so the timer can dismiss it later. Choosing the list opens
     * the search screen, and choosing a video starts a new player for it.
     */
    private void showMoreVideosDialog(){
        moreVideosDialog = new MoreVideosDialog(currentVideo.getPostId(), moreVideos, new MoreVideosDialog.MoreVideosListener() {
            @Override
            public void onOpenVideoList() {
                //OPEN VIDEOS
                openVideoList();
                moreVideosDialog.dismiss();
            }

            @Override
            public void onVideoSelected(VideoItem currentVideo) {
                //PLAY VIDEO
                Intent intent = FullScreenVideoHelper.createPlayerIntent(SVidPlayerActivity.this, currentVideo);
                startActivity(intent);
                moreVideosDialog.dismiss();
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        });
        moreVideosDialog.show(getSupportFragmentManager(), moreVideosDialog.getTag());
    }

    /**
     * Called from the player listener on STATE_ENDED. Turning the controller off keeps taps from
     * bringing it back over the end overlays, and the header stays shown alongside them.
     */
    private void showEndScreen(){
        LinearLayout videoFinishedContainer = findViewById(R.id.videoFinishedContainer);
        View videoFinishedContainerSecond = findViewById(R.id.videoFinishedContainerSecond);
        RelativeLayout replayVideoButton = findViewById(R.id.replayVideoButton);
        TextView moreVideoButton = findViewById(R.id.moreVideoButton);


        playerView.hideController();
        playerView.setUseController(false);

        videoFinishedContainer.setVisibility(View.VISIBLE);
        videoFinishedContainer.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));

        videoFinishedContainerSecond.setVisibility(View.VISIBLE);
        videoFinishedContainerSecond.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));


        header.setVisibility(View.VISIBLE);


        replayVideoButton.setOnClickListener(view -> replay());
        moreVideoButton.setOnClickListener(view -> openVideoList());
    }

    /**
     * Seeks to the start and plays again, turns the controller back on but keeps it hidden, and
     * removes the end overlays and the header.
     */
    private void replay(){
        player.seekTo(0);
        player.setPlayWhenReady(true);


        LinearLayout videoFinishedContainer = findViewById(R.id.videoFinishedContainer);
        View videoFinishedContainerSecond = findViewById(R.id.videoFinishedContainerSecond);

        playerView.setUseController(true);
        playerView.hideController();


        videoFinishedContainer.setVisibility(View.GONE);
        videoFinishedContainer.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));

        videoFinishedContainerSecond.setVisibility(View.GONE);
        videoFinishedContainerSecond.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));


        header.setVisibility(View.GONE);
        header.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The slide-down animation is set right after the activity finishes so the screen leaves
        // downward.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    //LIFE CYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window must be set up before setContentView: the theme affects inflation and
        // requestWindowFeature fails once content has been set. FLAG_SECURE keeps the window out
        // of screenshots and non-secure displays.
        applyTheme();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_svid_player);

        // The video item must be built from the Intent before initViews and initPlayer, which both
        // read it.
        currentVideo = new VideoItem(getIntent());


        initViews();
        initPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops playback only; the player object itself is left in place.
        if(player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Playback resumes only when the listener has not marked it paused. Data is reloaded on
        // every resume, so the header extras and related list refresh after returning from another
        // screen.
        if (player != null && !isPaused) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }


        loadInitData();
    }
}
