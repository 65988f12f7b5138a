/*
 * Entry screen for links into a moment. It applies the theme and status-bar colours. A user with a
 * stored user id is sent to MomentDetailByIdActivity, with the post id taken from the link's last
 * path segment. A user without one is sent to LoadingActivity. A launch without link data goes to
 * MainScreenActivity. Every path starts one activity and finishes this one.
 */
package com.daltetec.sestyc.moments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.daltetec.sestyc.IdEncoder;
import com.daltetec.sestyc.LoadingActivity;
import com.daltetec.sestyc.MainScreenActivity;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;

public class MomentDeepLinkActivity extends AppCompatActivity {

    private SessionManager session;

    /**
     * Returns the index where the last path segment starts: for "x/m/abc" the last slash is at 3,
     * so it returns 4; if the slash is the final character its own index is returned, and with no
     * slash it returns 0, which selects the whole string.
     */
    private int lastPathSegmentIndex(String deepLink){
        for (int i = deepLink.length()-1; i >= 0 ; i--) {
            String character = String.valueOf(deepLink.charAt(i));
            if(character.equals("/")) {
                if (i != deepLink.length()-1)
                    return i+1;
                else
                    return i;
            }

        }
        return 0;
    }

    private void openDeepLink(){
        Intent intent = getIntent();
        if(intent.getData() != null) {
            // opened via deep link
            String deepLink = intent.getData().toString();
            // Trimming one trailing slash first means "x/m/abc/" still yields "abc" rather than an
            // empty segment.
            if (deepLink.endsWith("/"))
                deepLink = deepLink.substring(0, deepLink.length()-1);
            int idStringIndex = lastPathSegmentIndex(deepLink);
            // The raw segment goes through IdEncoder.decode before it is passed on as the post id.
            String postId = IdEncoder.decode(deepLink.substring(idStringIndex));
            Intent intentApp = new Intent(this, MomentDetailByIdActivity.class);
            intentApp.putExtra("post_id", postId);
            startActivity(intentApp);
            overridePendingTransition(0,0);
            finish();
        }
        else {
            // other way to open activity
            openMainScreen();
        }
    }

    private void applyStatusBarColor(){
        int nightTheme = AppCompatDelegate.getDefaultNightMode();
        // The bar is treated as dark if either the global night mode is on or the user's own dark
        // setting is set.
        boolean isDarkTheme =
                nightTheme == AppCompatDelegate.MODE_NIGHT_YES ||
                        (new SessionManager(this).isDarkMode());

        if(isDarkTheme){
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.font_color_black_1));
        }else {
            // The light status-bar flag exists only from API 23, so older versions get a gray bar
            // instead of white, keeping the light system icons visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
            } else {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorGray));
            }
        }
    }

    private void applyTheme(){
        if(new SessionManager(this).isDarkMode())
            setTheme(R.style.AppThemeNoActionBarDark);
        else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
                setTheme(R.style.AppThemeNoActionBarDark);
            else
                setTheme(R.style.AppThemeNoActionBar);
        }
    }

    private void openMainScreen(){
        startActivity(new Intent(this, MainScreenActivity.class));
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate and setContentView so the layout is inflated
        // with the chosen theme.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_deep_link);

        applyStatusBarColor();

        session = new SessionManager(this);
        // An empty stored user id is treated as not logged in.
        if(session.getUserId().length() > 0) // is logged in
            openDeepLink();
        else {
            startActivity(new Intent(this, LoadingActivity.class));
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
