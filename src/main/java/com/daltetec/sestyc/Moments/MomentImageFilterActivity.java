/*
 * Shows the draft image held by PostDraft and lets the user preview one of ten PhotoEditor filters
 * before continuing. onCreate applies the theme before super.onCreate. It then creates the draft
 * and calls initViews, which loads the bitmap, builds the PhotoEditor and fills a horizontal
 * filter strip. Tapping a strip item records selectedFilter and applies it as a preview. Done
 * either returns RESULT_OK at once when no filter is chosen, or has PhotoEditor render the
 * filtered image into SaveListener, which writes the file and stores its path back in the draft.
 * While a save runs, the visible progress bar also acts as the flag that blocks back navigation.
 */
package com.daltetec.sestyc.Moments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters2.PostDraft;
import app.dialog2.ConfirmationDialog;
import app.util.ExifBitmapLoader;
import app.util.UserPrefs;

import com.daltetec.sestyc.PhotoEditor.CustomFilterObject;
import com.daltetec.sestyc.PhotoEditor.FilterAdapter;
import com.daltetec.sestyc.R;

import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.PhotoFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MomentImageFilterActivity extends AppCompatActivity implements ConfirmationDialog.ConfirmationListener {

    // Layout related
    ProgressBar progressBar;
    private ImageView backButton;
    /**
     * This field is package-private, like progressBar and imageStorage, because SaveListener reads
     * these fields directly to restore the UI and to write the saved path into the draft.
     */
    ImageView finishButton;
    private RecyclerView filterList;
    // Internal storage variable
    PostDraft imageStorage;

    private PhotoEditor photoEditor;
    /**
     * NONE is both the initial selection and the marker that onDoneClick compares against to
     * decide whether any rendering is needed. PhotoFilter is an enum, so comparing with == is
     * enough.
     */
    private final PhotoFilter defaultFilter = PhotoFilter.NONE;
    private PhotoFilter selectedFilter = defaultFilter;

    private void initViews() {

        progressBar = findViewById(R.id.progressBar);
        backButton = findViewById(R.id.actionBarBack);
        finishButton = findViewById(R.id.actionBarFinish);
        filterList = findViewById(R.id.recycler_view_filter_list);
        PhotoEditorView photoEditorView = findViewById(R.id.photoEditorView);


        // The bitmap is read from the draft's image path. If loading fails, the activity finishes
        // straight away, leaving photoEditor null and the filter strip without an adapter.
        Bitmap bitmap = loadSourceBitmap();
        if (bitmap != null) {
            photoEditorView.getSource().setImageBitmap(bitmap);

            photoEditor = new PhotoEditor.Builder(this, photoEditorView)
                    .setPinchTextScalable(true)
                    .build();

            setupFilterList();
        } else {
            finish();
        }
    }

    private ArrayList<CustomFilterObject> createFilterList() {

        ArrayList<CustomFilterObject> filterList = new ArrayList<>();

        List<PhotoFilter> filterOptions = new ArrayList<>();
        filterOptions.add(PhotoFilter.NONE);
        filterOptions.add(PhotoFilter.NEGATIVE);
        filterOptions.add(PhotoFilter.POSTERIZE);
        filterOptions.add(PhotoFilter.SATURATE);
        filterOptions.add(PhotoFilter.TEMPERATURE);
        filterOptions.add(PhotoFilter.VIGNETTE);
        filterOptions.add(PhotoFilter.BLACK_WHITE);
        filterOptions.add(PhotoFilter.DUE_TONE);
        filterOptions.add(PhotoFilter.FISH_EYE);
        filterOptions.add(PhotoFilter.GRAY_SCALE);

        // Display names are assigned by index, so the switch cases must follow the same order as
        // filterOptions. A new filter needs both a list entry and a case; without the case its
        // name stays unset.
        for (int i = 0 ; i < filterOptions.size() ; i++) {
            CustomFilterObject customFilterObject = new CustomFilterObject();
            customFilterObject.setPhotoFilter(filterOptions.get(i));
            switch (i) {
                case 0: customFilterObject.setFilterName("None"); break;
                case 1: customFilterObject.setFilterName("Negative"); break;
                case 2: customFilterObject.setFilterName("Posterize"); break;
                case 3: customFilterObject.setFilterName("Saturate"); break;
                case 4: customFilterObject.setFilterName("Temperature"); break;
                case 5: customFilterObject.setFilterName("Vignette"); break;
                case 6: customFilterObject.setFilterName("Black White"); break;
                case 7: customFilterObject.setFilterName("Due Tone"); break;
                case 8: customFilterObject.setFilterName("Fish Eye"); break;
                case 9: customFilterObject.setFilterName("Gray Scale"); break;
            }
            filterList.add(customFilterObject);
        }

        return filterList;
    }

    private Bitmap loadSourceBitmap() {
        ExifBitmapLoader exifBitmapLoader = new ExifBitmapLoader();
        try {
            return exifBitmapLoader.loadBitmap(MomentImageFilterActivity.this, imageStorage.getImagePath());
        } catch (IOException e) {
            // An IOException is only logged, and the null return value is what makes initViews
            // close the screen.
            e.printStackTrace();
        }
        return null;
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onDoneClick(View v) {
        // With NONE selected there is nothing to render, so the original draft image is kept and
        // RESULT_OK is returned without writing a file. overridePendingTransition(0, 0) turns off
        // the closing animation.
        if (selectedFilter == defaultFilter) {
            setResult(Activity.RESULT_OK);
            finish();
            overridePendingTransition(0, 0);
        } else {
            // Showing the progress bar makes onBackPressed ignore back presses until SaveListener
            // hides it again. Hiding Done stops a second save from being started while the first
            // is still running.
            progressBar.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.GONE);

            SaveListener saveListener = new SaveListener(this);

            photoEditor.saveAsBitmap(saveListener);
        }
    }

    private void setupFilterList() {

        // This single list instance is shared by the adapter and the click handler, so the
        // selected flags set in the handler are exactly what the adapter draws after it is
        // notified.
        ArrayList<CustomFilterObject> filterObjects = new ArrayList<>(createFilterList());
        final FilterAdapter adapter = new FilterAdapter(this, filterObjects, null, "moment");

        LinearLayoutManager filterLayoutManager = new LinearLayoutManager(MomentImageFilterActivity.this, LinearLayoutManager.HORIZONTAL, false);
        filterList.setLayoutManager(filterLayoutManager);
        filterList.setHasFixedSize(true);
        filterList.setAdapter(adapter);
        filterList.setNestedScrollingEnabled(false);
        filterList.addOnItemTouchListener(new FilterAdapter.FilterTouchListener(this, filterList, new FilterAdapter.OnFilterClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onItemClick(View view, int position) {
                // Ignores positions beyond the end of the list, for example a touch that the
                // listener maps past the last item.
                if (position >= filterObjects.size()) return;
                try {
                    CustomFilterObject customFilterObject = filterObjects.get(position);
                    // Clears every flag before setting the tapped one, so exactly one item is
                    // marked, and then redraws the whole strip.
                    for (int i = 0 ; i < filterObjects.size() ; i++) {
                        filterObjects.get(i).setSelected(false);
                    }
                    customFilterObject.setSelected(true);
                    adapter.notifyDataSetChanged();
                    selectedFilter = customFilterObject.getPhotoFilter();
                    // Only previews the filter on the editor view; no bitmap is produced until
                    // Done is pressed.
                    photoEditor.setFilterEffect(customFilterObject.getPhotoFilter());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    private void applyTheme() {
        // The dark theme is chosen when either the app preference is on or the default night mode
        // is forced to yes. onCreate calls this before super.onCreate so that the theme takes
        // effect.
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    @Override
    public void onConfirmed() {
        // Called by ConfirmationDialog when the user agrees to discard. No result is set, so the
        // caller receives RESULT_CANCELED and the draft image stays as it was.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while a save is in progress. Otherwise the discard dialog is
        // shown, given a transparent window background, but only when it has a window.
        if (progressBar.getVisibility() != View.VISIBLE) {
            Dialog placeHolderDialog = new ConfirmationDialog(MomentImageFilterActivity.this,
                    getString(R.string.moment_editor_cancel_title),
                    getString(R.string.moment_editor_cancel_message));
            if (placeHolderDialog.getWindow() != null) {
                placeHolderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                placeHolderDialog.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_image_filter);

        // The draft must exist before initViews runs, because loadSourceBitmap reads the image
        // path from it.
        imageStorage = new PostDraft(this);

        initViews();

        backButton.setOnClickListener(this::onBackClick);
        finishButton.setOnClickListener(this::onDoneClick);
    }
}
