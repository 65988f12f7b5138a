/*
 * Composes a text-only post in a chosen font and sends it to the upload loading screen. The screen
 * shows the user's name and picture, and a dialog picks one of five fonts through applyFont, which
 * stores the index sent with the post. A caption watcher allows finishing only for 1 to 512
 * characters and colours the counter to match. submitText launches the loading screen with the
 * text, font index and post type 2, and an OK result closes this activity with RESULT_OK.
 */
package com.daltetec.sestyc.Activities.Main.UploadPost;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.res.ResourcesCompat;

import app.dialog2.FontOptionDialog;
import app.util.ImageLoader;
import app.util.UserPrefs;

import com.daltetec.sestyc.R;

public class SetupTextActivity extends AppCompatActivity {

    private EditText captionInput;
    private ProgressBar progressBar;
    private TextView fontDisplay;
    private TextView textCounter;
    private TextView totalCounter;
    ImageView finishButton;
    private final UserPrefs userPrefs = new UserPrefs(this);
    /**
     * The positions match the names in getFontName, and the position itself is what is sent as the
     * font choice, so both lists must keep the same order.
     */
    private final int[] fontIds = {R.font.inter_400, R.font.bangers, R.font.comic_neue, R.font.open_sans_condensed, R.font.quick_sand};
    /**
     * 0 is the default font until the user picks another.
     */
    private int fontIndex = 0;

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Called back by the font dialog with the chosen position; an index outside 0 to 4 would throw
     * here when indexing fontIds.
     */
    private void applyFont(int index) {
        this.fontIndex = index;
        captionInput.setTypeface(ResourcesCompat.getFont(this, fontIds[index]));
        fontDisplay.setText(getFontName(index));
        fontDisplay.setTypeface(ResourcesCompat.getFont(this, fontIds[index]));
    }

    private void openFontPicker(View v) {
        FontOptionDialog fontOptionDialog = new FontOptionDialog(this, this::applyFont);
        Window window = fontOptionDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            fontOptionDialog.show();
        }
        // The dialog cannot be dismissed with back or an outside tap.
        fontOptionDialog.setCancelable(false);
    }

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

    private void onResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else {
            // On a failed or cancelled upload the button returns and the spinner hides so the user
            // can retry.
            finishButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void submitText() {
        // INVISIBLE rather than GONE keeps the toolbar layout from shifting while the spinner
        // shows.
        finishButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        resultLauncher.launch(UploadLoadingActivity.Launcher.createTextIntent(
                this,
                captionInput.getText().toString(),
                String.valueOf(fontIndex),
                2));
    }

    /**
     * Registered as a field so it exists before the activity is started.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                onResult(result);
            });

    private String getFontName(int index) {
        // Any index without a case falls back to "Default".
        String result = "Default";
        switch (index) {
            case 0 -> result = "Default";
            case 1 -> result = "Bangers";
            case 2 -> result = "Comic Neue";
            case 3 -> result = "Open Sans Condensed";
            case 4 -> result = "Quick Sand";
        }
        return result;
    }

    //Override

    @Override
    public void onBackPressed() {
        // An IllegalStateException from the default back handling is only logged, and the
        // slide-down transition is then skipped.
        try {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_text);

        ImageView back = findViewById(R.id.actionBarBack);
        back.setOnClickListener(this::onBackClicked);

        captionInput = findViewById(R.id.captionInput);
        captionInput.setHint(getString(R.string.moment_text_input_hint) + " " + userPrefs.getDisplayName() + "?\n" + getString(R.string.moment_text_input_hint_total));
        fontDisplay = findViewById(R.id.fontDisplay);
        textCounter = findViewById(R.id.textCounter);
        totalCounter = findViewById(R.id.textCountTotal);
        progressBar = findViewById(R.id.progressBar);
        ImageView userDp = findViewById(R.id.displayPicture);
        TextView userName = findViewById(R.id.userName);
        finishButton = findViewById(R.id.actionBarFinish);

        LinearLayout selectFontButton = findViewById(R.id.selectFontButton);

        // An empty picture name shows the default avatar; otherwise the stored compressed picture
        // loads with a placeholder.
        if (!userPrefs.getDisplayPicture().isEmpty()) {
            ImageLoader.with(this)
                    .setUrl("https://cdn.example/media-main/compressed-display-picture/" + userPrefs.getDisplayPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(userDp);
        } else {
            userDp.setImageResource(R.drawable.default_profile);
        }
        userName.setText(userPrefs.getDisplayName());

        selectFontButton.setOnClickListener(this::openFontPicker);

        captionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int textLength = s.toString().length();
                // Finish is enabled only for 1 to 512 characters; for example 513 characters grays
                // it and makes it unclickable. The click listener is attached whenever the length
                // is in range, since none is set before the first edit.
                if (textLength > 0) {
                    if (textLength > 512) {
                        finishButton.setClickable(false);
                        finishButton.setImageResource(R.drawable.finish_gray);
                    } else {
                        finishButton.setClickable(true);
                        finishButton.setImageResource(R.drawable.finish_blue);
                        finishButton.setOnClickListener(this::onFinishClicked);
                    }
                } else {
                    finishButton.setClickable(false);
                    finishButton.setImageResource(R.drawable.finish_gray);
                }
            }

            private void onFinishClicked(View view) {
                submitText();
            }

            @Override
            public void afterTextChanged(Editable s) {
                int textLength = s.toString().length();
                if (textLength > 0) {
                    // Over the limit both counters turn the red notification colour; in range the
                    // count uses the theme's primary font colour, and the colour stays unchanged
                    // if that attribute doesn't resolve.
                    if (textLength > 512) {
                        textCounter.setText(String.valueOf(textLength));
                        textCounter.setTextColor(getResources().getColor(R.color.notif_color_red));
                        totalCounter.setTextColor(getResources().getColor(R.color.notif_color_red));
                    } else {
                        textCounter.setText(String.valueOf(textLength));
                        TypedValue typedValue = new TypedValue();
                        if (getTheme().resolveAttribute(R.attr.font_color_primary, typedValue, true)) {
                            int newTextColor = typedValue.data;
                            textCounter.setTextColor(newTextColor);
                            totalCounter.setTextColor(getResources().getColor(R.color.normal_error));
                        }
                    }
                } else {
                    textCounter.setText("0");
                    textCounter.setTextColor(getResources().getColor(R.color.normal_error));
                    totalCounter.setTextColor(getResources().getColor(R.color.normal_error));
                }
            }
        });
    }
}
