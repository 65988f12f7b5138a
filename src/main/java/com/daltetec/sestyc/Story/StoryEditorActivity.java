/*
 * Runs a story image editor: a Base64 image from ImageStore is decoded and shown in a
 * PhotoEditorView, and the toolbar opens a panel for adding text, free drawing or choosing a
 * filter. Opening a panel hides the toolbar through setPanelsVisible(false), and each panel's
 * close or finish path hides the panel and shows the toolbar again. onBackPressed checks which
 * panel container is visible to decide what back does, so container visibility is the shared state
 * behind every exit path. With no panel open, back asks through a dialog whether to discard and
 * return to the camera. Finishing hides the toolbar, shows the progress bar and hands the
 * flattened bitmap to StoryEditorSaveListener.
 */
package com.daltetec.sestyc.Story;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.ColorAdapter;
import com.daltetec.sestyc.CustomColorObject;
import com.daltetec.sestyc.CustomFilterObject;
import com.daltetec.sestyc.FilterAdapter;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SestycCustomCamera;
import com.daltetec.sestyc.dialog.DeleteCommentDialog;

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.PhotoFilter;
import ja.burhanrashid52.photoeditor.ViewType;

import java.util.ArrayList;
import java.util.Locale;

/*Create story editor activity*/
public class StoryEditorActivity extends AppCompatActivity implements DeleteCommentDialog.DeleteCommentListener {

    /**
     * Built in bindViews from the PhotoEditorView; every text, brush, filter and undo action goes
     * through it, so bindViews must run before any handler can fire.
     */
    private PhotoEditor photoEditor;
    /**
     * Created in onCreate before bindViews, because loadBaseImage reads the stored image string
     * from it while the views are being bound.
     */
    ImageStore imageStore;

    private ImageView editorClose, addTextButton, drawButton, filterButton, addTextFinishButton, drawCloseButton,
            drawFinishButton, filterFinishButton;
    private TextView addTextTitle, drawTitle;
    private RecyclerView addTextColorList, drawColorList, filterList;
    private RelativeLayout addTextContainer, drawContainer, filterContainer, finishEditingContainer;
    private EditText addTextInput;
    ProgressBar progressBar;
    /**
     * Filter shown as a preview in the filter panel; each filter tap sets it, and only the finish
     * button copies it to committedFilter.
     */
    private PhotoFilter pendingFilter = PhotoFilter.NONE;
    /**
     * Last confirmed filter; backing out of the filter panel reapplies it, so an unconfirmed
     * preview disappears.
     */
    private PhotoFilter committedFilter = PhotoFilter.NONE;
    // number of views added while the draw panel is open
    private int addedViewCount = 0;
    // undo the views added while drawing when the draw panel is closed
    private boolean undoOnBack = true;
    /**
     * Routes editor events: tapping placed text reopens the text panel in edit mode, and views
     * added while the draw panel is open are counted so they can be undone if drawing is
     * cancelled.
     */
    private final OnPhotoEditorListener editorListener = new OnPhotoEditorListener() {
        @Override
        public void onEditTextChangeListener(View rootView, String text, int colorCode) {
            editExistingText(rootView, text, colorCode);
        }

        @Override
        public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {
            Log.e("photoEditor", "onAddViewListener");
            // Counting only while the draw container is visible leaves text added elsewhere out of
            // the count; for example, three strokes give addedViewCount 3 and so three undo calls
            // on cancel.
            if (drawContainer.getVisibility() == View.VISIBLE) addedViewCount++;
        }

        @Override
        public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {
            Log.e("photoEditor", "onRemoveViewListener");
        }

        @Override
        public void onStartViewChangeListener(ViewType viewType) {
            Log.e("photoEditor", "onStartViewChangeListener");
        }

        @Override
        public void onStopViewChangeListener(ViewType viewType) {
            Log.e("photoEditor", "onStopViewChangeListener");
        }

        @Override
        public void onRemoveViewListener(int numberOfAddedViews) {
            Log.e("photoEditor", "onRemoveViewListener");
        }

    };

