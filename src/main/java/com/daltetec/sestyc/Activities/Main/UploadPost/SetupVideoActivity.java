/*
 * Collects a caption, a set of categories and a list of tagged friends for one local video, then
 * hands the caption and categories to the preview and upload screens. onCreate reads VIDEO_PATH,
 * shows a frame taken from the video (or loads the path through ImageLoader when no frame comes
 * back) and wires each button. Categories return through categoryLauncher and friends through
 * onActivityResult with request code 0, and each result replaces the current selection and
 * rebuilds its views. The upload runs in UploadVideoLoadingActivity through uploadLauncher, and
 * its OK result is passed on to this screen's caller before the screen finishes.
 */
package com.daltetec.sestyc.Activities.Main.UploadPost;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chat.SelectedFriendAdapter;

import app.dialog2.ConfirmationDialog;

import app.util.ImageLoader;
import app.util.UserPrefs;

import com.daltetec.sestyc.Moments.MomentTagActivity;
import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.Objects.JalrerixTag;
import com.daltetec.sestyc.Objects.SelectedFriend;
import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import java.io.File;
import java.util.ArrayList;

/**
 * Lets the user set a caption, categories and tagged friends for the video at videoPath before
 * upload. On a successful upload it returns the "jalrerix_content" extra to its caller.
 */
public class SetupVideoActivity extends AppCompatActivity implements SelectedFriendAdapter.SelectedFriendRemoveListener {
    /**
     * Set once in onCreate from the VIDEO_PATH extra, then used for the frame preview, the
     * ImageLoader fallback and every preview and upload intent.
     */
    private String videoPath;
    private LinearLayout tagContainer;
    private HorizontalScrollView tagContainerParent;
    private MaterialCardView tagPeopleButton;
    private RecyclerView recyclerViewSelected;
    private HorizontalScrollView tagPeopleContainer;
    /**
     * One list instance for the whole screen: the category result refills it in place, and intents
     * read whatever it holds when they are built.
     */
    private final ArrayList<JalrerixTag> selectedTags = new ArrayList<>();
    /**
     * Not final because the friend picker result swaps in a new list; onRemove edits whichever
     * list is current.
     */
    private ArrayList<SelectedFriend> selectedFriends = new ArrayList<>();

