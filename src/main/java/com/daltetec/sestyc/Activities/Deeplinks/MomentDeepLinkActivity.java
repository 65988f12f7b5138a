/*
 * Opens a single post from a moment link. After a one second delay, and only when a user id is
 * stored, init decodes the link's last path segment with TokenCodec into a post id and starts
 * PostDetailActivity. MainActivity is started first unless "skip_home" is true. onDestroy cancels
 * the delayed runnable, and the back button is ignored while this screen waits.
 */
package com.daltetec.sestyc.Activities.Deeplinks;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import app.util.TokenCodec;
import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.Activities.PostDetail.PostDetailActivity;
import com.daltetec.sestyc.LoadingActivity;
import com.daltetec.sestyc.R;

public class MomentDeepLinkActivity extends AppCompatActivity {

    private UserPrefs session;
    private boolean skipHome = false;
    private final Handler handler = new Handler();
    private final Runnable initRunnable = this::init;

    /**
     * Returns the start of the text after the last '/'. It returns the slash itself when the slash
     * ends the string, and 0 when there is no slash. That text is the encoded post id.
     */
    private int findLastSegmentStart(String url) {
        for (int i = url.length() - 1; i >= 0; i--) {
            if (String.valueOf(url.charAt(i)).equals("/")) {
                return (i != url.length() - 1) ? i + 1 : i;
            }
        }
        return 0;
    }

    private void init() {
        Intent intent = getIntent();
        String postId = "";
        // Launched first so the post screen opens above MainActivity.
        startMainUnlessSkipped();
        if (intent.getData() != null) {
            String url = intent.getData().toString();
            int segmentIndex = findLastSegmentStart(url);
            String encoded = url.substring(segmentIndex);
            // The segment is passed unchanged to TokenCodec.decode, and its result is used
            // directly as the post id.
            postId = TokenCodec.decode(encoded);
            startActivity(PostDetailActivity.createIntentForPostId(MomentDeepLinkActivity.this, postId));
        } else {
            if (intent.getStringExtra("url") != null) {
                String url = intent.getStringExtra("url");
                int segmentIndex = findLastSegmentStart(url);
                String encoded = url.substring(segmentIndex);
                postId = TokenCodec.decode(encoded);
                startActivity(PostDetailActivity.createIntentForPostId(MomentDeepLinkActivity.this, postId));
            }
        }
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void startMainUnlessSkipped() {
        if (!skipHome) {
            startActivity(new Intent(this, MainActivity.class));

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_deep_link);
        skipHome = getIntent().getBooleanExtra("skip_home", false);
        session = new UserPrefs(getApplicationContext());
        // No stored user id means the user is logged out, so the link is dropped and
        // LoadingActivity opens instead.
        if (session.getUserId().length() > 0) {
            try {
                handler.postDelayed(initRunnable, 1000);
            } catch (Exception e) {
                startActivity(new Intent(getApplicationContext(), LoadingActivity.class));
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } else {
            startActivity(new Intent(getApplicationContext(), LoadingActivity.class));
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(initRunnable);
        super.onDestroy();
    }

    /**
     * Left empty so back presses during the delay do not close the screen before routing happens.
     */
    @Override
    public void onBackPressed() {

    }
}
