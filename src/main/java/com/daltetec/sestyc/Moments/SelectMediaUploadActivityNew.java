/*
 * Lets the user pick content for a new post as one photo, a multi-photo carousel, a video, or
 * text, and then starts the next screen or upload for that choice. Selections arrive through the
 * listener callbacks and are stored in fields, while `mode` decides which preview is shown and
 * whether the finish button appears. The finish button starts a chain of child activities for
 * crop, filter and setup, tied together by request codes in onActivityResult, or posts text
 * directly with Volley. The tab pager is built only after storage permission is in hand, after a
 * 100 ms delay, and `initialized` records that it is ready.
 */
package com.daltetec.sestyc.Moments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import app.push.AnalyticsEvents;
import app.adapters2.PostDraft;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.TextFormatter;
import com.daltetec.sestyc.Services.RequestSigner;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectMediaUploadActivityNew extends AppCompatActivity implements MediaSelectionListener, CarouselListener, TextListener {
    private AppBarLayout appBarLayout;
    private TextView titleText;
    private ImageView finishButton;

    /**
     * Starts equal to IMAGE_MODE, so the screen opens in photo mode, and the first
     * setMode(IMAGE_MODE) call does nothing because setMode skips unchanged modes. setMode maps
     * any value other than video, carousel or text to image mode.
     */
    private int mode = 101;
    private final int IMAGE_MODE = 101;
    private final int VIDEO_MODE = 102;
    private final int CAROUSEL_MODE = 103;
    private final int TEXT_MODE = 104;

    ViewPager mainPager;
    TabLayout tabLayout;
    MediaPagerAdapter pagerAdapter;

    private ImageView imageView;

    private Uri videoUri;
    private PlayerView videoPlayerView;
    private ExoPlayer player;

    private RelativeLayout carouselContainer;
    private RelativeLayout imageButtonContainer;
    ViewPager carouselPager;
    ImageCarouselAdapter carouselAdapter;

    /**
     * Comes from the isValid flag of onVideoSelected and gates both the finish button and the
     * finish click in video mode.
     */
    private boolean hasValidVideo = false;

    /**
     * Final and shared with carouselAdapter, so callers must refill it in place and never replace
     * it.
     */
    private final ArrayList<Uri> selectedImages = new ArrayList<>();
    private boolean hasValidImages = false;

    /**
     * Stays false until the delayed setupViewPagers has run, and onResume checks it before
     * rebuilding the video preview.
     */
    private boolean initialized = false;

    /**
     * Receives the chosen file path through save() before a setup or filter screen is started.
     */
    private PostDraft tempStorage;

    private RequestQueue requestQueue;

    @Override
    public void onVideoSelected(String videoPath, boolean isValid) {
        // The URI is stored even when the video is invalid, so the preview still plays but
        // updateFinishButton keeps the finish button hidden.
        videoUri = Uri.fromFile(new File(videoPath));
        hasValidVideo = isValid;

        // In other modes only the fields change, and a later setMode(VIDEO_MODE) shows the stored
        // video.
        if (mode == VIDEO_MODE) {
            showVideoMode();
        }
    }

    @Override
    public void onImagesSelected(ArrayList<Uri> imagePath, boolean isValid) {
        // The list is refilled in place rather than reassigned, so the same instance handed to
        // ImageCarouselAdapter in initViews stays in use.
        selectedImages.clear();
        selectedImages.addAll(imagePath);
        hasValidImages = isValid;

        // In video or text mode the list is updated without redrawing, and the next switch to a
        // photo mode shows it.
        if (mode == IMAGE_MODE) showPhotoMode();
        else if (mode == CAROUSEL_MODE) showCarouselMode();
    }

    @Override
    public void onTextChanged(String text) {
        // Only the button state is re-evaluated here, because the text itself is read from
        // pagerAdapter when the upload request is built.
        updateFinishButton();
    }


    /**
     * Runs from onCreate, before setupViewPagers has created pagerAdapter, and wires the preview
     * views and the click handlers.
     */
    private void initViews() {
        tempStorage = new PostDraft(this);

        appBarLayout = findViewById(R.id.appBarLayout);
        imageView = findViewById(R.id.imageView);
        videoPlayerView = findViewById(R.id.videoPlayer);
        carouselContainer = findViewById(R.id.carouselButtonContainer);
        LinearLayout carouselButton = findViewById(R.id.carouselButton);
        imageButtonContainer = findViewById(R.id.imageButtonContainer);
        TextView imageButton = findViewById(R.id.imageButton);
        carouselPager = findViewById(R.id.carouselViewPager);
        finishButton = findViewById(R.id.actionBarFinish);

        // Bound to selectedImages, so showCarouselMode only needs notifyDataSetChanged after the
        // list is refilled.
        carouselAdapter = new ImageCarouselAdapter(this, selectedImages, null, 0, this, null);
        carouselPager.setAdapter(carouselAdapter);

        carouselButton.setOnClickListener(view -> {
            // Select mode 2 means carousel and 1 means single photo, and onPageSelected reads this
            // value back when the user returns to page 0.
            pagerAdapter.setImageSelectMode(2);
            setMode(CAROUSEL_MODE);
        });

        imageButton.setOnClickListener(view -> {
            pagerAdapter.setImageSelectMode(1);
            setMode(IMAGE_MODE);
        });

        // Video mode saves the path and opens video setup under code 101, and text mode uploads
        // once the text is valid. Photo modes send more than one image to carousel crop under code
        // 104, for example three images go out as the "selected_images" extra, and send exactly
        // one image to UCrop.
        finishButton.setOnClickListener(view -> {
            if (mode == VIDEO_MODE) {
                if (videoUri != null && hasValidVideo) {
                    tempStorage.save(videoUri.getPath());

                    startActivityForResult(new Intent(this, MomentSetupVideoActivity.class), 101);
                    overridePendingTransition(0, 0);
                }
            } else if (mode == TEXT_MODE) {
                if (pagerAdapter.hasValidText())
                    uploadTextPost();
            } else {
                // An empty list or images flagged invalid make the click do nothing.
                if (selectedImages != null && selectedImages.size() > 0 && hasValidImages) {
                    if (selectedImages.size() > 1) {
                        Intent intent = new Intent(this, MomentCarouselCropActivity.class);
                        intent.putExtra("selected_images", selectedImages);
                        startActivityForResult(intent, 104);

                        overridePendingTransition(0, 0);
                    } else {
                        if (selectedImages.get(0) != null) {
                            startImageCrop(selectedImages.get(0));
                        }
                    }
                }
            }
        });
    }

    /**
     * Called once from setupAfterPermission. The three tabs are added in the order Photo, Video,
     * Text, which must match the page indices 0, 1 and 2 tested in onPageSelected.
     */
    private void setupViewPagers() {
        mainPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);

        // Main tab
        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());
        mainPager.setAdapter(pagerAdapter);
        mainPager.setCurrentItem(0);

        // set in tab layout

        TabLayout.Tab photoTab = tabLayout.newTab();
        // Labels depend on whether R.string.lang equals "eng", and any other value gives the
        // alternative labels.
        if (getString(R.string.lang).equals("eng")) {
            photoTab.setText("Photo");
        } else {
            photoTab.setText("Foto");
        }
        tabLayout.addTab(photoTab);

        TabLayout.Tab videoTab = tabLayout.newTab();
        if (getString(R.string.lang).equals("eng")) {
            videoTab.setText("Video");
        } else {
            videoTab.setText("Video");
        }
        tabLayout.addTab(videoTab);

        TabLayout.Tab textTab = tabLayout.newTab();
        if (getString(R.string.lang).equals("eng")) {
            textTab.setText("Text");
        } else {
            textTab.setText("Tulisan");
        }
        tabLayout.addTab(textTab);

        // set in changing page listener
        mainPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                tabLayout.getTabAt(i).select();
                // Page 0 becomes image mode when the adapter's select mode is 1 and carousel mode
                // for any other value.
                if (i == 0) {
                    if (pagerAdapter.getImageSelectMode() == 1) setMode(IMAGE_MODE);
                    else setMode(CAROUSEL_MODE);
                }

                else if (i == 1) setMode(VIDEO_MODE);
                else if (i == 2) setMode(TEXT_MODE);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mainPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Called by every show*Mode method and by onTextChanged. Image and carousel modes share
     * hasValidImages, so switching between them keeps the button state.
     */
    private void updateFinishButton() {
        if (mode == VIDEO_MODE) {
            if (hasValidVideo) {
                finishButton.setVisibility(View.VISIBLE);
            } else {
                finishButton.setVisibility(View.GONE);
            }
        } else if (mode == TEXT_MODE) {
            if (pagerAdapter.hasValidText()) {
                finishButton.setVisibility(View.VISIBLE);
            } else {
                finishButton.setVisibility(View.GONE);
            }
        } else { // IMAGE AND CAROUSEL MODE
            if (hasValidImages) {
                finishButton.setVisibility(View.VISIBLE);
            } else {
                finishButton.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void setMode(int setMode) {
        if (mode != setMode) {
            if (setMode == VIDEO_MODE) {
                mode = VIDEO_MODE;
                if (getString(R.string.lang).equals("eng")) {
                    titleText.setText("Select Video");
                } else {
                    titleText.setText("Pilih Video");
                }
                showVideoMode();
            } else if (setMode == CAROUSEL_MODE) {
                mode = CAROUSEL_MODE;
                if (getString(R.string.lang).equals("eng")) {
                    titleText.setText("Select Photo");
                } else {
                    titleText.setText("Pilih Foto");
                }
                showCarouselMode();
            } else if (setMode == TEXT_MODE) {
                mode = TEXT_MODE;
                if (getString(R.string.lang).equals("eng")) {
                    titleText.setText("Write Something");
                } else {
                    titleText.setText("Tulis Sesuatu");
                }
                showTextMode();
            } else {
                mode = IMAGE_MODE;
                if (getString(R.string.lang).equals("eng")) {
                    titleText.setText("Select Photo");
                } else {
                    titleText.setText("Pilih Foto");
                }
                showPhotoMode();
            }

            if (mode == TEXT_MODE) appBarLayout.setExpanded(false);
            else {
                View v = this.getCurrentFocus();
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                appBarLayout.setExpanded(true);
            }
        }
    }

    /**
     * Releasing the player stops any video preview that is still playing. Only the first selected
     * image is previewed.
     */
    private void showPhotoMode() {
        updateFinishButton();
        imageView.setVisibility(View.VISIBLE);
        videoPlayerView.setVisibility(View.GONE);
        carouselContainer.setVisibility(View.VISIBLE);
        imageButtonContainer.setVisibility(View.GONE);
        carouselPager.setVisibility(View.GONE);
        releasePlayer();

        // With an empty list the image view keeps whatever it already shows.
        if (selectedImages.size() == 0) return;

        // show the first selected image
        Uri newImageUri = selectedImages.get(0);
        // A decode that runs out of memory on a large image is caught and logged so the activity
        // keeps running.
        try {
            imageView.setImageURI(newImageUri);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter is notified because the shared list may have been refilled in place.
     */
    private void showCarouselMode() {
        updateFinishButton();
        imageView.setVisibility(View.GONE);
        videoPlayerView.setVisibility(View.GONE);
        carouselContainer.setVisibility(View.GONE);
        imageButtonContainer.setVisibility(View.VISIBLE);
        releasePlayer();

        carouselPager.setVisibility(View.VISIBLE);
        carouselAdapter.notifyDataSetChanged();
        // If the adapter reports a count of 4, item 3 becomes current. A count of 0 gives -1,
        // which ViewPager clamps to 0.
        carouselPager.setCurrentItem(carouselAdapter.getCount() - 1); // set latest item as current
    }

    private void showTextMode() {
        updateFinishButton();
        imageView.setVisibility(View.GONE);
        videoPlayerView.setVisibility(View.GONE);
        carouselContainer.setVisibility(View.GONE);
        imageButtonContainer.setVisibility(View.GONE);
        carouselPager.setVisibility(View.GONE);
        releasePlayer();
    }

    /**
     * Does not release the player itself, because startVideoPlayback releases and rebuilds it
     * whenever a video URI is set.
     */
    private void showVideoMode() {
        updateFinishButton();
        videoPlayerView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        carouselContainer.setVisibility(View.GONE);
        imageButtonContainer.setVisibility(View.GONE);
        carouselPager.setVisibility(View.GONE);
        startVideoPlayback();
    }

    private void startImageCrop(Uri uri) {
        // A fixed file name in the cache directory means each crop overwrites the previous result.
        // UCrop reports back through onActivityResult with UCrop.REQUEST_CROP.
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "result_u_crop.jpg"));
        if (destinationUri != null) {
            UCrop uCrop = UCrop.of(uri, destinationUri);
            uCrop.withMaxResultSize(1024, 1024);
            uCrop.start(SelectMediaUploadActivityNew.this);
        }
    }

    private void setupAfterPermission() {
        // set up the pagers after a short delay
        new Handler().postDelayed(() -> {
            setupViewPagers();
            initialized = true;
        }, 100);
    }

    /**
     * The player is released and the reference dropped, and startVideoPlayback always creates a
     * fresh player.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    private void startVideoPlayback() {
        // Needs both a video URI and video mode, so a video picked while another tab is active is
        // not played until the mode switches.
        if (videoUri != null && mode == VIDEO_MODE) {
            // We should stop all existing player first
            releasePlayer();

            // A new player with a progressive source built from the file URI starts by itself and
            // loops through REPEAT_MODE_ALL until it is released.
            player = new ExoPlayer.Builder(SelectMediaUploadActivityNew.this).build();
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(SelectMediaUploadActivityNew.this, Util.getUserAgent(SelectMediaUploadActivityNew.this, "Sestyc"));
            MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(videoUri));

            videoPlayerView.setPlayer(player);
            player.setVolume(50);
            player.prepare(videoSource);
            player.setPlayWhenReady(true);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Chain of request codes: a crop saves the path and opens the filter (102), a good filter
        // result opens image setup (103), and a good setup result closes this screen. Video setup
        // (101) and carousel setup (106) close it on RESULT_OK. Results that are not OK leave the
        // user here.
        if (requestCode == UCrop.REQUEST_CROP) {
            // resultCode is not checked for a crop, and a missing intent or output URI ends the
            // chain silently.
            if (intent != null) {
                Uri resultUri = UCrop.getOutput(intent);
                if (resultUri != null) {
                    tempStorage.save(resultUri.getPath());

                    startActivityForResult(new Intent(this, MomentImageFilterActivity.class), 102);
                    overridePendingTransition(0, 0);
                }
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                onBackPressed();
            }
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                startActivityForResult(new Intent(this, MomentSetupImageActivity.class), 103);
                overridePendingTransition(0, 0);
            }
        } else if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                onBackPressed();
            }
        } else if (requestCode == 104) {
            if (resultCode == RESULT_OK && intent != null) {
                // The cropped URIs from carousel crop are passed on unchanged as the "array_list"
                // extra to carousel setup.
                ArrayList<Uri> uriArrayList =  intent.getParcelableArrayListExtra("cropped_images");

                Intent carouselSetupIntent = new Intent(this, MomentSetupCarouselActivity.class);
                carouselSetupIntent.putExtra("array_list", uriArrayList);
                startActivityForResult(carouselSetupIntent, 106);
                overridePendingTransition(0, 0);
            }
        } else if (requestCode == 105) {
            // no action for this request
        } else if (requestCode == 106) {
            if (resultCode == RESULT_OK) {
                onBackPressed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Used both for the back button and to close the screen after a post finishes. Either way
        // it exits with the slide-down animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // it.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_media_upload_new);

        titleText = findViewById(R.id.actionBarTitle);
        if (getString(R.string.lang).equals("eng")) {
            titleText.setText("Select Photo");
        } else {
            titleText.setText("Pilih Foto");
        }

        ImageView backButton = findViewById(R.id.actionBarBack);

        initViews();

        backButton.setOnClickListener(view -> onBackPressed());

        // Both storage permissions must already be granted to continue at once. On M and later the
        // missing ones are requested under code 100, and older versions grant them at install
        // time.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // continue with the normal flow...
            setupAfterPermission();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // permission not granted
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            } else {
                // older than M gets permission automatically
                setupAfterPermission();
            }
        }
    }

    /**
     * The session's dark-mode flag wins, then an app-wide night mode of YES, and otherwise the
     * light theme is used.
     */
    private void applyTheme() {
        SessionManager sessionManager = new SessionManager(this);
        if (sessionManager.isDarkMode()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the player whenever the screen leaves the foreground, and onResume rebuilds it
        // only in video mode after initialization.
        releasePlayer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {
            // Both results must be granted. Any denial, or a result array with fewer than two
            // entries such as an interrupted request, closes the screen.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // continue with the normal flow...
                setupAfterPermission();
            } else {
                onBackPressed();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mode == VIDEO_MODE) {
            if (initialized) {
                showVideoMode();
            }
        }
    }

    /**
     * Posts the text as a signed form request. A JSON response with "result" equal to 1 logs the
     * analytics event, sets RESULT_OK and closes the screen. Any other value, or a body that is
     * not valid JSON, shows a toast and keeps the user here.
     */
    private void uploadTextPost() {
        // A non-cancelable dialog blocks input until the request ends. It is dismissed on success,
        // server failure, bad JSON and network error, unless the screen is destroyed by then.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.uploading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        final SessionManager sessionManager = new SessionManager(this);

        // Request a string response from the provided URL.

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://app.example/apis/android/moments/insert_moment_text_script.php",
                response -> {
                    try {
                        JSONObject resultJSONObject = new JSONObject(response);
                        int result = resultJSONObject.getInt("result");

                        if (result == 1) {
                            AnalyticsEvents.logContentUploaded(this, "UPLOADED_POST_TEXT");

                            // success
                            setResult(RESULT_OK);
                            onBackPressed();
                        } else {
                            Toast.makeText(this, getString(R.string.failed_to_upload_text), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(this, getString(R.string.failed_to_upload_text), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    // A screen destroyed meanwhile (rotation) took the dialog's window with it.
                    if (!isDestroyed()) progressDialog.dismiss();
                },
                error -> {
                    Toast.makeText(this, getString(R.string.failed_to_upload_text), Toast.LENGTH_SHORT).show();
                    if (!isDestroyed()) progressDialog.dismiss();
                }) {

            // Volley calls this when it builds the request body, so the text, font, timestamp and
            // signature are read at send time rather than when uploadTextPost runs.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("key_owner", sessionManager.getUserId());
                params.put("session_key", sessionManager.getSessionKey());

                final String timeStamp = RequestSigner.getTimeStamp();
                // The signature is made from the timestamp, the session's signature key and the
                // user id, and the same timestamp value is sent as time_stamp so both fields
                // match.
                String hash = RequestSigner.createSignature(timeStamp, sessionManager.getSignatureKey(), sessionManager.getUserId());

                params.put("user_id", sessionManager.getUserId());
                params.put("signature", hash);
                params.put("time_stamp", timeStamp);

                params.put("post_description", TextFormatter.formatText(pagerAdapter.getPostText()));
                params.put("font_family", String.valueOf(pagerAdapter.getFontFamily()));

                params.put("display_name", sessionManager.getDisplayName());
                params.put("display_picture", sessionManager.getDisplayPicture());

                params.put("fcm_id", sessionManager.getFcmId());

                return params;
            }
        };

        // Add the request to the RequestQueue.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, and clearing the field means any later upload
        // would create a fresh queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }
}