    /**
     * Registered in a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires.
     */
    ActivityResultLauncher<Intent> uploadLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> handleUploadResult(result));
    TextView selectedCategoryCount, selectedCategoryText;
    TextView videoCategoryText, stringCounter;
    ImageView addFriendToTag;

    /**
     * Handles the category picker result; any code other than RESULT_OK leaves the current
     * categories and tag views as they were.
     */
    ActivityResultLauncher<Intent> categoryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        // Clearing the list and the views first makes a new selection replace the
                        // old one rather than append to it.
                        selectedTags.clear();
                        tagContainer.removeAllViews();

                        // SELECTED_TAG is read as a raw list, so its elements must be JalrerixTag
                        // for the createTagView calls below.
                        selectedTags.addAll((ArrayList) result.getData().getSerializableExtra("SELECTED_TAG"));
                        // With tags, the count label replaces the placeholder text, e.g. three
                        // tags show "3"; with none, the placeholder returns and the tag strip is
                        // hidden.
                        if (!selectedTags.isEmpty()) {
                            tagContainerParent.setVisibility(View.VISIBLE);
                            selectedCategoryCount.setVisibility(View.VISIBLE);
                            selectedCategoryText.setVisibility(View.VISIBLE);
                            videoCategoryText.setVisibility(View.INVISIBLE);
                            selectedCategoryCount.setText(String.valueOf(selectedTags.size()));
                        } else {
                            tagContainerParent.setVisibility(View.GONE);
                            selectedCategoryCount.setVisibility(View.GONE);
                            selectedCategoryText.setVisibility(View.GONE);
                            videoCategoryText.setVisibility(View.VISIBLE);
                        }

                        // One tag view per selected category, added in list order.
                        for (int i = 0; i < selectedTags.size(); i++) {
                            tagContainer.addView(selectedTags.get(i).createTagView(SetupVideoActivity.this));
                        }
                    }
                }
            });

    /**
     * The caption is read when the preview is tapped, so edits made after an earlier preview
     * appear in the next one.
     */
    private void openPrimaryPreview(EditText editCaption, View view) {
        Intent intent = PreviewVideoActivity.createIntent(SetupVideoActivity.this, videoPath, editCaption.getText().toString(), selectedTags);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Builds the same preview intent and transition as openPrimaryPreview, for the second preview
     * touch target.
     */
    private void openSecondaryPreview(EditText editCaption, View view) {
        Intent intent = PreviewVideoActivity.createIntent(SetupVideoActivity.this, videoPath, editCaption.getText().toString(), selectedTags);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Passes the current categories so the picker can open with them already chosen.
     */
    private void openCategorySelect(View view) {
        Intent intent = SelectVideoCategoryActivity.createIntent(SetupVideoActivity.this, selectedTags);
        categoryLauncher.launch(intent);
    }

    /**
     * The tag button and the add-friend icon both open the same friend picker.
     */
    private void onTagButtonClick(View view) {
        openFriendTagActivity();
    }

    private void onAddFriendClick(View view) {
        openFriendTagActivity();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void setupFriendList() {
        adapter = new SelectedFriendAdapter(SetupVideoActivity.this, selectedFriends, "tag");
        LinearLayoutManager layoutManager = new LinearLayoutManager(SetupVideoActivity.this, RecyclerView.HORIZONTAL, false);
        recyclerViewSelected.setLayoutManager(layoutManager);
        recyclerViewSelected.setHasFixedSize(true);
        recyclerViewSelected.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        if (!selectedFriends.isEmpty()) {
            tagPeopleButton.setVisibility(View.GONE);
            tagPeopleContainer.setVisibility(View.VISIBLE);
        } else {
            tagPeopleButton.setVisibility(View.VISIBLE);
            tagPeopleContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before super.onCreate so the chosen theme applies to the inflated views. The stored
     * dark-mode preference wins; otherwise the app-wide night mode decides, e.g. preference off
     * with MODE_NIGHT_YES still gives the dark theme.
     */
    private void applyTheme() {
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    /**
     * Sends the current friends and their count as a string; request code 0 is what
     * onActivityResult matches on.
     */
    private void openFriendTagActivity() {
        Intent intent = new Intent(SetupVideoActivity.this, MomentTagActivity.class);
        intent.putExtra("selected_friends", selectedFriends);
        intent.putExtra("selected_count", String.valueOf(selectedFriends.size()));
        intent.putExtra("upload_type", "videos");
        startActivityForResult(intent, 0);
    }

    /**
     * VIDEO_PATH is the key onCreate reads back into videoPath.
     */
    public static Intent createIntent(Context context, String videoPath) {
        Intent intent = new Intent(context, SetupVideoActivity.class);
        intent.putExtra("VIDEO_PATH", videoPath);
        return intent;
    }

    /**
     * Returns null when the file is missing or the retriever throws a RuntimeException, and
     * onCreate then falls back to ImageLoader. The retriever is released in finally so it is freed
     * on both paths, and errors from release are ignored so they cannot replace the frame already
     * returned.
     */
    private Bitmap extractVideoFrame() {
        try {
            File file = new File(videoPath);
            if (!file.exists()) {
                return null;
            }

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(this, Uri.parse(videoPath));
                return retriever.getFrameAtTime();
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme is applied before super.onCreate and setContentView, as applyTheme requires.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_video);

        videoPath = getIntent().getStringExtra("VIDEO_PATH");

        ImageView backButton = findViewById(R.id.actionBarBack);
        ImageView startUploadButton = findViewById(R.id.actionBarFinish);
        ImageView previewImage = findViewById(R.id.imageView);
        RelativeLayout previewVideoPrimary = findViewById(R.id.previewVideoPrimary);
        LinearLayout previewVideoSecondary = findViewById(R.id.previewVideoSecondary);
        MaterialCardView selectVideoCategoryButton = findViewById(R.id.selectVideoCategoryButton);
        selectedCategoryCount = findViewById(R.id.selectedCategoryCount);
        selectedCategoryText = findViewById(R.id.selectedCategoryText);
        videoCategoryText = findViewById(R.id.videoCategoryText);
        EditText editCaption = findViewById(R.id.captionInput);
        stringCounter = findViewById(R.id.stringCounter);

        recyclerViewSelected = findViewById(R.id.recyclerViewSelected);
        addFriendToTag = findViewById(R.id.addFriendToTag);
        tagPeopleButton = findViewById(R.id.tagPeopleButton);
        tagPeopleContainer = findViewById(R.id.tagPeopleContainer);
        editCaption.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the caption length after each change, e.g. "hello" gives "5"
                // and an emptied field gives "0".
                int charCount = s.toString().length();
                if (charCount == 0) {
                    stringCounter.setText("0");
                } else {
                    stringCounter.setText(String.valueOf(charCount));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tagContainer = findViewById(R.id.tagContainer);
        tagContainerParent = findViewById(R.id.tagContainerParent);
        // The tag strip stays hidden until a category result adds tags.
        tagContainerParent.setVisibility(View.GONE);

        Bitmap bitmap = extractVideoFrame();
        if (bitmap != null) {
            previewImage.setImageBitmap(bitmap);
        } else {
            ImageLoader
                    .with(getApplicationContext())
                    .setUrl(videoPath)
                    .setPlaceholder(R.drawable.loading_image)
                    .into(previewImage);
        }

        backButton.setOnClickListener(this::onBackClick);
        // editCaption is captured here so upload and preview read its text at the moment of the
        // tap.
        startUploadButton.setOnClickListener(view -> startUpload(editCaption, view));
        previewVideoPrimary.setOnClickListener(view -> openPrimaryPreview(editCaption, view));
        previewVideoSecondary.setOnClickListener(view -> openSecondaryPreview(editCaption, view));
        selectVideoCategoryButton.setOnClickListener(this::openCategorySelect);
        tagPeopleButton.setOnClickListener(this::onTagButtonClick);
        addFriendToTag.setOnClickListener(this::onAddFriendClick);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * An OK result with data forwards jalrerix_content to this screen's caller and finishes. A
     * cancelled upload finishes without setting a result. Any other code, or OK without data,
     * leaves this screen open.
     */
    private void handleUploadResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            JalrerixContent jalrerixContent = (JalrerixContent) result.getData().getSerializableExtra("jalrerix_content");
            Intent resultIntent = new Intent();
            resultIntent.putExtra("jalrerix_content", jalrerixContent);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else if (result.getResultCode() == RESULT_CANCELED) {
            finish();
        }
    }

    private void startUpload(EditText editCaption, View view) {
        // Sends the caption and categories as they are at the moment of the tap.
        Intent intent = UploadVideoLoadingActivity.createIntent(SetupVideoActivity.this, videoPath, editCaption.getText().toString(), selectedTags);
        uploadLauncher.launch(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onRemove(int position) {
        // Position is the adapter position of the removed friend. Removing the last friend brings
        // the tag button back and hides the strip.
        selectedFriends.remove(position);
        adapter.notifyDataSetChanged();

        if (selectedFriends.isEmpty()) {
            tagPeopleButton.setVisibility(View.VISIBLE);
            tagPeopleContainer.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reference is replaced, so setupFriendList rebuilds the adapter.
        if (requestCode == 0 && data != null && resultCode == RESULT_OK) {
            // The returned list becomes the list that the new adapter and onRemove both use.
            selectedFriends = (ArrayList<SelectedFriend>) data.getSerializableExtra("selected_friends");
            setupFriendList();
        }
    }

    /**
     * Created by setupFriendList and replaced on every friend result; onRemove notifies this
     * instance.
     */
    private SelectedFriendAdapter adapter;

    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        Dialog confirmDialog = new ConfirmationDialog(SetupVideoActivity.this, getString(R.string.moment_editor_cancel_title), getString(R.string.moment_editor_cancel_message), new ConfirmationDialog.ConfirmationListener() {
            @Override
            public void onConfirmed() {
                finish();
            }

            @Override
            public void onCancelled() {

            }
        });

        if (confirmDialog.getWindow() != null) {
            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            confirmDialog.show();
        }
    }
}
