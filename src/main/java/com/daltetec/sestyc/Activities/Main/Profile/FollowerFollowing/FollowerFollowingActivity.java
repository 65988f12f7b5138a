/*
 * Screen with a two-tab ViewPager for one user, set up from intent extras. The profile user id and
 * the two tab titles go to a FollowPagerAdapter, and the "index" extra picks the opening tab.
 * Every edit of the search box is passed to the adapter through setUserId. formatCompactCount is a
 * standalone helper that shortens large counts with suffixes that depend on the language.
 */
package com.daltetec.sestyc.Activities.Main.Profile.FollowerFollowing;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;
import com.google.android.material.tabs.TabLayout;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import app.follow.FollowPagerAdapter;

public class FollowerFollowingActivity extends AppCompatActivity {

    private void onBackClicked(View view){

        onBackPressed();

    }

    private FollowPagerAdapter pagerAdapter;

    /**
     * Only afterTextChanged acts. Each time the box changes, it passes the whole current text,
     * which can be empty, to setUserId. It needs pagerAdapter, which onCreate assigns.
     */
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable newValue) {

            pagerAdapter.setUserId(newValue.toString());

        }
    };

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follower_following);

        String userId = getIntent().getStringExtra("profile_user_id");

        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(this::onBackClicked);

        String followerEng = getIntent().getStringExtra("follower_title");
        String followingEng = getIntent().getStringExtra("following_title");

        EditText searchInput = findViewById(R.id.searchInput);
        searchInput.addTextChangedListener(searchWatcher);

        // Defaults to the first tab when the extra is absent. setCurrentItem runs last, after the
        // TabLayout is linked, so the tab strip follows the chosen page.
        int tabIndex = getIntent().getIntExtra("index", 0);
        ViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        pagerAdapter = new FollowPagerAdapter(getSupportFragmentManager(), this, userId, followerEng, followingEng);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps pages up to two away from the current one alive.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(tabIndex);

    }

    /**
     * Values below 1000, including zero and negatives, come back unchanged as plain digits. lang
     * must not be null: "eng" selects k and m, and any other value selects rb and jt.
     */
    public static String formatCompactCount(int value, String lang) {
        if (value < 1000) return String.valueOf(value);

        DecimalFormat df = new DecimalFormat("#.##");
        // Rounding DOWN truncates: 1999 becomes 1.999 after scaling and is shown as "1.99k", never
        // "2k".
        df.setRoundingMode(RoundingMode.DOWN);

        // Pilih simbol ribuan dan jutaan berdasarkan bahasa
        String[] symbols;
        if (lang.equals("eng")) {
            symbols = new String[]{"k", "m"};
        } else {
            symbols = new String[]{"rb", "jt"};
        }

        // Example: 999999 has a log10 just below 6, so it is divided by 1000 and shown as
        // "999.99k".
        double num = value;
        double exp = Math.log10(num);
        // Scale down by the largest power of 1000 not above the value
        num /= Math.pow(10.0, Math.min(exp - exp % 3.0, 6.0));
        // Example: 2345678 has log10 6.37, so it is divided by 10^6 and shown as "2.34m". Values
        // of 10^9 or more are divided by 10^6 too and take the second symbol.
        return df.format(num) + (exp >= 3.0 && exp < 6.0 ? symbols[0] : symbols[1]);
    }

}
