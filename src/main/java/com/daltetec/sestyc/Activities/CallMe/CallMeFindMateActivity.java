/*
 * Runs the wait screen for a random call match. onCreate reads the search filters from the
 * launching intent, starts a looping image carousel and asks the server for a mate. A match can
 * arrive in two ways: directly in the find_mate reply (result 1), or later as a local "mate_found"
 * broadcast that is only received between onResume and onPause. The isSearching flag stops the
 * receiver from opening CallMeCallingActivity once a match has been handled or teardown has begun.
 * onDestroy stops the carousel timer and always sends the cancel request, whether the screen ends
 * through a match, an error or the user leaving.
 */
package com.daltetec.sestyc.Activities.CallMe;

import app.ads.BannerAds;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.push.CallMePushHandler;
import app.util.CustomToast2;
import app.util.EmojiLookup;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CallMeFindMateActivity extends AppCompatActivity {
    /**
     * onCreate copies these from the intent extras, and findMate sends them unchanged;
     * getStringExtra returns null for any extra that is absent.
     */
    private String genderLookUp, ageLookUpStart, ageLookUpEnd;
    private ViewPager viewPager;
    private RelativeLayout bannerAdContainer;
    /**
     * Starts true and is cleared when a match is acted on or onDestroy runs, so a later broadcast
     * cannot open a second call screen.
     */
    private boolean isSearching = true;
    /**
     * Index of the carousel page the timer last requested; only AutoScrollTask changes it.
     */
    private int currentPage;
    private Timer timer;
    BroadcastReceiver mateFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("mate_found")) {
                // Missing extras fall back to 0 for the host user id and 18 for the age; missing
                // string extras come back as null.
                int hostUserId = intent.getIntExtra("host_user_id", 0);
                String channelId = intent.getStringExtra("channel");
                String mateNickname = intent.getStringExtra("mate_nickname");
                String mateAvatar = intent.getStringExtra("mate_avatar");
                int mateAge = intent.getIntExtra("mate_age", 18);
                String mateGender = intent.getStringExtra("mate_gender");
                String mateTopic = intent.getStringExtra("mate_topic");

                // The flag is cleared before launching, so a repeat broadcast delivered before
                // finish() takes effect is ignored.
                if (isSearching) {
                    isSearching = false;
                    CallMeCallingActivity.launchOnMateFound(CallMeFindMateActivity.this, channelId, mateNickname, mateAvatar, hostUserId, mateAge, mateGender, mateTopic);
                    finish();
                }
            }
        }
    };

    /**
     * Carousel frames; the length of six sets both the adapter's page count and the wrap-around in
     * AutoScrollTask.
     */
    private int[] loadingImages = {
       R.drawable.ui_call_me_loading_1,
       R.drawable.ui_call_me_loading_2,
       R.drawable.ui_call_me_loading_3,
       R.drawable.ui_call_me_loading_4,
       R.drawable.ui_call_me_loading_5,
       R.drawable.ui_call_me_loading_6
    };

    /**
     * No listener is set, so nothing here reacts to the server's reply or to a failure; onDestroy
     * calls it.
     */
    private void cancelFindMate() {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://backend.example/app/apis/android/call_me/cancel_find_mate.php")
                .send();
    }

    /**
     * Any result other than 1 leaves this screen open and waiting for the mate_found broadcast. A
     * reply that cannot be parsed and a network error both show the connection warning and close
     * the screen.
     */
    private void findMate() {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://backend.example/app/apis/android/call_me/find_mate.php")
                .addParam("gender_look_up", genderLookUp)
                .addParam("age_look_up_start", ageLookUpStart)
                .addParam("age_look_up_end", ageLookUpEnd)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            int result = jsonObj.getInt("result");
                            // 1: isMatched

                            if (result == 1) {
                                // mate_user_id is read from the top level of the reply, while the
                                // other mate fields come from the nested mate_data object; a
                                // missing key throws JSONException and ends in the catch below.
                                CallMeCallingActivity.launchOnMatch(CallMeFindMateActivity.this,
                                        jsonObj.getString("channel_id"),
                                        jsonObj.getJSONObject("mate_data").getString("nickname"),
                                        jsonObj.getJSONObject("mate_data").getString("avatar"),
                                        jsonObj.getInt("mate_user_id"),
                                        jsonObj.getJSONObject("mate_data").getInt("age"),
                                        jsonObj.getJSONObject("mate_data").getString("gender"),
                                        jsonObj.getJSONObject("mate_data").getString("topic")
                                );

                                isSearching = false;
                                finish();
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            CustomToast2.showConnectionWarning(getApplicationContext());
                            finish();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        CustomToast2.showConnectionWarning(getApplicationContext());
                        finish();
                    }
                }).send();
    }

    /**
     * Cancels the horizontal offset the pager gives each page, so every page draws at the same
     * spot: on a 400 px wide pager, a page at position 1 is shifted by -400 px. setPrimaryItem
     * then decides which of the stacked pages is visible.
     */
    private static void applyPageSlide(View page, float position) {
        page.setTranslationX(-position * page.getWidth()); // slide
        page.setAlpha(1f); // no fade
    }

    private void onExitClicked(View view) {
        onBackPressed();
    }

    /**
     * The extra keys written here must match the ones onCreate reads; balloonCount is only
     * displayed.
     */
    public static void launch(Activity activity,
                              String genderLookUp,
                              String ageLookUpStart,
                              String ageLookUpEnd,
                              int balloonCount) {
        Intent intent = new Intent(activity, CallMeFindMateActivity.class);
        intent.putExtra("gender_look_up", genderLookUp);
        intent.putExtra("age_look_up_start", ageLookUpStart);
        intent.putExtra("age_look_up_end", ageLookUpEnd);
        intent.putExtra("balloon_count", balloonCount);
        activity.startActivity(intent);
    }

    private class LoadingPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return loadingImages.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setImageResource(loadingImages[position]);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
            // Hides every child except the primary page, because the pages the pager keeps alive
            // next to it are drawn at the same spot by applyPageSlide and would otherwise cover
            // it.
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child != object) {
                    child.setVisibility(View.GONE);
                } else {
                    child.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((ImageView) object);
        }
    }

    /**
     * Runs on the Timer's background thread, so the page change is posted to the UI thread, where
     * views must be touched. From the last frame the index wraps: (5 + 1) % 6 = 0.
     */
    private class AutoScrollTask extends TimerTask {
        @Override
        public void run() {
            currentPage = (currentPage + 1) % loadingImages.length;
            runOnUiThread(() -> viewPager.setCurrentItem(currentPage, true));
        }
    }

    private void registerMateFoundReceiver() {
        CallMePushHandler.registerMateFoundReceiver(LocalBroadcastManager.getInstance(this), mateFoundReceiver);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);

        // Keeps the screen awake for the whole wait, which lasts until a match, an error or the
        // user leaving.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_call_me_find_mate);

        bannerAdContainer = (RelativeLayout) findViewById(R.id.bannerAdContainer);

        TextView loadingTextView = (TextView) findViewById(R.id.loadingTextView);
        loadingTextView.setText(getString(R.string.call_me_loading_title)
                + " " + EmojiLookup.getEmoji(2));

        viewPager = findViewById(R.id.viewPager);
        viewPager.setPageTransformer(false, (page, position) -> {
            applyPageSlide(page, position);
        });

        LoadingPagerAdapter loadingPagerAdapter = new LoadingPagerAdapter();
        viewPager.setAdapter(loadingPagerAdapter);

        // AutoScroll each second
        timer = new Timer();
        // The first tick comes one second after start, then one every second until onDestroy
        // cancels the timer.
        timer.scheduleAtFixedRate(new AutoScrollTask(), 1000, 1000);

        int balloonCount = getIntent().getIntExtra("balloon_count", 0);
        genderLookUp = getIntent().getStringExtra("gender_look_up");
        ageLookUpStart = getIntent().getStringExtra("age_look_up_start");
        ageLookUpEnd = getIntent().getStringExtra("age_look_up_end");

        ((ImageView) findViewById(R.id.exitButton)).setOnClickListener(this::onExitClicked);
        ((TextView) findViewById(R.id.balloonCountView)).setText(String.valueOf(balloonCount));

        bannerAdContainer.setVisibility(View.VISIBLE);
        BannerAds.loadBanner(this, bannerAdContainer);

        findMate();
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled so no further page changes are posted to a destroyed activity;
        // the cancel request then runs on every exit path.
        isSearching = false;
        timer.cancel();
        super.onDestroy();
        cancelFindMate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registerMateFoundReceiver in onResume, so a match broadcast sent while the
        // screen is paused is not received.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mateFoundReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMateFoundReceiver();
    }
}
