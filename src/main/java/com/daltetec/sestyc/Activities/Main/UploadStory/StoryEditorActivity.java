/*
 * Runs the story editor. It decodes the image at the StoryImageStore path and shows it in a
 * PhotoEditorView. The user can add or re-edit text, draw with a brush and preview filters, then
 * save a copy to the gallery or hand the result to the upload service. Each tool hides the main
 * tool row and rebinds the shared finishAddingButton to its own finish method, so one panel is
 * meant to be open at a time. Fields shared with the editor listener record which mode is open,
 * and onBackPressed reads them to close that panel or ask before leaving. Saving and uploading go
 * through saveAsBitmap, whose SaveCallback and UploadCallback call back into this activity.
 */
package com.daltetec.sestyc.Activities.Main.UploadStory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.ConfirmationDialog;
import app.story.StoryImageStore;

import com.daltetec.sestyc.Camera.FontAdapter;
import com.daltetec.sestyc.Camera.SestycCustomCamera;
import com.daltetec.sestyc.PhotoEditor.ColorPickerAdapter;
import com.daltetec.sestyc.PhotoEditor.CustomColorObject;
import com.daltetec.sestyc.PhotoEditor.CustomFilterObject;
import com.daltetec.sestyc.PhotoEditor.FilterAdapter;
import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.PhotoFilter;
import ja.burhanrashid52.photoeditor.TextStyleBuilder;
import ja.burhanrashid52.photoeditor.ViewType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Implements ConfirmationDialog.ConfirmationListener so the leave-editor dialog shown from
 * onBackPressed reports back through onConfirmed and onCancelled.
 */
