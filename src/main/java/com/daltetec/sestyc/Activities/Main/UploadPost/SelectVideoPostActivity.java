/*
 * Queries the media store for every video, turns their album names into spinner entries, and shows
 * the chosen album's videos in a four-column grid. Tapping an item toggles a single highlight and
 * plays that file muted and looping. selectedUri and hasSelection hold the current preview and
 * decide whether the finish button shows. Finish hands the file path to SetupVideoActivity through
 * activityLauncher, and onSetupResult relays the result. When the store yields no videos, or the
 * permission answer is a denial, the system picker opens instead, and its pick is copied to the
 * cache and sent to the same setup screen.
 */
package com.daltetec.sestyc.Activities.Main.UploadPost;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.FileUtils;
import app.util.PermissionUtils;
import app.util.UserPrefs;
import app.util.VideoPlayerFactory;

import app.adapters2.SelectVideoAdapter;

import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.Objects.SelectMediaVideo;
import com.daltetec.sestyc.R;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Lets the user pick one video from the media store, grouped by album, and previews it muted and
 * looping. The chosen path goes to SetupVideoActivity, and its "jalrerix_content" result is passed
 * back to this screen's caller.
 */
public class SelectVideoPostActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private RecyclerView recyclerView;
    private ExoPlayer player;
    private StyledPlayerView videoPlayerView;
    private ImageView finishButton;

    private TextView albumNameText;
    private Spinner albumSpinner;
    private ArrayAdapter<String> albumSpinnerAdapter;
    private final ArrayList<String> albumNames = new ArrayList<>();
    private final HashSet<String> albumNameSet = new HashSet<>();

    private final ArrayList<SelectMediaVideo> allVideos = new ArrayList<>();
    private ArrayList<SelectMediaVideo> albumVideos;

    private SelectVideoAdapter videoAdapter;
    private String selectedPath, selectedAlbum;
    private Uri selectedUri;
    /**
     * Position in albumVideos of the single highlighted item, or -1 when none is highlighted.
     * Switching albums moves it to the same item in the new list, or -1 when that list lacks it.
     */
    private int selectedIndex = -1;
    private final ArrayList<Integer> selectedIndices = new ArrayList<>();
    /**
     * Set only by previewVideo: true for a tapped item, false for the automatic or fallback
     * preview. It decides whether the finish button shows and whether a finish tap does anything.
     */
    private boolean hasSelection = false;

    /**
     * Set once init has run, so onResume does not rebuild the preview before the videos are
     * loaded.
     */
    private boolean initialized = false;

    /**
     * Registered as a field so it exists before the activity starts, as the Activity Result API
     * requires. Results from SetupVideoActivity arrive in onSetupResult.
     */
    ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onSetupResult
    );


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video_post);
        ImageView back = findViewById(R.id.actionBarBack);

        // bindViews has to run before init, because loading and previewing use the spinner, player
        // view and finish button it looks up.
        bindViews();

        back.setOnClickListener(this::onBackClicked);

        // With the permission held, the grid loads at once. Otherwise API 23 to 32 ask for
        // READ_EXTERNAL_STORAGE and API 33 and up ask for READ_MEDIA_VIDEO, and
        // onRequestPermissionsResult then calls init or opens the picker. Below API 23 there are
        // no runtime requests, so init runs directly.
        if (PermissionUtils.hasPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            init();
        } else {
            int version = android.os.Build.VERSION.SDK_INT;
            if (version >= android.os.Build.VERSION_CODES.M && version <= android.os.Build.VERSION_CODES.S_V2) {
                PermissionUtils.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE});
            } else if (version >= android.os.Build.VERSION_CODES.TIRAMISU) {
                PermissionUtils.requestPermissions(this, new String[]{android.Manifest.permission.READ_MEDIA_VIDEO});
            } else {
                init();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases whatever player was built last, and nulling it means a later stopPlayer finds
        // nothing to release.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is released, not paused, so onResume has to build a fresh one from
        // selectedUri.
        stopPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (initialized) {
            refreshPreview();
        }
    }

    @Override
    public void onBackPressed() {
        // If the framework's back handling throws IllegalStateException, the exception is logged
        // and the slide-down transition is skipped.
        try {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void init() {
        // recyclerView is looked up here rather than in bindViews, and it must be set before an
        // album selection calls setupRecyclerView.
        recyclerView = findViewById(R.id.recycler_view);
        loadVideos();
        refreshPreview();
        initialized = true;
    }

    private void bindViews() {
        videoPlayerView = findViewById(R.id.videoPlayer);
        finishButton = findViewById(R.id.actionBarFinish);
        albumNameText = findViewById(R.id.textAlbumName);
        albumSpinner = findViewById(R.id.albumSelector);

        finishButton.setOnClickListener(this::onFinishClicked);
    }


    final SelectVideoAdapter.VideoClickListener videoClickListener = this::onVideoClicked;

    private void loadVideos() {
        // _ID is not read below; it only orders the rows.
        String[] PROJECTION = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DURATION
        };

        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, MediaStore.Video.Media._ID);
        if (cursor != null) {
            String[] imagePath = new String[cursor.getCount()];
            String[] imageDate = new String[cursor.getCount()];
            String[] imageData = new String[cursor.getCount()];
            // Rows come sorted by ascending _ID and are read from the last, so allVideos runs from
            // highest ID to lowest. Example: ID 1 in album A, ID 2 in B and ID 3 in A give
            // allVideos 3, 2, 1, albums A then B, and ID 3 as the first preview.
            for (int i = cursor.getCount() - 1; i >= 0; i--) {
                cursor.moveToPosition(i);
                int PATH = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int IMAGE_DATE = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int IMAGE_DATA = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);

                imagePath[i] = cursor.getString(PATH);
                imageDate[i] = cursor.getString(IMAGE_DATE);
                imageData[i] = cursor.getString(IMAGE_DATA);

                allVideos.add(new SelectMediaVideo(imagePath[i], imageDate[i], imageData[i]));

                // Only the first row handled, the one with the highest ID, sets the preview. It
                // passes allowUpload false, so the finish button stays hidden until the user taps
                // a video.
                if (selectedPath == null) {
                    selectedPath = imagePath[i];
                    previewVideo(selectedPath, false);
                }
            }

            // Album names are the distinct non-null bucket names in the order they first appear. A
            // video without a bucket name belongs to no album and never shows in the grid.
            if (allVideos.size() != 0) {
                for (SelectMediaVideo video : allVideos) {
                    if (albumNameSet.contains(video.getAlbumPath()) == false) {
                        if (video.getAlbumPath() != null) {
                            albumNames.add(video.getAlbumPath());
                            albumNameSet.add(video.getAlbumPath());
                        }
                    }
                }
                albumSpinnerAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.image_picker_album_spinner_layout, albumNames);
                albumSpinner.setAdapter(albumSpinnerAdapter);
                // The grid is built only in onItemSelected, so it stays empty until the spinner
                // reports a selection.
                albumSpinner.setOnItemSelectedListener(this);

            }
            cursor.close();
        }

        // Covers both a null cursor and an empty store; the user picks through the system picker
        // instead.
        if (allVideos.size() == 0) {
            launchVideoPicker();
        }
    }

    private void launchVideoPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        // Uses the request-code API, so this result arrives in onActivityResult, not in
        // onSetupResult.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_video)), 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 101 with OK closes this screen. Request 1001 is the picker, and a cancel or
        // missing data also closes the screen.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            onBackPressed();
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK && data != null) {
                // The content is copied to the cache and the copy's path is used. If the copy
                // fails, the URI path is kept.
                String selectedPath = data.getData().getPath();
                try {
                    File copiedFile = new File(FileUtils.copyUriToCache(this.getApplicationContext(), data.getData()).getPath());
                    selectedPath = copiedFile.getPath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                openSetupActivity(selectedPath);

            } else {
                onBackPressed();
            }
        }
    }

    private void onFinishClicked(View v) {
        // hasSelection is true only after a tap highlights a video, so the automatic first preview
        // cannot be submitted. selectedUri was built with Uri.fromFile, so getPath returns the
        // file path.
        if (selectedUri != null && hasSelection) {
            openSetupActivity(selectedUri.getPath());
        }
    }


    /**
     * Only the "jalrerix_content" extra is relayed. An OK without data does nothing, and result codes
     * other than OK and CANCELED are ignored.
     */
    private void onSetupResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            if (result.getData() != null) {
                Intent resultIntent = result.getData();
                Intent data = new Intent();
                JalrerixContent jalrerixContent = (JalrerixContent) resultIntent.getSerializableExtra("jalrerix_content");
                data.putExtra("jalrerix_content", jalrerixContent);
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (result.getResultCode() == RESULT_CANCELED) {
            onBackPressed();
        }
    }


    private void onVideoClicked(int position) {
        // With no highlight, the tapped item is highlighted and previewed as uploadable, unless
        // its flag is already set.
        if (selectedIndex < 0) {
            if (albumVideos.get(position).isSelected() == false) {
                albumVideos.get(position).setSelected(true);
                videoAdapter.notifyItemChanged(position);
                selectedIndex = position;
                previewVideo(albumVideos.get(position).getVideoPath(), true);
            }
        } else {
            // Both positions must fit the current album list; out-of-range taps are ignored.
            if (position < albumVideos.size() && selectedIndex < albumVideos.size()) {
                // Example: with item 2 highlighted, a tap on 5 clears 2, highlights 5 and previews
                // it. A second tap on 5 clears it, sets selectedIndex to -1 and falls back to a
                // preview of item 0 that cannot be uploaded, which hides the finish button.
                if (position != selectedIndex) {

                    albumVideos.get(selectedIndex).setSelected(false);
                    videoAdapter.notifyItemChanged(selectedIndex);

                    albumVideos.get(position).setSelected(true);
                    videoAdapter.notifyItemChanged(position);
                    selectedIndex = position;
                    previewVideo(albumVideos.get(selectedIndex).getVideoPath(), true);

                } else {
                    albumVideos.get(position).setSelected(false);
                    videoAdapter.notifyItemChanged(position);
                    selectedIndex = -1;
                    previewVideo(albumVideos.get(0).getVideoPath(), false);
                }
            }
        }
    }


    private void previewVideo(String selectedVideoPath, boolean allowUpload) {
        // Every preview goes through here. The path becomes a file URI, allowUpload sets
        // hasSelection, and then the player is rebuilt.
        selectedUri = Uri.fromFile(new File(selectedVideoPath));
        hasSelection = allowUpload;
        refreshPreview();
    }

    private void refreshPreview() {
        updateFinishButton();
        videoPlayerView.setVisibility(View.VISIBLE);
        preparePlayer();
    }

    private void preparePlayer() {
        // Before any preview is chosen there is nothing to play, for example while the permission
        // request is pending.
        if (selectedUri == null) {
            return;
        }
        // The old player is released first so at most one exists. If the factory returns null, the
        // method stops and the view gets no new player.
        stopPlayer();
        player = VideoPlayerFactory.createPlayerForUri(this, selectedUri);
        if (player == null) {
            return;
        }
        videoPlayerView.setPlayer(player);
        // The preview is muted, plays as soon as it is ready and repeats the whole item, so it
        // loops.
        player.setVolume(0f);
        player.setPlayWhenReady(true);
        player.setRepeatMode(ExoPlayer.REPEAT_MODE_ALL);
    }

    private void updateFinishButton() {
        if (hasSelection) {
            finishButton.setVisibility(View.VISIBLE);
        } else {
            finishButton.setVisibility(View.GONE);
        }
    }

    private void stopPlayer() {
        if (player != null) {
            // Setting the field to null makes repeated calls from onPause and preparePlayer do
            // nothing.
            player.stop();
            player.release();
            player = null;
        }
    }

    private void openSetupActivity(String selectedVideoPath) {
        // Goes through activityLauncher so the setup screen's result reaches onSetupResult.
        activityLauncher.launch(SetupVideoActivity.createIntent(this, selectedVideoPath));
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void applyTheme() {
        // The app's own dark-mode preference comes first. Otherwise only MODE_NIGHT_YES as the
        // default night mode gives the dark theme.
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is handled. A grant loads the grid and a denial opens the system
        // picker. An empty grantResults, as when the request is interrupted, does nothing.
        if (requestCode == 100) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();
                } else {
                    launchVideoPicker();
                }
            }
        }
    }

    private void setupRecyclerView() {
        // A new adapter over the current albumVideos is made on every album switch, so the adapter
        // shows the same list that onVideoClicked indexes.
        videoAdapter = new SelectVideoAdapter(this, albumVideos, videoClickListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(videoAdapter);
    }

    private void notifySelectedItems() {
        for (int i = 0; i < selectedIndices.size(); i++) {
            videoAdapter.notifyItemChanged(selectedIndices.get(i));
        }
    }

    private void clearInvalidSelections() {
        // Walks from the end so removing an entry does not shift the ones still to visit. Entries
        // beyond the current list's size are kept.
        for (int i = selectedIndices.size() - 1; i >= 0; i--) {
            if (i < selectedIndices.size() && selectedIndices.get(i) < albumVideos.size()) {
                albumVideos.get(selectedIndices.get(i)).setSelected(false);
                videoAdapter.notifyItemChanged(selectedIndices.get(i));

                selectedIndices.remove(i);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedAlbum = parent.getItemAtPosition(position).toString();
        if (selectedAlbum != null) {
            albumNameText.setText(selectedAlbum);
            // The highlighted item is captured before albumVideos is replaced, because
            // selectedIndex refers to the old list.
            SelectMediaVideo previous = selectedIndex >= 0 ? albumVideos.get(selectedIndex) : null;

            // A fresh list for each album, but its items are the same objects as in allVideos, so
            // a selected flag stays set unless it is cleared below.
            albumVideos = new ArrayList<>();
            for (SelectMediaVideo video : allVideos) {
                if (video.getAlbumPath() != null) {
                    if (video.getAlbumPath().equals(selectedAlbum)) {
                        albumVideos.add(video);
                    }
                }
            }

            // indexOf gives the item's position in the new album, or -1. In that case its flag is
            // cleared so it does not show as highlighted when its own album is shown again.
            selectedIndex = albumVideos.indexOf(previous);
            if (selectedIndex < 0 && previous != null) {
                previous.setSelected(false);
            }

            notifySelectedItems();
            clearInvalidSelections();
            // The grid is rebuilt last, once the flags and selectedIndex agree with the new list.
            setupRecyclerView();
        } else {
            albumNameText.setText("");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