    //initial setup
    private void bindViews() {
        editorClose = (ImageView) findViewById(R.id.editor_close);
        addTextButton = (ImageView) findViewById(R.id.add_text);
        drawButton = (ImageView) findViewById(R.id.draw);
        filterButton = (ImageView) findViewById(R.id.filter);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        finishEditingContainer = (RelativeLayout) findViewById(R.id.finish_editing_container) ;
        TextView finishEditingButton = (TextView) findViewById(R.id.finish_editing);
        addTextTitle = (TextView) findViewById(R.id.add_text_title);
        addTextContainer = (RelativeLayout) findViewById(R.id.add_text_container);
        addTextInput = (EditText) findViewById(R.id.add_text_input);
        ImageView closeAddText = (ImageView) findViewById(R.id.add_text_close);
        addTextFinishButton = (ImageView) findViewById(R.id.add_text_finish);
        addTextColorList = (RecyclerView) findViewById(R.id.add_text_color_recycler_view);

        drawTitle = (TextView) findViewById(R.id.draw_title);
        drawContainer = (RelativeLayout) findViewById(R.id.draw_container);
        drawCloseButton = (ImageView) findViewById(R.id.draw_close);
        drawFinishButton = (ImageView) findViewById(R.id.draw_finish);
        drawColorList = (RecyclerView) findViewById(R.id.draw_color_recycler_view);

        filterContainer = (RelativeLayout) findViewById(R.id.filter_container) ;
        ImageView filterClose = (ImageView) findViewById(R.id.filter_close);
        filterFinishButton = (ImageView) findViewById(R.id.filter_finish);
        filterList = (RecyclerView) findViewById(R.id.recycler_view_filter_list);


        // The decoded base image goes onto the editor's source view; this depends on imageStore,
        // which onCreate creates before calling bindViews.
        PhotoEditorView photoEditorView = findViewById(R.id.photoEditorView);
        photoEditorView.getSource().setImageBitmap(loadBaseImage());
        PhotoEditor.Builder builder = new PhotoEditor.Builder(this,photoEditorView);
        builder.setPinchTextScalable(true);
        photoEditor = builder.build();
        // White matches the first, preselected entry of buildColorList, so the brush starts on the
        // colour the palette shows as selected.
        photoEditor.setBrushColor(Color.parseColor("#ffffff")); //set default colors
        photoEditor.setOnPhotoEditorListener(editorListener);

        //initialize functions
        setupTextColorList();
        // These setups use the RecyclerViews and the photoEditor bound above, so they must come
        // after the findViewById calls and builder.build().
        setupDrawColorList();
        setupFilterList();

        //setup listener
        editorClose.setOnClickListener(v -> {
            onBackPressed();
        });

        closeAddText.setOnClickListener(v -> {
            onBackPressed();
        });

        addTextButton.setOnClickListener(v -> showAddTextPanel());
        drawButton.setOnClickListener(v -> showDrawPanel());
        filterClose.setOnClickListener(v -> onBackPressed());
        filterButton.setOnClickListener(v -> showFilterPanel());
        //save placed view into one base image
        finishEditingButton.setOnClickListener(v -> {
            // The progress bar is shown before saving because onBackPressed returns early while it
            // is visible, so back does nothing during the save.
            setPanelsVisible(false);
            progressBar.setVisibility(View.VISIBLE);
            photoEditor.saveAsBitmap(new StoryEditorSaveListener(this));
        });
    }


    //initial base image when user open activity
    private Bitmap loadBaseImage() {
        String imagePlaceHolderString = imageStore.getImageString();
        // The stored string is Base64 text; decoding gives encoded image bytes that BitmapFactory
        // turns into a bitmap, or null if they cannot be decoded.
        byte[] decodedBytes = Base64.decode(imagePlaceHolderString.getBytes(),Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes,0,decodedBytes.length);

    }


//show panel based on user's selection (draw, text, and filter list)
    //DRAW PANEL (SET PANEL INITIAL)
    private void showDrawPanel() {
        // Resets per drawing session: undoOnBack starts true so close or back undoes the strokes,
        // and the counter restarts at zero so only this session's views are undone.
        undoOnBack = true;
        addedViewCount = 0;
        setPanelsVisible(false);
        photoEditor.setBrushDrawingMode(true);
        drawContainer.setVisibility(View.VISIBLE);
        // Listeners are reattached each time the panel opens; finish clears undoOnBack and then
        // takes the same onBackPressed path, which then keeps the strokes instead of undoing them.
        drawCloseButton.setOnClickListener(v -> onBackPressed());
        drawFinishButton.setOnClickListener(v -> {
            undoOnBack = false;
            onBackPressed();
        });
    }

