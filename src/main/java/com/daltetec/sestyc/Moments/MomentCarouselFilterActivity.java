/*
 * Previews a list of images in a pager, lets the user pick one of ten filters, and applies it to
 * every image before returning the resulting URIs. initViews loads one bitmap per input URI up
 * front. Picking a filter runs applyFilter, which walks the shared index through the bitmaps,
 * filters each one with a PhotoEditor, saves it, and replaces that position in outputUris, which
 * the pager displays. The processing flag set by showProgress blocks confirm and back until the
 * walk ends. Every run starts from the originally loaded bitmaps, so a new filter replaces the
 * earlier result instead of stacking on it.
 */
package com.daltetec.sestyc.Moments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.dialog2.ConfirmationDialog;
import app.util.ExifBitmapLoader;
import app.util.ImageSaver;
import app.util.UserPrefs;

import com.daltetec.sestyc.PhotoEditor.CustomFilterObject;
import com.daltetec.sestyc.PhotoEditor.FilterAdapter;
import com.daltetec.sestyc.R;

import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.PhotoFilter;
import ja.burhanrashid52.photoeditor.OnSaveBitmap;
import ja.burhanrashid52.photoeditor.PhotoEditor;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class MomentCarouselFilterActivity extends AppCompatActivity implements ConfirmationDialog.ConfirmationListener {
    /**
     * Refers to this activity from onCreate until the first onResume, and again while it is
     * paused; onResume and onDestroy clear it.
     */
    public static Activity activeInstance;
    /**
     * These are the URIs received under "array_list". The bitmaps list is built from them in the
     * same order.
     */
    private ArrayList<Uri> inputUris = new ArrayList<>();
    /**
     * Starts as a copy of inputUris. Positions are replaced by saved filtered files, and positions
     * whose bitmap failed to load keep their input URI.
     */
    private final ArrayList<Uri> outputUris = new ArrayList<>();
    /**
     * May hold null where loading failed; its indexes line up with outputUris.
     */
    private final ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private RecyclerView filterList;
    /**
     * Fixed once when views are set up, so the file name built for a position is the same on every
     * filter run.
     */
    private long startTime;
    private SimpleDateFormat dateFormat;
    private PhotoEditorView photoEditorView;
    private ImageCarouselAdapter pagerAdapter;
    // Processing status
    private ProgressDialog progressDialog;
    /**
     * True while a filter run or bitmap load is in progress. onConfirmClicked and onBackPressed do
     * nothing while it is set.
     */
    private boolean processing = false;
    
    private void setupPager() {
        final ViewPager sourceImagePager = findViewById(R.id.viewPager);
        final CircleIndicator pagerIndicator = findViewById(R.id.viewPagerIndicator);
        ImageCarouselAdapter.OnImageDoubleTapListener emptyListener = new ImageCarouselAdapter.OnImageDoubleTapListener() {
            @Override
            public void onDoubleTap() {}
        };
        // The pager reads outputUris directly, so it shows the filtered files after
        // notifyDataSetChanged.
        pagerAdapter = new ImageCarouselAdapter(this, outputUris, null, 0, this, emptyListener);
        sourceImagePager.setAdapter(pagerAdapter);

        pagerIndicator.setViewPager(sourceImagePager);
        // Lets the dot indicator follow changes in the page count.
        pagerAdapter.registerDataSetObserver(pagerIndicator.getDataSetObserver());
    }
 
    /*Switch process status UI
    * Override touch and back button*/
    private void showProgress(boolean show) {
        if (show) {
            processing = true;

            // The dialog is set to null on every hide, so a new one is built here on the next
            // show.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.moment_editor_processing));
            }

            // This runs again for every image of a run; after the first call the dialog is already
            // showing.
            progressDialog.show();
        }else {
            // Every hide here follows a show, which keeps progressDialog non-null at this point.
            progressDialog.dismiss();
            progressDialog = null;
            processing = false;
        }
    }

    /**
     * This cursor is shared across the asynchronous save callbacks of one run. It is reset to 0
     * when the run ends, so the next run starts at the first image.
     */
    int index = 0;
    /**
     * Handles one image per call and calls itself from the save callback, so images are processed
     * one after another. With three bitmaps, the calls see index 0, 1 and 2, and index 3 ends the
     * run.
     */
    private void applyFilter (final PhotoFilter filter) {
        showProgress(true);

        if (index < bitmaps.size()) {
            Bitmap currentBitmap = bitmaps.get(index);

            if (currentBitmap != null) {
                // A new PhotoEditor is built for each image on the same view, after that image is
                // set as the source.
                photoEditorView.getSource().setImageBitmap(currentBitmap);
                PhotoEditor photoEditor = new PhotoEditor
                        .Builder(this, photoEditorView)
                        .setPinchTextScalable(true)
                        .build();

                photoEditor.setFilterEffect(filter);

                photoEditor.saveAsBitmap(new OnSaveBitmap() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        ImageSaver imageSaver = new ImageSaver(MomentCarouselFilterActivity.this);
                        // The name comes from the start time and the position, for example
                        // sestyc_editor_<timestamp>_1.jpg for the second image.
                        Uri newImageUri = imageSaver.saveBitmapAs(bitmap, buildFileName(index));
                        // index still points at this image here, because it is advanced only after
                        // the save.
                        outputUris.set(index, newImageUri);

                        // Process next carousel image
                        index++;
                        applyFilter(filter);
                    }
                });
            }else {
                // Drop nulled image
                index++;
                // The skipped position keeps its input URI in outputUris.
                applyFilter(filter);
            }
        }else {
            // At the end of a run the cursor is reset and the pager refreshed before processing is
            // cleared.
            index = 0;
            pagerAdapter.notifyDataSetChanged();
            showProgress(false);
        }
    }
 
    /*Bind views, load all bitmaps and set click actions*/
    @SuppressLint("SimpleDateFormat")
    private void initViews() {
        startTime = System.currentTimeMillis();
        dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        photoEditorView = findViewById(R.id.photoEditorView);
        View actionBarBack = findViewById(R.id.actionBarBack);
        View actionBarFinish = findViewById(R.id.actionBarFinish);
        filterList = findViewById(R.id.recycler_view_filter_list);
        inputUris = getIntent().getParcelableArrayListExtra("array_list");
        // The copy is made before setupPager, so the pager's first pages show the unfiltered
        // inputs.
        outputUris.addAll(inputUris);

        // Initialize process dialog
        progressDialog = new ProgressDialog(this);
        // This dialog does not last: loadAllBitmaps ends with showProgress(false), which dismisses
        // it and sets the field to null.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.moment_editor_processing));

        // Load preview pager
        setupPager();

        // Load all bitmaps
        loadAllBitmaps();

        // Load filter list
        setupFilterList();

        // Set click listener
        actionBarFinish.setOnClickListener(this::onConfirmClicked);
        actionBarBack.setOnClickListener(this::onBackClicked);
    }

    /*Helper function to build unique file name*/
    private String buildFileName(int position) {
        // The timestamp is the 14-digit local time of startTime, and position keeps names within
        // one screen distinct.
        return "sestyc_editor_" + dateFormat.format(startTime) + "_" + position + ".jpg";
    }

    /*Information regarding each filter*/
    private ArrayList<CustomFilterObject> buildFilterList() {
        ArrayList<CustomFilterObject> list = new ArrayList<>();

        ArrayList<PhotoFilter> original = new ArrayList<>();
        original.add(PhotoFilter.NONE);
        original.add(PhotoFilter.NEGATIVE);
        original.add(PhotoFilter.POSTERIZE);
        original.add(PhotoFilter.SATURATE);
        original.add(PhotoFilter.TEMPERATURE);
        original.add(PhotoFilter.VIGNETTE);
        original.add(PhotoFilter.BLACK_WHITE);
        original.add(PhotoFilter.DUE_TONE);
        original.add(PhotoFilter.FISH_EYE);
        original.add(PhotoFilter.GRAY_SCALE);

        // The switch names each entry by its index in original, so the filter list and the cases
        // must stay in the same order.
        for (int i = 0; i < original.size(); i++) {
            CustomFilterObject newItem = new CustomFilterObject();
            newItem.setPhotoFilter(original.get(i));

            switch (i) {
                case 0:
                    newItem.setFilterName("None");
                    break;
                case 1:
                    newItem.setFilterName("Negative");
                    break;
                case 2:
                    newItem.setFilterName("Posterize");
                    break;
                case 3:
                    newItem.setFilterName("Saturate");
                    break;
                case 4:
                    newItem.setFilterName("Temperature");
                    break;
                case 5:
                    newItem.setFilterName("Vignette");
                    break;
                case 6:
                    newItem.setFilterName("Black White");
                    break;
                case 7:
                    newItem.setFilterName("Due Tone");
                    break;
                case 8:
                    newItem.setFilterName("Fish Eye");
                    break;
                case 9:
                    newItem.setFilterName("Gray Scale");
                    break;
            }
            list.add(newItem);
        }

        return list;
    }

    /*Helper function to load each image as bitmap*/
    private Bitmap loadBitmap(Uri imageUri) {
        // Stays null when the loader throws IOException, and the caller stores that null.
        Bitmap originalBitmap = null;
        ExifBitmapLoader bitmapLoader = new ExifBitmapLoader();
        try {
            originalBitmap = bitmapLoader.loadBitmap(this, imageUri);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return originalBitmap;
    }

    /*Preload all bitmaps*/
    private void loadAllBitmaps() {
        showProgress(true);

        // Loads synchronously on the calling thread, one bitmap per URI in order, so
        // bitmaps.get(i) belongs to inputUris.get(i).
        for (int i = 0; i < inputUris.size(); i++) {
            Bitmap bitmap = loadBitmap(inputUris.get(i));
            bitmaps.add(bitmap);
        }

        showProgress(false);
    }

    private void onConfirmClicked(View view) {
        if (!processing) {
            Intent data = new Intent();
            // Returns outputUris under the same key they were received with.
            data.putExtra("array_list", outputUris);
            setResult(Activity.RESULT_OK, data);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void setupFilterList() {
        ArrayList<CustomFilterObject> filterObject = buildFilterList();
        FilterAdapter filterAdapter = new FilterAdapter(this, filterObject, null, "moment");
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        filterList.setLayoutManager(layoutManager);
        filterList.setHasFixedSize(true);
        filterList.setAdapter(filterAdapter);
        filterList.setNestedScrollingEnabled(false);
        filterList.addOnItemTouchListener(new FilterAdapter.FilterTouchListener(this, filterList, new FilterAdapter.OnFilterClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Fetch active object, set to false all other object
                CustomFilterObject object = filterObject.get(position);
                // Every entry is cleared before the tapped one is marked, so only one filter is
                // selected at a time.
                for (int i = 0; i < filterObject.size(); i++) {
                    CustomFilterObject temp = filterObject.get(i);
                    temp.setSelected(false);
                }

                // Set current selected object to be true and update GUI
                object.setSelected(true);
                filterAdapter.notifyDataSetChanged();

                // This starts a full run over all images with the tapped filter.
                applyFilter(object.getPhotoFilter());
            }

            @Override
            public void onItemLongClick(View view, int position) {}
        }));
    }
     
    /*Color the status bar to match the theme*/
    private void applyStatusBarColor() {
        // The bar is dark under forced night mode or the app's dark preference. Below API 23 the
        // light status bar flag is unavailable, so gray is used instead of white.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES || UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.font_color_black_1));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
            }else {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorGray));
            }
        }
    }

    private void applyTheme() {
        // The app preference is checked first; otherwise a forced night mode alone also selects
        // the dark theme.
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            }else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    @Override
    public void onConfirmed() {
        // Closes without setting a result, so the caller receives RESULT_CANCELED and none of the
        // filtered URIs.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a run is in progress.
        if (!processing) {
            Dialog can = new ConfirmationDialog(this, getString(R.string.moment_editor_cancel_title),
                    getString(R.string.moment_editor_cancel_message));

            if (can.getWindow() != null) {
                can.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                can.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the layout inflated next uses it.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_carousel_filter);
        activeInstance = this;
        applyStatusBarColor();
        initViews();
    }

    @Override
    protected void onDestroy() {
        activeInstance = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        activeInstance = this;
        super.onPause();
    }

    @Override
    protected void onResume() {
        activeInstance = null;
        super.onResume();
    }
}
