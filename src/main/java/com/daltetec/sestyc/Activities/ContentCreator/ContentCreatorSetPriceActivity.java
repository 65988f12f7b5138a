/*
 * Lets a creator pick a price on a seek bar, shows it as Indonesian rupiah currency and returns it
 * to the calling activity as the "current_price" result extra. Progress is kept on multiples of
 * ten and mapped linearly to a price, and a positive incoming "current_price" extra sets the
 * starting position of both the bar and the label.
 */
package com.daltetec.sestyc.Activities.ContentCreator;

import android.content.Intent;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.util.UserPrefs;

import com.daltetec.sestyc.R;

import java.text.NumberFormat;
import java.util.Locale;

public class ContentCreatorSetPriceActivity extends AppCompatActivity {

    SeekBar seekBar;
    TextView priceLabel , finishButton;
    /**
     * Price returned when neither the caller's extra nor the seek bar changes it.
     */
    int price = 5000;
    /**
     * Runs before super.onCreate so the chosen theme is in place when the layout is inflated; the
     * stored dark-mode preference is checked first, then the app-wide night mode.
     */
    private void applyTheme(){
        if(UserPrefs.isDarkModeEnabled(getApplicationContext())){
            setTheme(R.style.AppThemeNoActionBarDark);
        }else if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else  {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_down , R.anim.slide_out_down);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_creator_set_price);
        seekBar = findViewById(R.id.seekBar);
        priceLabel = findViewById(R.id.currentPrice);
        finishButton= findViewById(R.id.finishButton);
        // Only a positive extra is used; otherwise the bar and label keep their layout defaults
        // and price stays 5000.
        if(getIntent().getIntExtra("current_price", 0)> 0){
            price = getIntent().getIntExtra("current_price", 0);
            NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
            priceLabel.setText(format.format(price));
            // Inverse of the listener's mapping: 5000 gives 5000 / 100 - 10 = 40, and 40 * 100 +
            // 1000 gives back 5000. The listener is not attached yet, so the label is filled in by
            // hand above.
            seekBar.setProgress(price / 100 - 10);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Off-grid positions are snapped, and the snap's setProgress call re-enters this
                // listener with a multiple of ten, which then updates price and label.
                if(i%10 != 0){
                    snapSeekBarToTen(i);
                }else{
                    // Each progress unit adds 100 on top of a base price of 1000
                    price = i *100 + 1000;
                    NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
                    priceLabel.setText(format.format(price));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        finishButton.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("current_price", price);
            setResult(RESULT_OK, intent);
            // Closes through onBackPressed so the slide-down exit animation is used here as well.
            onBackPressed();
        });
    }
    /**
     * Rounds to the nearest multiple of ten, with halves going up: 23 becomes 20, while 25 and 27
     * become 30.
     */
    private void snapSeekBarToTen(int i){
        int progress = i, k;

        k = progress % 10;

        if (k<5) {
            progress -= k;
        } else {
            progress += 10 - k;
        }

        seekBar.setProgress(progress);
    }
}