    //Filter panel
    private void showFilterPanel() {
        setPanelsVisible(false);
        filterContainer.setVisibility(View.VISIBLE);
        //when user didnt select a filter, the pending filter will still be the detault filter (None),
        //cancelation will make the pendingfilter same with committedFilter (committed == none)
        filterFinishButton.setOnClickListener(v -> {
            // The only place a preview becomes committed; any other exit from the panel goes
            // through onBackPressed, which reapplies committedFilter.
            committedFilter = pendingFilter;
            filterContainer.setVisibility(View.GONE);
            setPanelsVisible(true);
        });
    }

    //FILTER LIST (initialize)
    private void setupFilterList() {
        // The click handler captures filterItems, so a RecyclerView position indexes straight into
        // this list.
        ArrayList<CustomFilterObject> filterItems = buildFilterList();
        final FilterAdapter filterAdapter = new FilterAdapter(this, filterItems, null);
        LinearLayoutManager filterLinearLayout = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, false);
        filterList.setLayoutManager(filterLinearLayout);
        filterList.setHasFixedSize(true);
        // Setting the adapter
        filterList.setAdapter(filterAdapter);
        filterList.setNestedScrollingEnabled(false);

        // A tap clears the selection flags, marks the tapped filter and applies it as a preview;
        // long presses do nothing.
        filterList.addOnItemTouchListener(new FilterAdapter.FilterTouchListener(this, filterList, new FilterAdapter.FilterClickListener() {
            @Override
            public void onLongItemClick(View view, int position) {
            }

            @Override
            public void onItemClick(View view, int position) {
                CustomFilterObject localFilter = filterItems.get(position);
                // Clearing every flag before marking the tapped item keeps at most one filter
                // selected; notifyDataSetChanged redraws all rows because any row may have lost
                // its mark.
                for(int i = 0; i < filterItems.size(); i++) {
                    filterItems.get(i).setSelected(false);
                }
                localFilter.setSelected(true);
                filterAdapter.notifyDataSetChanged();
                pendingFilter = localFilter.getFilter();
                photoEditor.setFilterEffect(localFilter.getFilter());
            }
        }));
    }

    //TEXT COLOR LIST (initialize)
    private void setupTextColorList() {
        // Each list gets its own buildColorList result, so the text and draw palettes never share
        // CustomColorObject instances.
        ArrayList<CustomColorObject> colorItems = buildColorList();
        final ColorAdapter colorAdapter = new ColorAdapter(this, colorItems);
        LinearLayoutManager colorLinearLayout = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, false);
        addTextColorList.setLayoutManager(colorLinearLayout);
        addTextColorList.setHasFixedSize(true);
        // Setting the adapter
        addTextColorList.setAdapter(colorAdapter);
        addTextColorList.setNestedScrollingEnabled(false);

        addTextColorList.addOnItemTouchListener(new ColorAdapter.RecyclerItemTouchListener(this, addTextColorList, new ColorAdapter.OnItemClickListener() {
            @Override
            public void onLongItemClick(View view, int position) {
            }

            @Override
            public void onItemClick(View view, int position) {
                CustomColorObject localColor = colorItems.get(position);
                // The tap colours the input and the title as a preview; addText later reads the
                // input's current text colour, so the last tap decides the placed text's colour.
                addTextInput.setTextColor(Color.parseColor(localColor.getColor()));
                addTextTitle.setTextColor(Color.parseColor(localColor.getColor()));
            }
        }));
    }

    //DRAW COLOR LIST (initialize)
    private void setupDrawColorList() {
        ArrayList<CustomColorObject> colorItems = buildColorList();
        final ColorAdapter colorAdapter = new ColorAdapter(this, colorItems);
        LinearLayoutManager colorLinearLayout = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, false);
        drawColorList.setLayoutManager(colorLinearLayout);
        drawColorList.setHasFixedSize(true);
        // Setting the adapter
        drawColorList.setAdapter(colorAdapter);
        drawColorList.setNestedScrollingEnabled(false);

        drawColorList.addOnItemTouchListener(new ColorAdapter.RecyclerItemTouchListener(this, drawColorList, new ColorAdapter.OnItemClickListener() {
            @Override
            public void onLongItemClick(View view, int position) {
            }

            @Override
            public void onItemClick(View view, int position) {
                CustomColorObject localColor = colorItems.get(position);
                // The new brush colour applies to strokes drawn after the tap; the title colour
                // mirrors it as a preview.
                photoEditor.setBrushColor(Color.parseColor(localColor.getColor()));
                drawTitle.setTextColor(Color.parseColor(localColor.getColor()));
            }
        }));
    }


    //make buttons visible or invisible
    final void setPanelsVisible(boolean isVisible) {
        if ( !isVisible ) {
            editorClose.setVisibility(View.GONE);
            addTextButton.setVisibility(View.GONE);
            drawButton.setVisibility(View.GONE);
            filterButton.setVisibility(View.GONE);
            finishEditingContainer.setVisibility(View.GONE);
        } else {
            editorClose.setVisibility(View.VISIBLE);
            addTextButton.setVisibility(View.VISIBLE);
            drawButton.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.VISIBLE);
            finishEditingContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the text panel for new text, forcing the keyboard up, and arms the shared finish
     * button to place the typed text on the image.
     */
    private void showAddTextPanel() {

        setPanelsVisible(false);
        addTextContainer.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Force show keyboard
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        addTextInput.requestFocus();
        // Clears the input so text left from an earlier edit does not reappear in a new entry.
        addTextInput.setText("");

        // Replaces any listener set by editExistingText, because both modes share
        // addTextFinishButton.
        addTextFinishButton.setOnClickListener(v -> {
            String text = addTextInput.getText().toString();
            addTextInput.setText("");
            // Check if no view has focus:
            View view = this.getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            addTextContainer.setVisibility(View.GONE);
            setPanelsVisible(true);
            // Empty input adds nothing but the panel still closes and the toolbar returns.
            if (text.length() > 0) {
                // Setting edit text string to the newly created text view
                Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "poppins_medium.ttf"));
                // The colour is read from the input, so it is whatever the last colour tap, or the
                // prefill from editExistingText, left there.
                photoEditor.addText( typeface,text, addTextInput.getCurrentTextColor());
            }
        });
    }
    /**
     * Called when placed text is tapped: prefills the input and colours from that text, reuses the
     * text panel, and on finish swaps the new text into rootView through editText.
     */
    private void editExistingText(View rootView, String text, int colorCode) {
        setPanelsVisible(false);
        addTextInput.setText(text);
        addTextInput.setTextColor(colorCode);
        addTextTitle.setTextColor(colorCode);
        addTextContainer.setVisibility(View.VISIBLE);
        addTextInput.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Force show keyboard
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        addTextFinishButton.setOnClickListener(v -> {
            String newText = addTextInput.getText().toString();
            addTextInput.setText("");
            // Check if no view has focus:
            View view = getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            addTextContainer.setVisibility(View.GONE);
            setPanelsVisible(true);
            // Empty input leaves the existing text view unchanged.
            if (newText.length() > 0) {
                Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "poppins_medium.ttf"));
                photoEditor.editText( rootView,typeface,newText, addTextInput.getCurrentTextColor());
            }
        });
    }


    //COLOR LIST----
    private ArrayList<CustomColorObject> buildColorList() {
        ArrayList<CustomColorObject> colorObject = new ArrayList<>();
        // The loop runs i from 0 to 16, so the palette has 17 entries, white first and
        // preselected.
        for(int i = 0; i < 17; i++) {
            CustomColorObject customColorObject = new CustomColorObject();
            switch (i) {
                case 0:
                    customColorObject.setColor("#ffffff");
                    customColorObject.setSelected(true);
                    break;
                case 1:
                    customColorObject.setColor("#010101");
                    break;
                case 2:
                    customColorObject.setColor("#001f3f");
                    break;
                case 3:
                    customColorObject.setColor("#0074D9");
                    break;
                case 4:
                    customColorObject.setColor("#7FDBFF");
                    break;
                case 5:
                    customColorObject.setColor("#39CCCC");
                    break;
                case 6:
                    customColorObject.setColor("#3D9970");
                    break;
                case 7:
                    customColorObject.setColor("#2ECC40");
                    break;
                case 8:
                    customColorObject.setColor("#01FF70");
                    break;
                case 9:
                    customColorObject.setColor("#FFDC00");
                    break;
                case 10:
                    customColorObject.setColor("#FF851B");
                    break;
                case 11:
                    customColorObject.setColor("#FF4136");
                    break;
                case 12:
                    customColorObject.setColor("#85144b");
                    break;
                case 13:
                    customColorObject.setColor("#F012BE");
                    break;
                case 14:
                    customColorObject.setColor("#B10DC9");
                    break;
                case 15:
                    customColorObject.setColor("#111111");
                    break;
                case 16:
                    customColorObject.setColor("#AAAAAA");
                    break;
                case 17:
                    customColorObject.setColor("#DDDDDD");
                    break;

            }
            colorObject.add(customColorObject);
        }
        return colorObject;
    }


    //FILTER LIST----
    private ArrayList<CustomFilterObject> buildFilterList() {
        ArrayList<CustomFilterObject> filterObject = new ArrayList<>();
        ArrayList<PhotoFilter> realFilter = new ArrayList<>();
        realFilter.add(PhotoFilter.NONE);
        realFilter.add(PhotoFilter.NEGATIVE);
        realFilter.add(PhotoFilter.POSTERIZE);
        realFilter.add(PhotoFilter.SATURATE);
        realFilter.add(PhotoFilter.TEMPERATURE);
        realFilter.add(PhotoFilter.VIGNETTE);
        realFilter.add(PhotoFilter.BLACK_WHITE);
        realFilter.add(PhotoFilter.DUE_TONE);
        realFilter.add(PhotoFilter.FISH_EYE);
        realFilter.add(PhotoFilter.GRAY_SCALE);



        for(int i = 0; i < realFilter.size(); i++) {
            CustomFilterObject filterObjects  = new CustomFilterObject();
            filterObjects.setFilter(realFilter.get(i));
            switch (i) {
                case 0:
                    filterObjects.setName("None");
                    break;
                case 1:
                    filterObjects.setName("Negative");
                    break;
                case 2:
                    filterObjects.setName("Posterize");
                    break;
                case 3:
                    filterObjects.setName("Saturate");
                    break;
                case 4:
                    filterObjects.setName("Temperature");
                    break;
                case 5:
                    filterObjects.setName("Vignette");
                    break;
                case 6:
                    filterObjects.setName("Black White");
                    break;
                case 7:
                    filterObjects.setName("Due Tone");
                    break;
                case 8:
                    filterObjects.setName("Fish Eye");
                    break;
                case 9:
                    filterObjects.setName("Gray Scale");
                    break;
            }
            filterObject.add(filterObjects);
        }
        return filterObject;
    }


    //Dialog to verify what user do when press back button/
    // if user press yes, back to camera, if no, do nothing
    @Override
    public void onBackPressed() {
        // Ignores back while a save is in progress, which finishEditingButton marks by showing the
        // progress bar.
        if (progressBar.getVisibility() == View.VISIBLE) return;

        // Closes the first visible panel among text, draw and filter; only when none is visible
        // does back fall through to the discard dialog.
        if (addTextContainer.getVisibility() == View.VISIBLE) {

            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            // Check if no view has focus:
            View view = this.getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            addTextContainer.setVisibility(View.GONE);
            setPanelsVisible(true);

        } else if (drawContainer.getVisibility() == View.VISIBLE) {

            if (undoOnBack) {
                // Undoes once per view counted since the panel opened; for example, two strokes
                // give two undo calls, removing both.
                for(int i = 0; i < addedViewCount; i ++) photoEditor.undo();
            }
            // Brush mode is turned off so touches on the image stop drawing once the panel is
            // gone.
            photoEditor.setBrushDrawingMode(false);
            drawContainer.setVisibility(View.GONE);
            setPanelsVisible(true);

        } else if (filterContainer.getVisibility() == View.VISIBLE) {

            // Reapplies the last confirmed filter, dropping the filter previewed in this session.
            photoEditor.setFilterEffect(committedFilter);
            filterContainer.setVisibility(View.GONE);
            setPanelsVisible(true);

        } else {

            Dialog myDialog;
            // Asks for confirmation; the answer returns through this activity's onDialogCancel or
            // onConfirmDiscard, as the listener it implements.
            myDialog = new DeleteCommentDialog(StoryEditorActivity.this, getString(R.string.edit_story_title) ,getString(R.string.edit_story_message));
            // The dialog is styled and shown only when it has a window; the transparent background
            // lets its own layout shape show.
            if (myDialog.getWindow() != null) {
                myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                myDialog.show();
            }
        }
    }

    @Override
    public void onDialogCancel() {
    }

    @Override
    public void onConfirmDiscard() {
        // Opens the camera activity with a "task" extra of 3 and finishes this one, dropping the
        // edits; overridePendingTransition(0,0) removes the switch animation.
        Intent intent = new Intent(StoryEditorActivity.this, SestycCustomCamera.class);
        intent.putExtra("task", 3);
        startActivity(intent);
        finish();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the title and fullscreen
        // setup has to come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_story_editor);
        // ImageStore is created before bindViews, because bindViews loads the base image from it.
        imageStore = new ImageStore(this);
        bindViews();

    }

}
