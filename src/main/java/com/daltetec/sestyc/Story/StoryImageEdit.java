/*
 * Runs a simpler story editor in which a single colour palette drives the text colour, the brush
 * colour and a colour indicator at once, with a pencil toggle for drawing, undo and one text
 * panel. The base image is read from ImageStore as Base64 and shown in a PhotoEditorView; tapping
 * placed text reopens the same panel in edit mode for that view. setToolsVisible ties the
 * indicator's visibility to brush-drawing mode, and both text panels turn drawing off first. The
 * finish button hands the flattened bitmap to StoryImageEditSaveListener, while back closes the
 * text panel if it is open and otherwise finishes the activity.
 */
package com.daltetec.sestyc.Story;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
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

import com.daltetec.sestyc.PhotoEditor.ColorPickerAdapter;
import com.daltetec.sestyc.PhotoEditor.CustomColorObject;
import com.daltetec.sestyc.R;

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.ViewType;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class StoryImageEdit extends AppCompatActivity {

    TextView textIconButton;
    EditText textInput;
    ImageView pencilButton, undoButton, finishButton;
    RecyclerView colorRecycler;
    View colorIndicator;
    RelativeLayout addTextContainer;
    TextView textInputFinishButton;
    /**
     * Built in onCreate after the views are bound; drawing, text, undo and saving all go through
     * it.
     */
    PhotoEditor photoEditor;
    PhotoEditorView photoEditorView;
    /**
     * Created in onCreate before loadBaseImage runs, since that method reads the stored image
     * string from it.
     */
    ImageStore imageStore;
    ProgressBar progressBar;



    /**
     * Decodes the Base64 image string into bytes and then into a bitmap; BitmapFactory returns
     * null if the bytes are not a decodable image.
     */
    private Bitmap loadBaseImage() {
        String imagePlaceHolderString = imageStore.getImageString();
        byte[] decodedBytes = Base64.decode(imagePlaceHolderString.getBytes(),Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes,0,decodedBytes.length);

    }

    /**
     * Copies the tapped text's colour into the input, indicator and brush so all three agree, then
     * opens the text panel bound to rootView.
     */
    private void editExistingText(View rootView, String text, int colorCode) {
        textInput.setText(text);
        textInput.setTextColor(colorCode);
        colorIndicator.setBackgroundColor(colorCode);
        photoEditor.setBrushColor(colorCode);
        showTextEditPanel(rootView);
    }

    /**
     * Passing true shows the colour indicator and turns brush drawing on; false hides it and turns
     * drawing off, so touches stop drawing.
     */
    private void setToolsVisible(boolean isDrawingOnImage) {
        if (isDrawingOnImage) {
            colorIndicator.setVisibility(View.VISIBLE);
        } else {
            colorIndicator.setVisibility(View.GONE);
        }
        photoEditor.setBrushDrawingMode(isDrawingOnImage);
    }

    private void setupColorList() {
        // Binds its own RecyclerView, so it can run in onCreate before the other views are found;
        // colorIndicator is read only inside the tap handler, after onCreate has bound it.
        colorRecycler = (RecyclerView) findViewById(R.id.recycler_view_color_list);
        ArrayList<CustomColorObject> colorItems = buildColorList();
        final ColorPickerAdapter colorAdapter = new ColorPickerAdapter(this, colorItems);
        LinearLayoutManager colorLinearLayout = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, false);
        colorRecycler.setLayoutManager(colorLinearLayout);
        colorRecycler.setHasFixedSize(true);
        // Setting the adapter
        colorRecycler.setAdapter(colorAdapter);
        colorRecycler.setNestedScrollingEnabled(false);

        colorRecycler.addOnItemTouchListener(new ColorPickerAdapter.ColorTouchListener(this, colorRecycler, new ColorPickerAdapter.OnColorClickListener() {
            @Override
            public void onItemLongClick(View view, int position) { }
            @Override
            public void onItemClick(View view, int position) {
                CustomColorObject localColor = colorItems.get(position);
                // Clears every selection flag before marking the tapped colour, keeping at most
                // one selected; notifyItemChanged then refreshes the tapped row.
                for(int i = 0; i < colorItems.size(); i++) {
                    colorItems.get(i).setSelected(false);
                    colorAdapter.notifyDataSetChanged();
                }
                localColor.setSelected(true);
                colorAdapter.notifyItemChanged(position);
                // One tap sets the text, indicator and brush colour together, so the next text or
                // stroke uses it.
                textInput.setTextColor(Color.parseColor(localColor.getColor()));
                colorIndicator.setBackgroundColor(Color.parseColor(localColor.getColor()));
                photoEditor.setBrushColor(Color.parseColor(localColor.getColor()));
            }
        }));
    }

    /**
     * Opens the text panel for new text with drawing turned off; its finish listener replaces any
     * edit-mode listener left by showTextEditPanel.
     */
    private void showAddTextPanel() {
        setToolsVisible(false);
        addTextContainer.setVisibility(View.VISIBLE);
        textInput.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
        textInputFinishButton.setOnClickListener(v -> {
            String text = textInput.getText().toString();
            textInput.setText("");
            // The typed text is captured before the input is cleared and the keyboard hidden;
            // empty text closes the panel without adding anything.
            imm.hideSoftInputFromWindow(textInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            addTextContainer.setVisibility(View.GONE);

            if (text.length() > 0) {
                Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "poppins_medium.ttf"));
                photoEditor.addText(typeface,text, textInput.getCurrentTextColor());
            }

        });
    }

    /**
     * Same panel as showAddTextPanel, but finish replaces the text and colour of rootView through
     * editText instead of adding a new view.
     */
    private void showTextEditPanel(View rootView) {
        setToolsVisible(false);
        addTextContainer.setVisibility(View.VISIBLE);
        textInput.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
        textInputFinishButton.setOnClickListener(v -> {
            String text = textInput.getText().toString();
            textInput.setText("");
            imm.hideSoftInputFromWindow(textInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            addTextContainer.setVisibility(View.GONE);
            photoEditor.editText( rootView,text, textInput.getCurrentTextColor());
        });
    }

    /**
     * Palette order sets the RecyclerView positions that setupColorList's tap handler uses to
     * index colorItems.
     */
    private ArrayList<CustomColorObject> buildColorList() {
        ArrayList<CustomColorObject> colorObject = new ArrayList<>();
        // This builds 16 entries, indices 0 to 15, none preselected: the text, brush and indicator
        // start white, which is not in the list.
        for(int i = 0; i < 16; i++) {
            CustomColorObject customColorObject = new CustomColorObject();
            switch (i) {
                case 0:
                    customColorObject.setColor("#010101");
                    break;
                case 1:
                    customColorObject.setColor("#001f3f");
                    break;
                case 2:
                    customColorObject.setColor("#0074D9");
                    break;
                case 3:
                    customColorObject.setColor("#7FDBFF");
                    break;
                case 4:
                    customColorObject.setColor("#39CCCC");
                    break;
                case 5:
                    customColorObject.setColor("#3D9970");
                    break;
                case 6:
                    customColorObject.setColor("#2ECC40");
                    break;
                case 7:
                    customColorObject.setColor("#01FF70");
                    break;
                case 8:
                    customColorObject.setColor("#FFDC00");
                    break;
                case 9:
                    customColorObject.setColor("#FF851B");
                    break;
                case 10:
                    customColorObject.setColor("#FF4136");
                    break;
                case 11:
                    customColorObject.setColor("#85144b");
                    break;
                case 12:
                    customColorObject.setColor("#F012BE");
                    break;
                case 13:
                    customColorObject.setColor("#B10DC9");
                    break;
                case 14:
                    customColorObject.setColor("#111111");
                    break;
                case 15:
                    customColorObject.setColor("#AAAAAA");
                    break;
                case 16:
                    customColorObject.setColor("#DDDDDD");
                    break;

            }
            colorObject.add(customColorObject);
        }
        return colorObject;
    }


    @Override
    public void onBackPressed() {

        // Back with the text panel open closes it and clears the input, so no text is added.
        if (addTextContainer.getVisibility() == View.VISIBLE) {
            addTextContainer.setVisibility(View.GONE);
            textInput.setText("");
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

        } else {

            // With no panel open, back finishes the activity without animation, dropping the
            // edits.
            finish();
            overridePendingTransition(0,0);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this setup comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_story_image_edit);
        // requireNonNull throws if the activity has no support action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();

        imageStore = new ImageStore(this);
        // Runs before the other views are bound; this is possible only because setupColorList
        // finds its own RecyclerView.
        setupColorList();
        colorIndicator = findViewById(R.id.colorIndicator);
        pencilButton = (ImageView) findViewById(R.id.pencil_icon);
        textIconButton = (TextView) findViewById(R.id.text_icon);
        photoEditorView = findViewById(R.id.photoEditorView);
        addTextContainer = (RelativeLayout) findViewById(R.id.addTextContainer);
        textInput = (EditText) findViewById(R.id.textInput);
        textInputFinishButton =(TextView) findViewById(R.id.textInputFinish);
        undoButton = (ImageView) findViewById(R.id.undoButton);
        finishButton = (ImageView) findViewById(R.id.finishButton);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Loads the base image through imageStore, which was created just above.
        photoEditorView.getSource().setImageBitmap(loadBaseImage());

        PhotoEditor.Builder builder = new PhotoEditor.Builder(this,photoEditorView);
        builder.setPinchTextScalable(true);
        photoEditor = builder.build();
        photoEditor.setOnPhotoEditorListener(new OnPhotoEditorListener() {
            public void onRemoveViewListener(int numberOfAddedViews) { }
            @Override
            public void onEditTextChangeListener(View rootview, String text, int colorCode) {
                editExistingText(rootview, text, colorCode);
            }
            @Override
            public void onAddViewListener(ViewType viewType, int numberOfAddedViews) { }
            @Override
            public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) { }
            @Override
            public void onStartViewChangeListener(ViewType viewType) { }
            @Override
            public void onStopViewChangeListener(ViewType viewType) { }
            @Override
            public void onTouchSourceImage(android.view.MotionEvent event) { }
        });
        // On dplt text color is white
        textInput.setTextColor(getResources().getColor(R.color.colorWhite));
        colorIndicator.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        // The brush starts white like the text and indicator, matching no palette entry until the
        // user taps one.
        photoEditor.setBrushColor(getResources().getColor(R.color.colorWhite));

        pencilButton.setOnClickListener(v -> setToolsVisible(true));
        // Each tap reverts the editor's most recent change, whether a stroke or a placed text.
        undoButton.setOnClickListener(v -> photoEditor.undo());
        textIconButton.setOnClickListener(v -> {
            setToolsVisible(false);
            showAddTextPanel();
        });

        finishButton.setOnClickListener(v -> {

            // Saving flattens the image and its placed views into one bitmap and hands it to
            // StoryImageEditSaveListener.
            photoEditor.saveAsBitmap(new StoryImageEditSaveListener(this));

        });

    }
}