public class StoryEditorActivity extends AppCompatActivity
        implements ConfirmationDialog.ConfirmationListener {

    // Views
    private ImageView closeButton, undoButton, finishAddingButton, overlayScreen;
    private LinearLayout toolsLayout, addTextTool;
    private MaterialCardView
            addTextCard, drawCard, filterCard,
            downloadCard, finishCard,
            alignmentCard, textColorCard, snackbarCard;
    private RecyclerView
            filterRecycler, drawColorRecycler,
            textColorRecycler, fontRecycler;
    private EditText addTextInput;
    private TextView snackbarText;

    SeekBar fontSizeSlider;
    /**
     * Package-private so UploadCallback can hide it. While it is visible, onBackPressed ignores
     * every press, which keeps the editor open while an upload render is running.
     */
    ProgressBar loadingBar;

    private PhotoEditorView photoEditorView;
    /**
     * Built in initViews only after the source bitmap loads. Every tool, save and upload path
     * calls it, so it stays null if loading fails.
     */
    private PhotoEditor photoEditor;

    // Filter
    private PhotoFilter currentFilter = PhotoFilter.NONE, pendingFilter = PhotoFilter.NONE;

    // Other
    StoryImageStore imageFileStore;
    /**
     * Counted only while isDrawing, by the listener callbacks onAddViewListener and onRemoveViewListener. The undo button is shown
     * while the count is above zero and hidden when it returns to zero.
     */
    private int textLayerCount = 0;
    /**
     * Cycles through 0, 1 and 2. A tap at 0 aligns the input to the start and moves to 1; at 1 it
     * aligns to the end and moves to 2; at 2 it centres the input and returns to 0. It is not
     * reset when a text panel opens, and the panel always starts centred, so the first tap follows
     * the stored index.
     */
    private int alignmentIndex = 0;
    /**
     * Position of the font card last recorded by onFontSelected; that card's stroke is the one
     * reset when another font is picked. The value survives the rebuild of the font list in
     * setupFontList.
     */
    private int selectedFontIndex = 0;
    /**
     * Gates the undo button in the listener's onAddViewListener callback. It is set true when draw mode opens and
     * false when drawing is finished with the button.
     */
    private boolean overlayTapEnabled = true;
    /**
     * True from enterDrawMode until finishDrawing or a back press leaves draw mode. It decides
     * whether the listener counts added and removed views, and which branch onBackPressed takes.
     */
    private boolean isDrawing = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because window features cannot be
        // requested once content is set. The fullscreen flag hides the status bar while the editor
        // is shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_story_editor);
        // Created before initViews because loadSourceBitmap reads the story image path from it.
        // UploadCallback later stores the finished image through the same instance.
        imageFileStore = new StoryImageStore(this);
        initViews();
    }

    private void initViews(){
        // Init all views
        closeButton = findViewById(R.id.editor_close);
        undoButton = findViewById(R.id.undo_button);
        overlayScreen = findViewById(R.id.overlayScreen);
        toolsLayout = findViewById(R.id.photo_edit_main_tools);
        addTextCard = findViewById(R.id.add_text);
        drawCard = findViewById(R.id.draw);
        filterCard = findViewById(R.id.filter);
        loadingBar = findViewById(R.id.progressBar);
        snackbarCard = findViewById(R.id.customSnackbarView);
        snackbarText = findViewById(R.id.customSnackbarText);
        downloadCard = findViewById(R.id.download_photo_result);
        finishCard = findViewById(R.id.finish_editing_container);
        // Add text editing tools...
        addTextTool = findViewById(R.id.add_text_tool);
        alignmentCard = findViewById(R.id.text_alignment_tool);
        textColorCard = findViewById(R.id.text_color_tool);
        addTextInput = findViewById(R.id.add_text_input);
        finishAddingButton = findViewById(R.id.finish_addding);
        textColorRecycler = findViewById(R.id.add_text_color_recycler_view);
        fontRecycler = findViewById(R.id.textFontPicker);
        drawColorRecycler = findViewById(R.id.draw_color_recycler_view);
        fontSizeSlider = findViewById(R.id.fontSizeSlider);
        filterRecycler = findViewById(R.id.recycler_view_filter_list);

        // Init the photo editor...
        photoEditorView = findViewById(R.id.photoEditorView);
        // A null bitmap means the file could not be read. The method then returns before the
        // PhotoEditor is built and before any tool listener is attached.
        Bitmap rawImage = loadSourceBitmap();
        if(rawImage == null) {
            onBackPressed();
            return;
        }
        photoEditorView.getSource().setImageBitmap(rawImage);
        // Pinch scaling lets a placed text layer be resized with two fingers.
        photoEditor = new PhotoEditor.Builder(this, photoEditorView)
                .setPinchTextScalable(true)
                .build();
        // White matches the first entry of buildColorList, the one marked selected, so the brush
        // and the draw palette agree at start.
        photoEditor.setBrushColor(Color.parseColor("#ffffff"));
        photoEditor.setOnPhotoEditorListener(photoEditorListener);
        // The three palettes are built once here; the font list is instead rebuilt each time a
        // text panel opens.
        setupTextColorList();
        setupDrawColorList();
        setupFilterList();

        closeButton.setOnClickListener(this::onCloseClick);
        addTextCard.setOnClickListener(this::onAddTextClick);
        drawCard.setOnClickListener(this::onDrawClick);
        filterCard.setOnClickListener(this::onFilterClick);
        downloadCard.setOnClickListener(this::onSaveClick);
        finishCard.setOnClickListener(this::onUploadClick);
    }

    /**
     * Opens the add-text panel with an empty input. It shows the input, slider, overlay and font
     * strip, and hides the main tool row.
     */
    private void showTextEditor(){
        addTextTool.setVisibility(View.VISIBLE);
        addTextInput.setVisibility(View.VISIBLE);
        fontSizeSlider.setVisibility(View.VISIBLE);
        overlayScreen.setVisibility(View.VISIBLE);
        setupFontList();
        finishAddingButton.setVisibility(View.VISIBLE);
        setToolsVisible(false);
        final InputMethodManager imm =
                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard even though focus is only requested afterwards.
        // finishTextInput or onBackPressed hides it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        addTextInput.requestFocus();
        // The input is cleared and reset to centred and size 18, so each new text starts from the
        // same state. The slider is set to the same 18 so its position matches the size.
        addTextInput.setText("");
        addTextInput.setGravity(Gravity.CENTER);
        addTextInput.setTextSize(18);
        fontSizeSlider.setProgress(18);
        // Slider progress is used directly as the text size in scaled pixels. Setting a new
        // listener on each open replaces the one left by an earlier text or edit panel.
        fontSizeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                addTextInput.setTextSize(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // The alignment, colour and finish buttons are shared with editExistingText, so they are
        // rebound here to the add-text handlers. finishAddingButton is also shared with the draw
        // and filter modes.
        alignmentCard.setOnClickListener(this::onAlignmentTapped);
        textColorCard.setOnClickListener(this::toggleColorPicker);
        finishAddingButton.setOnClickListener(v -> {
            finishTextInput(imm, v);
        });
    }

    /**
     * Opened by the editor listener when an existing text layer is tapped. It prefills the tapped
     * text and colour and shows the colour list at once. The size still resets to 18, so a
     * re-edited layer takes the slider value rather than its earlier size.
     */
    private void editExistingText(View rootView, String text, int color){
        addTextTool.setVisibility(View.VISIBLE);
        addTextInput.setText(text);
        addTextInput.setTextColor(color);
        addTextInput.setVisibility(View.VISIBLE);
        fontSizeSlider.setVisibility(View.VISIBLE);
        overlayScreen.setVisibility(View.VISIBLE);
        setupFontList();
        finishAddingButton.setVisibility(View.VISIBLE);
        textColorRecycler.setVisibility(View.VISIBLE);
        setToolsVisible(false);
        addTextInput.requestFocus();
        final InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        addTextInput.setTextSize(18);
        fontSizeSlider.setProgress(18);
        fontSizeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                addTextInput.setTextSize(i);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        alignmentCard.setOnClickListener(this::onAlignmentClick);
        textColorCard.setOnClickListener(this::onTextColorClick);
        // The tapped view is captured so that finishEditingText can update that layer through
        // editText instead of adding a new one.
        finishAddingButton.setOnClickListener(v ->
                finishEditingText(inputMethodManager, text, rootView, v)
        );
    }

    /**
     * Returns nine fresh colour entries, with only index 0 (white) marked selected. Each call
     * builds new objects, so the text and draw palettes keep separate selection state.
     */
    private ArrayList<CustomColorObject> buildColorList() {
        ArrayList<CustomColorObject> colorList = new ArrayList<>();
        for(int i = 0; i < 9; i++) {
            CustomColorObject colorItem = new CustomColorObject();
            switch (i) {
                case 0:
                    colorItem.setColor("#ffffff");
                    colorItem.setSelected(true);
                    break;
                case 1:
                    colorItem.setColor("#2E80EB");
                    break;
                case 2:
                    colorItem.setColor("#5899EF");
                    break;
                case 3:
                    colorItem.setColor("#FF3D00");
                    break;
                case 4:
                    colorItem.setColor("#FF9E80");
                    break;
                case 5:
                    colorItem.setColor("#087D5D");
                    break;
                case 6:
                    colorItem.setColor("#34C79E");
                    break;
                case 7:
                    colorItem.setColor("#7B7B7B");
                    break;
                case 8:
                    colorItem.setColor("#000000");
                    break;
            }
            colorList.add(colorItem);
        }
        return colorList;
    }

    /**
     * The display names follow the index order of photoFilters. A filter added to that list also
     * needs a matching case; without one, its entry never has setFilterName called.
     */
    private ArrayList<CustomFilterObject> buildFilterList() {
        ArrayList<CustomFilterObject> filterList = new ArrayList<>();
        ArrayList<PhotoFilter> photoFilters = new ArrayList<>();
        photoFilters.add(PhotoFilter.NONE);
        photoFilters.add(PhotoFilter.NEGATIVE);
        photoFilters.add(PhotoFilter.POSTERIZE);
        photoFilters.add(PhotoFilter.SATURATE);
        photoFilters.add(PhotoFilter.TEMPERATURE);
        photoFilters.add(PhotoFilter.VIGNETTE);
        photoFilters.add(PhotoFilter.BLACK_WHITE);
        photoFilters.add(PhotoFilter.DUE_TONE);
        photoFilters.add(PhotoFilter.FISH_EYE);
        photoFilters.add(PhotoFilter.GRAY_SCALE);

        for(int i = 0; i < photoFilters.size(); i++) {
            CustomFilterObject filterObject = new CustomFilterObject();
            filterObject.setPhotoFilter(photoFilters.get(i));
            switch (i) {
                case 0:
                    filterObject.setFilterName("None");
                    break;
                case 1:
                    filterObject.setFilterName("Negative");
                    break;
                case 2:
                    filterObject.setFilterName("Posterize");
                    break;
                case 3:
                    filterObject.setFilterName("Saturate");
                    break;
                case 4:
                    filterObject.setFilterName("Temperature");
                    break;
                case 5:
                    filterObject.setFilterName("Vignette");
                    break;
                case 6:
                    filterObject.setFilterName("Black White");
                    break;
                case 7:
                    filterObject.setFilterName("Due Tone");
                    break;
                case 8:
                    filterObject.setFilterName("Fish Eye");
                    break;
                case 9:
                    filterObject.setFilterName("Gray Scale");
                    break;
            }
            filterList.add(filterObject);
        }
        return filterList;
    }

    /**
     * Decodes the story image file through the content resolver. An IOException is logged and
     * turned into null, which initViews treats as the signal to leave; other exceptions are not
     * caught here.
     */
    private Bitmap loadSourceBitmap() {
        try {
            return MediaStore.Images.Media.getBitmap(
                    getContentResolver(),
                    Uri.fromFile(new File(imageFileStore.getStoryImagePath()))
            );
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void onAlignmentTapped(View v) {
        if(alignmentIndex == 2) {
            addTextInput.setGravity(Gravity.CENTER);
            alignmentIndex = 0;
        } else if(alignmentIndex == 1) {
            addTextInput.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            alignmentIndex++;
        } else if(alignmentIndex == 0) {
            addTextInput.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            alignmentIndex++;
        }
    }

    /**
     * Any state other than GONE, including INVISIBLE, is treated as shown, so the tap hides the
     * list.
     */
    private void toggleColorPicker(View v) {
        if(textColorRecycler.getVisibility() == View.GONE) {
            textColorRecycler.setVisibility(View.VISIBLE);
        } else {
            textColorRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the add-text panel and, when the input is not empty, places the text as a new layer.
     * The text is read before the input is cleared. The keyboard is hidden through whichever view
     * holds focus; if nothing has focus, it is left alone.
     */
    private void finishTextInput(InputMethodManager imm, View v) {
        if (textColorRecycler.getVisibility() == View.VISIBLE) {
            textColorRecycler.setVisibility(View.GONE);
        }
        String inputText = addTextInput.getText().toString();
        addTextInput.setText("");
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        addTextTool.setVisibility(View.GONE);
        finishAddingButton.setVisibility(View.GONE);
        addTextInput.setVisibility(View.GONE);
        fontSizeSlider.setVisibility(View.GONE);
        overlayScreen.setVisibility(View.GONE);
        fontRecycler.setVisibility(View.GONE);
        setToolsVisible(true);
        // Empty text, such as a panel opened and closed with nothing typed, adds no layer.
        if (!inputText.isEmpty()) {
            // The new layer copies the input's current font, colour and size, so the choices made
            // in the panel carry over to the placed text.
            TextStyleBuilder styleBuilder = new TextStyleBuilder();
            Typeface typeface = addTextInput.getTypeface();
            styleBuilder.withTextFont(typeface);
            styleBuilder.withTextColor(addTextInput.getCurrentTextColor());
            styleBuilder.withTextSize(addTextInput.getTextSize());
            styleBuilder.applyStyle(addTextInput);
            photoEditor.addText(inputText, styleBuilder);
        }
    }

    private void onCloseClick(View v){
        onBackPressed();
    }

    private void onAddTextClick(View v){
        showTextEditor();
    }

    private void onDrawClick(View v){
        enterDrawMode();
    }

    private void onFilterClick(View v){
        enterFilterMode();
    }

    /**
     * saveAsBitmap renders the edited image and passes it to SaveCallback, which calls
     * saveBitmapToGallery with a timestamp in seconds. The tool row stays visible throughout.
     */
    private void onSaveClick(View v){
        photoEditor.saveAsBitmap(new SaveCallback(this));
    }

    private void onUploadClick(View v){
        // The loading bar shown here also makes onBackPressed ignore presses until UploadCallback
        // hides it and finishes the activity.
        setToolsVisible(false);
        loadingBar.setVisibility(View.VISIBLE);
        photoEditor.saveAsBitmap(new UploadCallback(this));
    }

    /**
     * Same three-step cycle as onAlignmentTapped and the same alignmentIndex, so the position
     * carries over between adding and re-editing text.
     */
    private void onAlignmentClick(View v) {
        if(alignmentIndex == 2) {
            addTextInput.setGravity(Gravity.CENTER);
            alignmentIndex = 0;
        } else if(alignmentIndex == 1) {
            addTextInput.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            alignmentIndex++;
        } else if(alignmentIndex == 0) {
            addTextInput.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            alignmentIndex++;
        }
    }

    /**
     * Same toggle as toggleColorPicker. editExistingText opens with the list already shown, so the
     * first tap hides it.
     */
    private void onTextColorClick(View v) {
        if(textColorRecycler.getVisibility() == View.GONE) {
            textColorRecycler.setVisibility(View.VISIBLE);
        } else {
            textColorRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the re-edit panel. If the input is not empty, it restyles the captured view through
     * editText with the input's font, colour and size; an empty input leaves the layer as it was.
     */
    private void finishEditingText(InputMethodManager inputMethodManager, String text, View rootView, View v) {
        String inputText = addTextInput.getText().toString();
        addTextInput.setText("");
        View view = getCurrentFocus();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        addTextTool.setVisibility(View.GONE);
        finishAddingButton.setVisibility(View.GONE);
        addTextInput.setVisibility(View.GONE);
        fontSizeSlider.setVisibility(View.GONE);
        overlayScreen.setVisibility(View.GONE);
        textColorRecycler.setVisibility(View.GONE);
        fontRecycler.setVisibility(View.GONE);
        setToolsVisible(true);
        if (!inputText.isEmpty()) {
            Typeface editTexttfc = addTextInput.getTypeface();
            TextStyleBuilder textstyleBuilder = new TextStyleBuilder();
            textstyleBuilder.withTextFont(editTexttfc);
            textstyleBuilder.withTextColor(addTextInput.getCurrentTextColor());
            textstyleBuilder.withTextSize(addTextInput.getTextSize());
            textstyleBuilder.applyStyle(addTextInput);
            photoEditor.editText(rootView, inputText, textstyleBuilder);
        }
    }

    /**
     * Leaves draw mode. Setting overlayTapEnabled to false stops the listener's onAddViewListener callback from
     * showing the undo button afterwards.
     */
    private void finishDrawing(View v) {
        isDrawing = false;
        overlayTapEnabled = false;
        // Drawn strokes are kept and only brush mode is turned off. A back press in draw mode
        // instead undoes them.
        photoEditor.setBrushDrawingMode(false);
        drawColorRecycler.setVisibility(View.GONE);
        undoButton.setVisibility(View.GONE);
        finishAddingButton.setVisibility(View.GONE);
        isDrawing = false;
        setToolsVisible(true);
    }

    private void undoLastEdit(View v) {
        photoEditor.undo();
    }

    /**
     * Commits pendingFilter, the filter last tapped, as currentFilter. The preview was already
     * applied when the filter was tapped, so no filter call is made here.
     */
    private void applyFilterSelection(View v) {
        currentFilter = pendingFilter;
        filterRecycler.setVisibility(View.GONE);
        finishAddingButton.setVisibility(View.GONE);
        setToolsVisible(true);
    }

    @Override
    public void onConfirmed() {
        // Opens the camera screen with task 3 and closes the editor, discarding the edits. A zero
        // transition removes the switch animation.
        Intent intent = new Intent(this, SestycCustomCamera.class);
        intent.putExtra("task", 3);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Nothing happens here, so the editor stays as it was.
     */
    @Override
    public void onCancelled() {
    }

    /**
     * Back never calls super, so the activity closes only through onConfirmed or UploadCallback.
     * The branches are checked in order: an upload in progress ignores the press, then an open
     * text panel, then draw mode, then the filter list, and with none of these open, the leave
     * dialog.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        if(loadingBar.getVisibility() != View.VISIBLE) {
            // Closing the text panel this way discards what was typed; no layer is added or
            // edited.
            if (addTextInput.getVisibility() == View.VISIBLE) {
                View v = getCurrentFocus();
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                addTextTool.setVisibility(View.GONE);
                finishAddingButton.setVisibility(View.GONE);
                addTextInput.setVisibility(View.GONE);
                fontSizeSlider.setVisibility(View.GONE);
                overlayScreen.setVisibility(View.GONE);
                textColorRecycler.setVisibility(View.GONE);
                fontRecycler.setVisibility(View.GONE);
                setToolsVisible(true);
            } else if (isDrawing) {
                // The loop ends only when textLayerCount reaches zero. In this class only the
                // listener's onRemoveViewListener callback lowers it, and only while isDrawing is true, so isDrawing
                // must stay true until the loop ends.
                while (textLayerCount > 0) {
                    // Example: three strokes in this session raise the count to 3, and three undo
                    // calls bring it back to 0, one removal at a time.
                    photoEditor.undo();
                }
                photoEditor.setBrushDrawingMode(false);
                drawColorRecycler.setVisibility(View.GONE);
                undoButton.setVisibility(View.GONE);

                finishAddingButton.setVisibility(View.GONE);
                isDrawing = false;
                setToolsVisible(true);
            } else if (filterRecycler.getVisibility() == View.VISIBLE) {
                // Reverts the preview to the last committed filter, discarding a tapped but
                // uncommitted one.
                photoEditor.setFilterEffect(currentFilter);
                filterRecycler.setVisibility(View.GONE);
                finishAddingButton.setVisibility(View.GONE);
                setToolsVisible(true);
            } else {
                // Asks before leaving; a confirmation reaches onConfirmed with this activity as
                // the listener. The dialog is shown only when it has a window, and it gets a
                // transparent background so that only its own layout is drawn.
                ConfirmationDialog dialog = new ConfirmationDialog(
                        StoryEditorActivity.this,
                        getString(R.string.edit_story_title),
                        getString(R.string.edit_story_message));

                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.show();
                }
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at full quality into Pictures/<app name>. All the work sits
     * inside the API 29 check, so on earlier versions nothing is written. The row is inserted as
     * pending, filled, then published by clearing IS_PENDING. With time "1234", the row gets
     * DATE_ADDED 1234 and DATE_TAKEN 1234000.
     */
    final void saveBitmapToGallery(Bitmap bitmap, String time) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, time);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // time is in seconds; DATE_TAKEN takes milliseconds.
            values.put(MediaStore.Images.Media.DATE_TAKEN, Long.parseLong(time) * 1000);
            values.put(
                    MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + "/" + getString(R.string.app_name)
            );
            values.put(MediaStore.Images.Media.IS_PENDING, true);
            // RELATIVE_PATH and IS_PENDING are introduced in API 29.
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A null URI from insert means no row was created, and the method ends without a
            // message.
            if (uri != null) {
                try {
                    OutputStream outputStream = getContentResolver().openOutputStream(uri);
                    if (outputStream != null) {
                        boolean written;
                        try {
                            // compress returns false when encoding fails. That and a failed close
                            // both leave written false, and the empty row is then deleted so no
                            // broken entry stays in the gallery.
                            written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            written = false;
                        }
                        if (!written) {
                            getContentResolver().delete(uri, null, null);
                            return;
                        }
                    } else {
                        // Fallback when the resolver gives no stream. The JPEG goes straight into
                        // a folder named after the app under external storage, for example
                        // woilostory_1234.jpg for time 1234. A new row is inserted with that path,
                        // and the unused pending row is deleted.
                        File imageFile;
                        File root = new File(Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name));
                        if (!root.exists()) {
                            root.mkdirs();
                        }
                        String mImageName =  "woilostory_" + time + ".jpg";
                        imageFile = new File(root, mImageName);
                        try {
                            outputStream = Files.newOutputStream(imageFile.toPath());
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // values still holds the MIME type, dates and relative path from the
                            // first insert. DATA and a cleared IS_PENDING are added so the new row
                            // is visible at once.
                            values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
                            values.put(MediaStore.Images.Media.IS_PENDING, false);
                            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            getContentResolver().delete(uri, null, null);
                            snackbarCard.setVisibility(View.VISIBLE);
                            snackbarCard.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down));
                            // The snackbar hides itself after 3000 ms through hideSnackbar.
                            new Handler().postDelayed(
                                    this::hideSnackbar,
                                    3000
                            );
                            return;
                        } catch (Exception e) {
                            // Any failure creating, writing or inserting the file is logged, and
                            // the method returns without the snackbar.
                            e.printStackTrace();
                            return;
                        }
                    }
                    // Clearing IS_PENDING publishes the row so gallery apps can see the image.
                    values.put(MediaStore.Images.Media.IS_PENDING, false);
                    getContentResolver().update(uri, values, null, null);
                    snackbarCard.setVisibility(View.VISIBLE);
                    snackbarCard.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down));
                    // Same 3000 ms hide as the fallback branch, this time through
                    // hideSnackbarLater.
                    new Handler().postDelayed(
                            this::hideSnackbarLater,
                            3000
                    );
                } catch (FileNotFoundException e) {
                    // Thrown by openOutputStream when the inserted URI cannot be opened. It is
                    // logged and no snackbar shows.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the slide-out animation and hides the snackbar in one step; hideSnackbar does the same.
     */
    private void hideSnackbarLater() {
        snackbarCard.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_up));
        snackbarCard.setVisibility(View.GONE);
    }

    private void hideSnackbar() {
        snackbarCard.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_up));
        snackbarCard.setVisibility(View.GONE);
    }

    /**
     * Starts a draw session. The counter restarts at zero, so a back press undoes only the views
     * added in this session. overlayTapEnabled is set so the listener may show the undo button on
     * the first stroke.
     */
    private void enterDrawMode() {
        overlayTapEnabled = true;
        isDrawing = true;
        textLayerCount = 0;
        finishAddingButton.setVisibility(View.VISIBLE);
        drawColorRecycler.setVisibility(View.VISIBLE);
        setToolsVisible(false);
        photoEditor.setBrushDrawingMode(true);
        if (textLayerCount > 0 && overlayTapEnabled) {
            undoButton.setVisibility(View.VISIBLE);
            undoButton.setOnClickListener(this::undoLastEdit);
        }
        // finishAddingButton now finishes drawing, replacing whatever text or filter handler it
        // had.
        finishAddingButton.setOnClickListener(this::finishDrawing);
    }

    /**
     * Tapping a filter previews it at once; the finish button commits it through
     * applyFilterSelection, and a back press reverts it.
     */
    private void enterFilterMode() {
        setToolsVisible(false);
        finishAddingButton.setVisibility(View.VISIBLE);
        filterRecycler.setVisibility(View.VISIBLE);
        finishAddingButton.setOnClickListener(this::applyFilterSelection);
    }

    /**
     * Bridges editor events. A tap on an existing text layer reopens the text panel, and onAddViewListener and onRemoveViewListener
     * keep textLayerCount while drawing.
     */
    private final OnPhotoEditorListener photoEditorListener = new OnPhotoEditorListener() {
        @Override
        public void onEditTextChangeListener(View view, String text, int colorCode) {
            editExistingText(view, text, colorCode);
        }
        @Override
        public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {
            // Counts every added view type, not only brush strokes, while a draw session is open.
            // Outside drawing, nothing is counted.
            if (isDrawing) {
                textLayerCount++;
            }
            if (isDrawing && textLayerCount > 0 && overlayTapEnabled) {
                undoButton.setVisibility(View.VISIBLE);
                // The click listener is set again on each add, and each tap undoes one step
                // through photoEditor.
                undoButton.setOnClickListener(v -> onUndoClick(v));
            }
        }
        @Override
        public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {
            // numberOfAddedViews is not read, so the count covers only the current draw session.
            // Reaching zero hides the undo button, for example after undoing the single stroke of
            // a session.
            if (isDrawing) {
                textLayerCount--;
            }
            if (isDrawing && textLayerCount == 0) {
                undoButton.setVisibility(View.GONE);

            }
        }
        @Override
        public void onTouchSourceImage(MotionEvent event) {
        }

        private void onUndoClick(View v) {
            photoEditor.undo();
        }

        @Override
        public void onStartViewChangeListener(ViewType v) {
        }

        @Override
        public void onStopViewChangeListener(ViewType v) {
        }

    };

    /**
     * Builds the horizontal filter strip. The same filters list backs the adapter and the touch
     * listener, so the selection flags changed in onItemClick are the ones the adapter redraws.
     */
    private void setupFilterList() {

        ArrayList<CustomFilterObject> filters = new ArrayList<>(buildFilterList());
        FilterAdapter filterAdapter = new FilterAdapter(
                StoryEditorActivity.this,
                filters,
                null,
                "story"
        );
        RecyclerView.LayoutManager filterHorizController =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        filterRecycler.setLayoutManager(filterHorizController);
        filterRecycler.setHasFixedSize(true);
        filterRecycler.setAdapter(filterAdapter);
        filterRecycler.setNestedScrollingEnabled(false);

        filterRecycler.addOnItemTouchListener(new FilterAdapter.FilterTouchListener(
                StoryEditorActivity.this,
                filterRecycler,
                new FilterAdapter.OnFilterClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Only one entry stays selected: all flags are cleared, the tapped one is set, and
                // the whole list is redrawn. The tap previews the filter and records it as
                // pending; it is committed only by applyFilterSelection.
                CustomFilterObject selectedFilter = filters.get(position);
                for(int i = 0; i < filters.size(); i++) {
                    filters.get(i).setSelected(false);
                }
                selectedFilter.setSelected(true);
                filterAdapter.notifyDataSetChanged();
                pendingFilter = selectedFilter.getPhotoFilter();
                photoEditor.setFilterEffect(selectedFilter.getPhotoFilter());
            }

            @Override
            public void onItemLongClick(View v, int position) {
            }
        }));
    }

    /**
     * fontList holds font resource ids, and the tapped position indexes into it. The typeface goes
     * on the input, so finishTextInput or finishEditingText copies it into the layer.
     */
    private void applyFont(ArrayList<Integer> fontList, Integer clickedPosition) {
        Typeface tPFace =  ResourcesCompat.getFont(this, fontList.get(clickedPosition));
        addTextInput.setTypeface(tPFace);
    }

    /**
     * Draw palette: a tap sets the brush colour from the entry's hex string.
     */
    private void setupDrawColorList() {
        ArrayList<CustomColorObject> colorList = new ArrayList<>(buildColorList());
        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(StoryEditorActivity.this, colorList);
        RecyclerView.LayoutManager drawColorController = new LinearLayoutManager(
                StoryEditorActivity.this, LinearLayoutManager.HORIZONTAL, false
        );
        drawColorRecycler.setLayoutManager(drawColorController);
        drawColorRecycler.setHasFixedSize(true);
        drawColorRecycler.setAdapter(colorPickerAdapter);
        drawColorRecycler.setNestedScrollingEnabled(false);
        drawColorRecycler.addOnItemTouchListener(new ColorPickerAdapter.ColorTouchListener(
                StoryEditorActivity.this,
                drawColorRecycler,
                new ColorPickerAdapter.OnColorClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                CustomColorObject customColorObject = colorList.get(position);
                photoEditor.setBrushColor(Color.parseColor(customColorObject.getColor()));
            }

            @Override
            public void onItemLongClick(View v, int position) {
            }
        }));
    }

    /**
     * Called each time a text panel opens. It shows the font strip and builds a new adapter over
     * five fonts, in the order listed.
     */
    private void setupFontList() {
        fontRecycler.setVisibility(View.VISIBLE);
        final ArrayList<Integer> fontList = new ArrayList<>();
        fontList.add(R.font.inter_700);
        fontList.add(R.font.bangers);
        fontList.add(R.font.comic_neue);
        fontList.add(R.font.open_sans_condensed);
        fontList.add(R.font.quick_sand);

        final Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);

        FontAdapter fontAdapter = new FontAdapter(fontList, this, new FontAdapter.FontSelectionCallback() {
            @Override
            public void onFontSelected(int position) {
                applyFont(fontList, position);
                // When a different font is picked, the card at the stored index gets the inactive
                // stroke and the index moves to the new position. getChildAt counts the attached
                // child views, and the index is updated only when that child exists.
                if( position != selectedFontIndex) {
                    View unselectedFontChild = fontRecycler.getChildAt(selectedFontIndex);
                    if(unselectedFontChild != null) {
                        MaterialCardView mainContainer = unselectedFontChild.findViewById(R.id.mainContainer);
                        mainContainer.setStrokeColor(ContextCompat.getColor(getApplicationContext(), R.color.inactiveWhite));
                        selectedFontIndex = position;
                    }
                }
            }

            @Override
            public void onFontDeselected() {
                // Restores the white stroke on the card at the stored index, if that child view
                // exists.
                View unselectedFontChild = fontRecycler.getChildAt(selectedFontIndex);
                if(unselectedFontChild != null) {
                    MaterialCardView mainContainer = unselectedFontChild.findViewById(R.id.mainContainer);
                    mainContainer.setStrokeColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                }
            }
        });
        fontRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        fontRecycler.setAdapter(fontAdapter);
    }

    /**
     * Text palette: a tap sets the input's text colour and paints the colour card the same colour,
     * so the card shows the current choice. finishTextInput later reads the colour back from the
     * input.
     */
    private void setupTextColorList() {
        ArrayList<CustomColorObject> colorList = new ArrayList<>(buildColorList());
        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(StoryEditorActivity.this, colorList);
        RecyclerView.LayoutManager textColorController =
                new LinearLayoutManager(StoryEditorActivity.this, LinearLayoutManager.HORIZONTAL, false);
        textColorRecycler.setLayoutManager(textColorController);
        textColorRecycler.setHasFixedSize(true);
        textColorRecycler.setAdapter(colorPickerAdapter);
        textColorRecycler.setNestedScrollingEnabled(false);
        textColorRecycler.addOnItemTouchListener(new ColorPickerAdapter.ColorTouchListener(
                StoryEditorActivity.this,
                textColorRecycler,
                new ColorPickerAdapter.OnColorClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                CustomColorObject customColorObject = colorList.get(position);
                addTextInput.setTextColor(Color.parseColor(customColorObject.getColor()));
                textColorCard.setCardBackgroundColor(Color.parseColor(customColorObject.getColor()));
            }

            @Override
            public void onItemLongClick(View v, int position) {
            }
        }));
    }

    /**
     * INVISIBLE, rather than GONE, keeps the space of the hidden views in the layout.
     */
    private void setToolsVisible(boolean visible) {
        if(!visible) {
            toolsLayout.setVisibility(View.INVISIBLE);
            downloadCard.setVisibility(View.INVISIBLE);
            finishCard.setVisibility(View.INVISIBLE);
        } else {
            toolsLayout.setVisibility(View.VISIBLE);
            downloadCard.setVisibility(View.VISIBLE);
            finishCard.setVisibility(View.VISIBLE);
        }
    }
}
