/*
 * Lets the user choose one image, or up to ten in carousel mode, from the device's MediaStore
 * images grouped by album, then passes the choice into a crop and setup flow. Every image is
 * loaded once into allImages. Picking an album in the spinner filters it into albumImages, which
 * backs the grid, and selectedPositions holds indexes into that list. After each grid tap,
 * updateSelectionState copies the matching file URIs, or the first loaded image when nothing is
 * selected, into displayedUris; that list feeds both the single preview and the carousel pager.
 * The finish button starts either a single UCrop crop or the multi-image crop screen, and
 * onActivityResult chains the next screens by request code, closing this activity when the chain
 * ends.
 */
package com.daltetec.sestyc.Activities.Main.UploadPost;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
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
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.util.PermissionUtils;
import app.util.UserPrefs;

import com.daltetec.sestyc.Moments.ImageCarouselAdapter;
import com.daltetec.sestyc.Moments.MomentCarouselCropActivity;
import com.daltetec.sestyc.Moments.MomentImageFilterActivity;
import com.daltetec.sestyc.Objects.SelectMediaImage;
import com.daltetec.sestyc.R;

import com.yalantis.ucrop.UCrop;

import app.adapters2.PostDraft;
import app.adapters2.SelectImageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class SelectImagePostActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Images of the album chosen in the spinner. It is null until the first onItemSelected call
     * and is replaced by a new list on every album change.
     */
    private ArrayList<SelectMediaImage> albumImages;
    private String selectedAlbum;
    /**
     * Every image row from the MediaStore query, with the highest _ID first because the cursor is
     * read backwards.
     */
    private final ArrayList<SelectMediaImage> allImages = new ArrayList<>();
    private RecyclerView mediaRecyclerView;
    private SelectImageAdapter imageAdapter;
    private ImageView previewImage;
    private ImageView finishButton;
    private ImageView carouselIcon;
    private CardView modeChangerButton;
    private ViewPager carouselPager;
    private Spinner albumSelector;
    private TextView albumNameText;
    private TextView multiplePhotoText;
    // 1 = single image, 2 = carousel (up to 10 images)
    private int selectionMode = 1;
    /**
     * Holds at most one URI: the file of the first image added. It is the preview shown while
     * nothing is selected.
     */
    private final ArrayList<Uri> firstImageUris = new ArrayList<>();
    /**
     * Indexes into albumImages, in tap order. Single mode keeps at most one entry and carousel
     * mode at most 10, and the carousel follows this order.
     */
    private final ArrayList<Integer> selectedPositions = new ArrayList<>();
    private final ArrayList<String> albumNames = new ArrayList<>();
    /**
     * Mirrors albumNames for quick duplicate checks, so each album name enters the spinner once,
     * in first-seen order.
     */
    private final HashSet<String> albumNameSet = new HashSet<>();
    /**
     * The same list object is handed to carouselAdapter in bindViews and is only ever cleared and
     * refilled in place.
     */
    private final ArrayList<Uri> displayedUris = new ArrayList<>();
    private ArrayAdapter<String> albumAdapter;
    /**
     * True only when displayedUris came from a real selection rather than the fallback first
     * image. It gates the finish button's visibility and onCarouselClick.
     */
    private boolean hasSelection = false;

    /**
     * Starts the carousel setup screen. When that screen returns either OK or canceled, this
     * activity closes too.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onPickerResult(result));

    //--------------------------------------------------------------------------------------------
    private ArrayList<Uri> getSelectedUris() {
        // Builds file URIs for the selected positions in tap order and skips any index that lies
        // outside albumImages; for example, positions [5, 2] give the URIs of albumImages 5 and
        // then 2.
        ArrayList<Uri> selectedUrLs = new ArrayList<>();
        for (int i = 0; i < selectedPositions.size(); i++) {
            if (selectedPositions.get(i) < albumImages.size()) {
                selectedUrLs.add(
                        Uri.fromFile(
                                new File(albumImages.get(selectedPositions.get(i)).getImagePath())
                        )
                );
            }

        }
        return selectedUrLs;
    }

    //--------------------------------------------------------------------------------------------
    private int indexOfSelected(int position) {
        // Linear search that returns the slot inside selectedPositions holding the grid position,
        // or -1 when that position is not selected.
        int selectedPosition = -1;
        for (int i = 0; i < selectedPositions.size(); i++) {
            if (position == selectedPositions.get(i)) {
                selectedPosition = i;
                return selectedPosition;
            }
        }
        return selectedPosition;
    }

    //--------------------------------------------------------------------------------------------
    SelectImageAdapter.ItemClickListener selectionListener = new SelectImageAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // Carousel mode: tapping a selected image removes it, and tapping an unselected one
            // adds it only while fewer than 10 are selected, so an 11th tap is ignored.
            if (selectionMode == 2) {
                if (selectedPositions.size() == 0) {
                    selectedPositions.add(position);
                    albumImages.get(position).setSelected(true);
                    refreshSelectedItems();
                } else {
                    int index = indexOfSelected(position);
                    if (index >= 0) {
                        // remove(int) removes by slot, which is why indexOfSelected is needed. The
                        // removed cell is notified here because refreshSelectedItems only redraws
                        // the entries that remain.
                        selectedPositions.remove(index);
                        imageAdapter.notifyItemChanged(position);
                        albumImages.get(position).setSelected(false);
                        refreshSelectedItems();
                    } else {
                        if (selectedPositions.size() < 10) {
                            selectedPositions.add(position);
                            albumImages.get(position).setSelected(true);
                            refreshSelectedItems();
                        }
                    }
                }
            } else {
                // Single mode: tapping the selected image deselects it, and tapping another image
                // replaces the selection.
                if (selectedPositions.size() == 0) {
                    selectedPositions.add(position);
                    albumImages.get(position).setSelected(true);
                    refreshSelectedItems();
                } else {
                    int index = indexOfSelected(position);
                    if (index >= 0) {
                        albumImages.get(position).setSelected(false);
                        refreshSelectedItems();
                        clearSelection();
                    } else {
                        // The old selection is cleared first, so selectedPositions never holds
                        // more than one entry in this mode.
                        clearSelection();
                        selectedPositions.add(position);
                        albumImages.get(position).setSelected(true);
                        refreshSelectedItems();
                    }
                }
            }
            // Runs after every tap so the preview or carousel mirrors selectedPositions, falling
            // back to the first image once the selection is empty.
            updateSelectionState();
        }
    };

    //--------------------------------------------------------------------------------------------
    private void onModeToggleClick(View v) {
        // Switches between mode 1 and mode 2 and leaves the current selection as it is.
        // imageAdapter is null until an album has been picked, hence the checks.
        if (selectionMode == 1) {
            if (imageAdapter != null) {
                imageAdapter.setSelectionMode(2);
            }
            selectionMode = 2;
            showCarouselMode();
        } else {
            selectionMode = 1;
            showSingleMode();
            if (imageAdapter != null) {
                imageAdapter.setSelectionMode(1);
            }
        }
    }

    //--------------------------------------------------------------------------------------------
    ImageCarouselAdapter carouselAdapter;

    //--------------------------------------------------------------------------------------------
    private void onCarouselClick(View v) {
        // Finishing does nothing when there are no URIs or only the fallback preview.
        if (displayedUris == null || displayedUris.size() <= 0 || !hasSelection) {
            return;
        }
        // Two or more images go to the multi-image crop screen under request code 104, and exactly
        // one goes straight to UCrop. overridePendingTransition(0, 0) turns off the transition
        // animation.
        if (displayedUris.size() > 1) {
            Intent intent = new Intent(this, MomentCarouselCropActivity.class);
            intent.putExtra("selected_images", displayedUris);
            startActivityForResult(intent, 104);
            overridePendingTransition(0, 0);
        } else if (displayedUris.get(0) != null) {
            cropImage(displayedUris.get(0));
        }
    }

    //--------------------------------------------------------------------------------------------
    private void onPickerResult(ActivityResult result) {
        // Both outcomes of the carousel setup screen end this flow.
        if (result.getResultCode() == RESULT_OK || result.getResultCode() == RESULT_CANCELED) {
            onBackPressed();
        }
    }

    //--------------------------------------------------------------------------------------------
    private void onBackClick(View v) {
        onBackPressed();
    }

    //--------------------------------------------------------------------------------------------
    private void refreshSelectedItems() {
        // Redraws each selected cell so it shows its current selected flag.
        for (int i = 0; i < selectedPositions.size(); i++) {
            imageAdapter.notifyItemChanged(selectedPositions.get(i));
        }
    }

    //--------------------------------------------------------------------------------------------
    private void clearSelection() {
        // Iterates from the end so that remove(i) does not shift entries not yet visited. Entries
        // that point past albumImages are skipped.
        for (int i = selectedPositions.size() - 1; i >= 0; i--) {
            if (i < selectedPositions.size() && selectedPositions.get(i) < albumImages.size()) {
                albumImages.get(selectedPositions.get(i)).setSelected(false);
                imageAdapter.notifyItemChanged(selectedPositions.get(i));
                selectedPositions.remove(i);
            }
        }
    }

    //--------------------------------------------------------------------------------------------
    private void launchImagePicker() {
        // Fallback for when the store cannot be read: the system chooser returns a picked image
        // under request 1001, which onActivityResult passes to cropImage.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 1001);
    }

    //--------------------------------------------------------------------------------------------
    private void applyThemeColors() {
        // Colours for single mode: dark text and a light card in light mode, the reverse in dark
        // mode. The 0x80 alpha byte makes the card about half transparent.
        multiplePhotoText.setTextColor(ContextCompat.getColor(getApplicationContext(),
                !UserPrefs.isDarkModeEnabled(getApplicationContext()) ? R.color.colorBlack : R.color.colorWhite));
        String cardBackgroundColor = !UserPrefs.isDarkModeEnabled(getApplicationContext()) ? "#80F2F2F2" : "#80010101";
        modeChangerButton.setCardBackgroundColor(Color.parseColor(cardBackgroundColor));
        carouselIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                !UserPrefs.isDarkModeEnabled(getApplicationContext()) ? R.drawable.carousel_icon_dark : R.drawable.carousel_icon_light));
    }

    //--------------------------------------------------------------------------------------------
    private void applyPrimaryColors() {
        // Colours for carousel mode: white text and icon on the primary blue card, whatever the
        // theme.
        multiplePhotoText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
        modeChangerButton.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_blue));
        carouselIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.carousel_icon_light));
    }

    //--------------------------------------------------------------------------------------------
    private void applyAppTheme() {
        // Uses the dark theme when the user preference is on or app-wide night mode is forced on.
        // It is called before super.onCreate so that views inflate with this theme.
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

    //--------------------------------------------------------------------------------------------
    private void showCarouselMode() {
        // Hides the single preview, shows the pager, refreshes it from displayedUris and jumps to
        // the adapter's last page.
        updateFinishVisibility();
        previewImage.setVisibility(View.GONE);
        applyPrimaryColors();
        carouselPager.setVisibility(View.VISIBLE);
        carouselAdapter.notifyDataSetChanged();
        carouselPager.setCurrentItem(carouselAdapter.getCount() - 1);
    }

    //--------------------------------------------------------------------------------------------
    private void showSingleMode() {
        updateFinishVisibility();
        previewImage.setVisibility(View.VISIBLE);
        applyThemeColors();
        carouselPager.setVisibility(View.GONE);
        // Nothing to preview yet, for example before any image has loaded.
        if (displayedUris.size() == 0) {
            return;
        }
        // Decoding a very large image can exhaust memory; the error is logged instead of ending
        // the activity.
        try {
            previewImage.setImageURI(displayedUris.get(0));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    //--------------------------------------------------------------------------------------------
    private void setupRecyclerView() {
        // Builds a new adapter on every album change, over the current albumImages and sharing
        // selectedPositions and the current mode. The grid has 4 columns.
        imageAdapter = new SelectImageAdapter(SelectImagePostActivity.this, albumImages, selectionListener, selectionMode, selectedPositions);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
        mediaRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mediaRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mediaRecyclerView.setAdapter(imageAdapter);
        imageAdapter.notifyDataSetChanged();
    }

    //--------------------------------------------------------------------------------------------
    private void updateSelectionState() {
        // hasSelected is true only for a real selection; the fallback first image leaves the
        // finish button hidden.
        if (selectedPositions.size() > 0) {
            setDisplayedImages(getSelectedUris(), true);
        } else {
            setDisplayedImages(firstImageUris, false);
        }
    }

    //--------------------------------------------------------------------------------------------
    private void init() {
        // Runs once image access is available: permission granted, or an API level where no
        // request is made.
        bindViews();
        loadImagesFromMediaStore();
    }

    //--------------------------------------------------------------------------------------------
    private void cropImage(Uri sourceUri) {
        // Every crop writes to the same cache file, overwriting the last one. The output is
        // limited to 2048×2048 and comes back in onActivityResult under UCrop.REQUEST_CROP.
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "result_u_crop.jpg"));
        if (destinationUri != null) {
            UCrop
                    .of(sourceUri, destinationUri)
                    .withMaxResultSize(2048, 2048)
                    .start(SelectImagePostActivity.this);
        }
    }

    //--------------------------------------------------------------------------------------------
    private void bindViews() {
        previewImage = findViewById(R.id.imageView);
        modeChangerButton = findViewById(R.id.modeChangerButton);
        carouselPager = findViewById(R.id.carouselViewPager);
        finishButton = findViewById(R.id.actionBarFinish);
        albumNameText = findViewById(R.id.textAlbumName);
        albumSelector = findViewById(R.id.albumSelector);
        mediaRecyclerView = findViewById(R.id.recycler_view);
        multiplePhotoText = findViewById(R.id.multiplePhotoText);
        carouselIcon = findViewById(R.id.carouselIcon);
        // The adapter receives displayedUris itself, which is why that list is only ever changed
        // in place.
        carouselAdapter = new ImageCarouselAdapter(SelectImagePostActivity.this, displayedUris, null, 0, SelectImagePostActivity.this, null);
        carouselPager.setAdapter(carouselAdapter);
        modeChangerButton.setOnClickListener(this::onModeToggleClick);
        finishButton.setOnClickListener(this::onCarouselClick);
    }

    //--------------------------------------------------------------------------------------------
    private void updateFinishVisibility() {
        if (hasSelection) {
            finishButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the toolbar layout.
            finishButton.setVisibility(View.INVISIBLE);
        }
    }

    //--------------------------------------------------------------------------------------------
    private void loadImagesFromMediaStore() {
        try {
            // DATA gives the file path used to build file URIs, and BUCKET_DISPLAY_NAME is the
            // album name used for grouping.
            final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
            final String orderBy = MediaStore.Images.Media._ID;
            Cursor imagecursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns, null, null,
                    orderBy
            );
            if (imagecursor != null) {
                try {
                int count = imagecursor.getCount();
                String[] allImageData = new String[count];
                String[] allImageId = new String[count];

                // Reading backwards over a cursor ordered by _ID puts the newest first; rows with
                // ids 1, 2, 3 enter allImages as 3, 2, 1.
                for (int i = count - 1; i >= 0; i--) {
                    imagecursor.moveToPosition(i);
                    int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // Despite the variable's name, this is the album-name column, stored in
                    // allImageId and passed as the second SelectMediaImage argument.
                    int idColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);


                    allImageData[i] = imagecursor.getString(dataColumnIndex);
                    allImageId[i] = imagecursor.getString(idColumnIndex);
                    allImages.add(new SelectMediaImage(
                            allImageData[i],
                            allImageId[i]
                    ));
                    // True only on the first row, so the image with the highest _ID becomes the
                    // fallback preview.
                    if (firstImageUris.size() == 0) {
                        firstImageUris.add(Uri.fromFile(new File(allImageData[i])));
                        updateSelectionState();
                    }
                }
                if (allImages.size() != 0) {
                    for (SelectMediaImage image : allImages) {
                        // Null album names are skipped, so images without one never appear in the
                        // spinner or in any album grid.
                        if (!albumNameSet.contains(image.getAlbumPath()) && image.getAlbumPath() != null) {
                            albumNames.add(image.getAlbumPath());
                            albumNameSet.add(image.getAlbumPath());
                        }
                    }
                    albumAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.image_picker_album_spinner_layout, albumNames);
                    albumSelector.setAdapter(albumAdapter);
                    // The spinner's initial selection triggers onItemSelected, which builds the
                    // first grid.
                    albumSelector.setOnItemSelectedListener(this);
                }
                } finally {
                    imagecursor.close();
                }
            }
            // An empty store or a null cursor falls back to the system picker.
            if (allImages.size() == 0) {
                launchImagePicker();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            launchImagePicker();
        }
    }

    //--------------------------------------------------------------------------------------------
    public void setDisplayedImages(ArrayList<Uri> selectedUris, boolean hasSelected) {
        // Copies the given URIs into displayedUris in place, records whether they are a real
        // selection, then redraws whichever view the current mode uses.
        displayedUris.clear();
        displayedUris.addAll(selectedUris);
        this.hasSelection = hasSelected;
        if (selectionMode == 1) {
            showSingleMode();
        } else if (selectionMode == 2) {
            showCarouselMode();
        }
    }

    //--------------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Single-image chain: UCrop, then the crop path saved in PostDraft, then the filter screen
        // (102), then SetupImageActivity (103), then close. A null output leaves the user on the
        // grid.
        if (requestCode == UCrop.REQUEST_CROP) {
            if (data != null) {
                Uri cropUri = UCrop.getOutput(data);
                if (cropUri != null) {
                    PostDraft draft = new PostDraft(SelectImagePostActivity.this);
                    draft.save(cropUri.getPath());
                    // This intent carries no extras; the crop path is saved through PostDraft
                    // before the screen starts.
                    startActivityForResult(new Intent(this, MomentImageFilterActivity.class), 102);
                    overridePendingTransition(0, 0);
                }
            }
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            startActivityForResult(new Intent(this, SetupImageActivity.class), 103);
            overridePendingTransition(0, 0);
        } else if (requestCode == 103 && (resultCode == RESULT_OK || resultCode == RESULT_CANCELED)) {
            onBackPressed();
        } else if (requestCode == 104 && resultCode == RESULT_OK) {
            if (data != null) {
                // Reads the list under "cropped_images" and forwards it to the carousel setup
                // screen under "array_list".
                ArrayList<Uri> processedImages = data.getParcelableArrayListExtra("cropped_images");
                Intent intent = new Intent(this, SetupCarouselActivity.class);
                intent.putExtra("array_list", processedImages);
                resultLauncher.launch(intent);
                overridePendingTransition(0, 0);
            }
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK && data != null) {
                cropImage(data.getData());
            } else {
                onBackPressed();
            }
        }
    }

    //--------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        try {
            // super.onBackPressed can throw IllegalStateException once the activity's state has
            // been saved; the error is logged and the screen stays open.
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    //--------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme first, then layout, then views. bindViews must run before init so loading can
        // touch the views.
        applyAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image_post);

        ImageView backButton = findViewById(R.id.actionBarBack);

        bindViews();

        backButton.setOnClickListener(this::onBackClick);
        // Granted: load now. API 23–32: request READ_EXTERNAL_STORAGE. API 33 and up: request
        // READ_MEDIA_IMAGES. Below 23: load directly. Requested results arrive in
        // onRequestPermissionsResult.
        if (PermissionUtils.hasPermission(SelectImagePostActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            init();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                PermissionUtils.requestPermissions(SelectImagePostActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    PermissionUtils.requestPermissions(SelectImagePostActivity.this, new String[]{Manifest.permission.READ_MEDIA_IMAGES});
                } else {
                    init();
                }
            }
        }
    }

    //--------------------------------------------------------------------------------------------
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The old selection is cleared before albumImages is replaced, because selectedPositions
        // indexes the old list. On the first call the selection is empty, so neither call touches
        // the still-null imageAdapter.
        selectedAlbum = parent.getItemAtPosition(position).toString();
        if (selectedAlbum != null) {
            albumNameText.setText(selectedAlbum);
            refreshSelectedItems();
            clearSelection();
            // Images without an album name never match, and the new list goes into a new adapter
            // in setupRecyclerView.
            albumImages = new ArrayList<>();
            for (SelectMediaImage image : allImages) {
                if (image.getAlbumPath() != null && image.getAlbumPath().equals(selectedAlbum)) {
                    albumImages.add(image);
                }
            }
            setupRecyclerView();
            // With the selection cleared, the preview falls back to the first loaded image.
            updateSelectionState();
        } else {
            albumNameText.setText("");
        }
    }

    //--------------------------------------------------------------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 100 is handled. A denial falls back to the system picker.
        if (requestCode == 100 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                init();
            } else {
                launchImagePicker();
            }
        }
    }

    //--------------------------------------------------------------------------------------------
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
