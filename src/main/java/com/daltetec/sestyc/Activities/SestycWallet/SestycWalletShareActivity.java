/*
 * Lets the user style a shareable wallet card showing a balance string passed in the "value"
 * extra, then saves it as an image and opens a share sheet. Two fields hold the state: a theme
 * index from 0 to 3 and a colour index (0 dark, otherwise light). Each selector click updates one
 * of them and calls refreshSelection, which picks the card drawable for the pair and moves the
 * check marks. Sharing renders the whole preview container into a PNG in an app folder under DCIM
 * and hands its path to ShareWalletBottomSheet. A glare animation restarts itself when it ends, so
 * it loops for as long as the screen is shown.
 */
package com.daltetec.sestyc.Activities.SestycWallet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.share.ShareWalletBottomSheet;
import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class SestycWalletShareActivity extends AppCompatActivity{
    /**
     * Read from the "value" intent extra in onCreate and shown unchanged on the card.
     */
    private String balanceValue;
    private View glareImage;
    private ImageView cardImage;
    /**
     * Theme index, 0 to 3; any other value would fall to the default drawable with no style check
     * shown.
     */
    private int selectedTheme = 0;
    /**
     * 0 selects the dark set, and any nonzero value the light set.
     */
    private int selectedColor = 0;
    private ImageView styleCheck1;
    private ImageView styleCheck2;
    private ImageView styleCheck3;
    private ImageView styleCheck4;
    private ImageView colorCheck1;
    private ImageView colorCheck2;
    private TextView shareButton;
    private RelativeLayout themeContainer1;
    private RelativeLayout themeContainer2;
    private RelativeLayout themeContainer3;
    private RelativeLayout themeContainer4;
    private RelativeLayout colorContainer1;
    private RelativeLayout colorContainer2;
    private RelativeLayout cardPreview;
    private ImageView backButton;

    /**
     * Theme indices do not match drawable suffixes in order: theme 0 maps to _1, 1 to _3, 2 to _2
     * and 3 to _4. For example, selectedColor 1 and selectedTheme 2 give
     * lo_wallet_share_light_x2_2, show colorCheck2 and, through updateStyleChecks, styleCheck3.
     */
    private void refreshSelection(){
        if(selectedColor == 0){ // dark
            showOnlyView(colorCheck1,colorCheck2);
            switch (selectedTheme){
                case 1:
                    cardImage.setImageResource(R.drawable.lo_wallet_share_dark_x2_3);
                    break;
                case 2:
                    cardImage.setImageResource(R.drawable.lo_wallet_share_dark_x2_2);
                    break;
                case 3:
                    cardImage.setImageResource(R.drawable.lo_wallet_share_dark_x2_4);
                    break;
                default:
                    cardImage.setImageResource(R.drawable.lo_wallet_share_dark_x2_1);
                    break;
            }

        }else{ // light
            showOnlyView(colorCheck2,colorCheck1);
            switch (selectedTheme){
                case 1:
                    cardImage.setImageResource(R.drawable.lo_wallet_share_light_x2_3);
                    break;
                case 2:
                    cardImage.setImageResource(R.drawable.lo_wallet_share_light_x2_2);
                    break;
                case 3:
                    cardImage.setImageResource(R.drawable.lo_wallet_share_light_x2_4);
                    break;
                default:
                    cardImage.setImageResource(R.drawable.lo_wallet_share_light_x2_1);
                    break;
            }
        }
        // Passes the field into a parameter of the same name, which shadows it inside
        // updateStyleChecks.
        updateStyleChecks(selectedTheme);
    }

    /**
     * Exactly one check is visible for an index from 0 to 3; an out-of-range index hides all four.
     */
    private void updateStyleChecks(int selectedTheme) {
        styleCheck1.setVisibility(selectedTheme == 0 ? View.VISIBLE : View.GONE);
        styleCheck2.setVisibility(selectedTheme == 1 ? View.VISIBLE : View.GONE);
        styleCheck3.setVisibility(selectedTheme == 2 ? View.VISIBLE : View.GONE);
        styleCheck4.setVisibility(selectedTheme == 3 ? View.VISIBLE : View.GONE);
    }

    private void showOnlyView(View showView, View hideView) {
        showView.setVisibility(View.VISIBLE);
        hideView.setVisibility(View.GONE);
    }

    private void onBackClick(View view){
        onBackPressed();
    }

    /**
     * Redraws only when the choice actually changes; the other three theme selectors and both
     * colour selectors follow the same pattern with their own index.
     */
    private void selectThemeOne(View view){
        if(selectedTheme != 0){
            selectedTheme = 0;
            refreshSelection();
        }
    }

    private void selectThemeTwo(View view){
        if(selectedTheme != 1){
            selectedTheme = 1;
            refreshSelection();
        }
    }

    private void selectThemeThree(View view){
        if(selectedTheme != 2){
            selectedTheme = 2;
            refreshSelection();
        }
    }

    private void selectThemeFour(View view){
        if(selectedTheme != 3){
            selectedTheme = 3;
            refreshSelection();
        }
    }

    private void selectColorOne(View view){
        if(selectedColor != 0){
            selectedColor = 0;
            refreshSelection();
        }
    }

    private void selectColorTwo(View view){
        if(selectedColor != 1){
            selectedColor = 1;
            refreshSelection();
        }
    }

    /**
     * Captures the whole cardPreview container rather than only cardImage, so everything laid out
     * inside it ends up in the image.
     */
    private void onShareClick(View view){
        saveCardImage(cardPreview);
    }

    /**
     * The bitmap takes the view's current laid-out size; Bitmap.createBitmap throws if either
     * dimension is 0, so this only works after layout has run.
     */
    private void saveCardImage(View view) {
        // Create a bitmap
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        // Save the generated image to a file
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()+"/Woilo/");
        // The mkdirs result is not checked; if the folder cannot be made, FileOutputStream throws
        // and the IOException branch handles it.
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        long time = System.currentTimeMillis();
        // The name carries a 14-digit stamp with second resolution, so two saves within the same
        // second write to the same file and the later one replaces the earlier.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String formattedDate = simpleDateFormat.format(time);
        String imageFileName = "woilo_" + formattedDate + ".png";
        File imageFile = new File(storageDir, imageFileName);
        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            // PNG is lossless, and Android ignores the quality argument for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            // The share sheet opens only after the file has been written; on IOException only a
            // stack trace is printed and no sheet appears.
            ShareWalletBottomSheet modalBottomSheetShare = new ShareWalletBottomSheet(this,imageFile.getAbsolutePath());
            modalBottomSheetShare.show(getSupportFragmentManager(), modalBottomSheetShare.getTag());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same Animation object is restarted from its own end callback, which gives an endless
     * loop without any repeat settings.
     */
    private void playGlareAnimation(){
        Animation glareAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.glare_effect);
        glareAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                glareImage.startAnimation(glareAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        glareImage.startAnimation(glareAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(SestycWalletShareActivity.this);
        setContentView(R.layout.activity_sestyc_wallet_share);

        // May be null when the extra is absent.
        balanceValue = getIntent().getStringExtra("value");
        TextView balanceTextView = findViewById(R.id.balance);
        cardPreview = findViewById(R.id.cardPreview);
        backButton = findViewById(R.id.actionBarBack);
        balanceTextView.setText(balanceValue);
        glareImage = findViewById(R.id.glareImage);
        shareButton = findViewById(R.id.shareButton);
        cardImage = findViewById(R.id.card);
        styleCheck1 = findViewById(R.id.checkSelection1);
        styleCheck2 = findViewById(R.id.checkSelection2);
        styleCheck3 = findViewById(R.id.checkSelection3);
        styleCheck4 = findViewById(R.id.checkSelection4);
        colorCheck1 = findViewById(R.id.checkColorSelection1);
        colorCheck2 = findViewById(R.id.checkColorSelection2);
        themeContainer1 = findViewById(R.id.themeContainer1);
        themeContainer2 = findViewById(R.id.themeContainer2);
        themeContainer3 = findViewById(R.id.themeContainer3);
        themeContainer4 = findViewById(R.id.themeContainer4);
        colorContainer1 = findViewById(R.id.colorContainer1);
        colorContainer2 = findViewById(R.id.colorContainer2);

        // The glare starts before any listeners are attached; it does not depend on the selection
        // state.
        playGlareAnimation();

        // Draws the initial card for the defaults, theme 0 on dark, and sets the matching checks
        // before any click can happen.
        refreshSelection();

        backButton.setOnClickListener(this::onBackClick);
        themeContainer1.setOnClickListener(this::selectThemeOne);
        themeContainer2.setOnClickListener(this::selectThemeTwo);
        themeContainer3.setOnClickListener(this::selectThemeThree);
        themeContainer4.setOnClickListener(this::selectThemeFour);
        colorContainer1.setOnClickListener(this::selectColorOne);
        colorContainer2.setOnClickListener(this::selectColorTwo);
        shareButton.setOnClickListener(this::onShareClick);
    }
}
