/*
 * Shows the prayer times for the city stored in shared preferences and highlights the next prayer
 * with a poster and a live countdown. It also opens the salat, qibla, Quran, location search and
 * religion-change screens. Every resume runs updateScreen. With no stored city it shows a prompt
 * to pick one; otherwise it fetches the day's schedule and the notification setting from the
 * server. A successful schedule fetch fills the seven time rows, and updateNextPrayer then picks
 * the first time still ahead, restyles the rows and starts a CountDownTimer whose finish calls
 * updateNextPrayer again. The countdownActive flag and the stored base location together decide
 * when a running timer is kept, cancelled or replaced.
 */
package com.daltetec.sestyc.Activities.Religion.Muslim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.ads.InterstitialAdHelper;
import app.dialogs.ConfirmationSheet;
import app.picker.ReligionChooserSheet;
import app.util.AppPreferences;
import app.util.CustomToast2;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ReligionMuslimActivity extends AppCompatActivity {

    /**
     * The row fields come in seven parallel sets (container, icon, time, name), numbered 1 to 7 in
     * schedule order: imsak, fajr, sunrise, dhuhr, asr, maghrib and isha. This order matches the
     * drawables and JSON keys used below.
     */
    private TextView displayTime1, displayTime2, displayTime3, displayTime4, displayTime5, displayTime6, displayTime7;
    private TextView displayName1, displayName2, displayName3, displayName4, displayName5, displayName6, displayName7;
    private ImageView displayIcon1, displayIcon2, displayIcon3, displayIcon4, displayIcon5, displayIcon6, displayIcon7;
    private LinearLayout menuSalat, menuAlquran, menuQibla;
    private LinearLayout messageLocation;
    private LinearLayout timeContainer1, timeContainer2, timeContainer3, timeContainer4, timeContainer5, timeContainer6, timeContainer7;
    private LinearLayout prayerContainer;
    private ImageView posterImage;
    private RelativeLayout messagePosterContainer;
    private Switch switchNotification;
    private TextView nextPrayText, nextPrayTimeText, selectedCity, nextPrayCountdown;
    private CardView selectLocation;
    private ImageView chooseReligionButton;

    /**
     * Only its dark-mode flag is used, to pick the border and text colour of unselected rows. It
     * is created in bindViews, so bindViews must run before any styling call.
     */
    private UserPrefs displayModeHelper;

    /**
     * The next prayer time as text in HH:mm:ss form. showNextPrayer writes it and startCountdown
     * reads it; it stays null until a schedule fetch succeeds and reaches updateNextPrayer.
     */
    private String nextPrayerClock;
    /**
     * Only openQibla reads this. It is set in onCreate after the first updateScreen, which works
     * because it is only checked on a click.
     */
    private boolean hasGyroscope;
    /**
     * Keeps a second timer from starting. startCountdownIfNeeded starts one only while this is
     * false, then sets it true. It goes back to false when a timer finishes or the stored location
     * changes.
     */
    private boolean countdownActive = false;

    /**
     * The first entry of the server's schedule array. It holds times under the keys imsyak,
     * shubuh, terbit, dzuhur, ashr, magrib and isya, each read as HH:mm since ":00" is appended
     * before parsing with an HH:mm:ss pattern.
     */
    private JSONObject schedule;

    /**
     * The most recently started timer. It is cancelled on a location change, after the last prayer
     * of the day and in onDestroy.
     */
    private CountDownTimer countdownTimer;

    /**
     * Created in onCreate and released and set to null in onDestroy, which is why onBackPressed
     * checks it for null.
     */
    private InterstitialAdHelper adManager;
    
    @Override
    public void onBackPressed() {
        // Super runs first, so the activity is already finishing when the ad appears. Nothing is
        // shown if the ad has not loaded yet.
        super.onBackPressed();

        if (adManager != null && adManager.isLoaded()) {
            adManager.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_religion_muslim);
        // bindViews must come before updateScreen, because updateScreen uses the row views and,
        // through styleMenuItem, displayModeHelper, and both are only assigned in bindViews.
        bindViews();
        // updateScreen also runs from onResume, which follows onCreate, so on a fresh start it
        // runs twice and sends its requests twice.
        updateScreen();
        setupNotificationSwitch();
        hasGyroscope = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_SENSOR_GYROSCOPE
        );
        // Any location that the search screen stores under RELIGION_LOCATION is picked up by
        // updateScreen in onResume when this screen comes back.
        selectLocation.setOnClickListener(this::openLocationSearch);
        // Created after the first updateScreen. It is only used again in onBackPressed and
        // onDestroy.
        adManager = InterstitialAdHelper.create(this);
        menuAlquran.setOnClickListener(this::openAlquran);
        setupChooseReligion();
    }

    private void updateScreen() {
        // An empty string is both the default and the "no city chosen" state. In that case no
        // schedule is fetched, and the salat and qibla menus lead to location search instead.
        if (getReligionLocation(getApplicationContext()).isEmpty()) {
            // Marks the next chosen city as the first one, so the later branch clears this flag
            // instead of cancelling a timer.
            AppPreferences.sharedPreferences(getApplicationContext())
                    .edit().putBoolean("RELIGION_FIRST_TIME", true).apply();

            messagePosterContainer.setVisibility(View.GONE);
            prayerContainer.setVisibility(View.GONE);
            messageLocation.setVisibility(View.VISIBLE);

            messageLocation.setOnClickListener(this::openSearchFromMessage);
            menuSalat.setOnClickListener(this::openSearchFromSalat);
            menuQibla.setOnClickListener(this::openSearchFromQibla);
        } else {
            // Clears the highlight and any rows hidden by a previous schedule before the new one
            // is fetched.
            resetMenuItems();

            // kalau location berubah, reset timer
            if (!getReligionLocationBase(getApplicationContext()).equals(getReligionLocation(getApplicationContext()))) {
                // Lets startCountdownIfNeeded start a fresh timer once the new city's schedule
                // arrives. The base is then set to the current location, so this block runs once
                // per change. Example: base "A" and location "B" runs the block, the base becomes
                // "B", and the next resume skips it.
                countdownActive = false;
                AppPreferences.sharedPreferences(getApplicationContext())
                        .edit().putString("RELIGION_LOCATION_BASE", getReligionLocation(getApplicationContext())).apply();

                // For the first chosen city only the flag is cleared. On later changes the
                // previous city's timer is cancelled.
                if (!isReligionFirstTime(getApplicationContext())) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                } else {
                    AppPreferences.sharedPreferences(getApplicationContext())
                            .edit().putBoolean("RELIGION_FIRST_TIME", false).apply();
                }
            }

            // Both requests are asynchronous. The rows and countdown change only when
            // fetchSchedule's response arrives, and init only syncs the notification switch.
            fetchSchedule();
            init();

            // Visibility switches at once, before any response arrives.
            messagePosterContainer.setVisibility(View.VISIBLE);
            prayerContainer.setVisibility(View.VISIBLE);
            messageLocation.setVisibility(View.GONE);
            selectedCity.setText(getReligionLocation(getApplicationContext()));

            // Salat receives the base location and qibla the current one; after the block above,
            // both hold the same value.
            menuSalat.setOnClickListener(this::openSalat);
            menuQibla.setOnClickListener(this::openQibla);
        }
    }

    private void bindViews() {
        chooseReligionButton = findViewById(R.id.chooseReligionButton);
        posterImage          = findViewById(R.id.poster);
        ImageView              actionBarBack   = findViewById(R.id.actionBarBack);
        menuAlquran          = findViewById(R.id.menuAlquran);
        menuQibla            = findViewById(R.id.menuQibla);
        menuSalat            = findViewById(R.id.menuSalat);
        selectLocation       = findViewById(R.id.selectLocation);
        switchNotification   = findViewById(R.id.switchNotification);
        displayModeHelper    = new UserPrefs(getApplicationContext());
        // actionBarBack is kept local because only its click handler is needed. Tapping it goes
        // through onBackPressed, so it may also show the interstitial.
        actionBarBack.setOnClickListener(this::onBackClick);

        nextPrayText         = findViewById(R.id.nextPray);
        nextPrayTimeText     = findViewById(R.id.nextPrayTime);
        selectedCity         = findViewById(R.id.selectedCity);
        nextPrayCountdown    = findViewById(R.id.nextPrayCountdown);
        messagePosterContainer = findViewById(R.id.messagePosterContainer);
        messageLocation      = findViewById(R.id.messageLocation);
        prayerContainer      = findViewById(R.id.prayerContainer);

        timeContainer1       = findViewById(R.id.timeContainer1);
        timeContainer2       = findViewById(R.id.timeContainer2);
        timeContainer3       = findViewById(R.id.timeContainer3);
        timeContainer4       = findViewById(R.id.timeContainer4);
        timeContainer5       = findViewById(R.id.timeContainer5);
        timeContainer6       = findViewById(R.id.timeContainer6);
        timeContainer7       = findViewById(R.id.timeContainer7);

        displayIcon1         = findViewById(R.id.displayIcon1);
        displayIcon2         = findViewById(R.id.displayIcon2);
        displayIcon3         = findViewById(R.id.displayIcon3);
        displayIcon4         = findViewById(R.id.displayIcon4);
        displayIcon5         = findViewById(R.id.displayIcon5);
        displayIcon6         = findViewById(R.id.displayIcon6);
        displayIcon7         = findViewById(R.id.displayIcon7);

        displayTime1         = findViewById(R.id.displayTime1);
        displayTime2         = findViewById(R.id.displayTime2);
        displayTime3         = findViewById(R.id.displayTime3);
        displayTime4         = findViewById(R.id.displayTime4);
        displayTime5         = findViewById(R.id.displayTime5);
        displayTime6         = findViewById(R.id.displayTime6);
        displayTime7         = findViewById(R.id.displayTime7);

        displayName1         = findViewById(R.id.displayName1);
        displayName2         = findViewById(R.id.displayName2);
        displayName3         = findViewById(R.id.displayName3);
        displayName4         = findViewById(R.id.displayName4);
        displayName5         = findViewById(R.id.displayName5);
        displayName6         = findViewById(R.id.displayName6);
        displayName7         = findViewById(R.id.displayName7);
    }

    private void setupNotificationSwitch() {
        // The listener also fires when init calls setChecked with a value different from the
        // current one, and that value is then sent back to the server.
        switchNotification.setOnCheckedChangeListener(this::onNotificationToggled);
    }

    // ==============================
    //  Save Location Determine Screen
    // ==============================

    public static boolean isReligionFirstTime(Context context) {
        // Defaults to true when the key was never written, so a fresh install counts as the first
        // time.
        return AppPreferences.sharedPreferences(context).getBoolean("RELIGION_FIRST_TIME", true);
    }

    public static String getReligionLocation(Context context) {
        // Returns an empty string when no city has been stored; updateScreen treats that as no
        // location.
        return AppPreferences.sharedPreferences(context).getString("RELIGION_LOCATION", "");
    }

    public static String getReligionLocationBase(Context context) {
        // The location that the current timer state belongs to. It differs from RELIGION_LOCATION
        // right after a new city is stored, until updateScreen copies it over.
        return AppPreferences.sharedPreferences(context).getString("RELIGION_LOCATION_BASE", "");
    }

    private void fetchSchedule() {
        // The city is sent lowercased, while selectedCity shows the stored text as it is.
        String selectedCity = getReligionLocation(getApplicationContext());

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://app.example/apis/android/religion/muslim/sholat_schedule_init.php")
                .addParam("city", selectedCity.toLowerCase())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String json) {
                        JSONObject response;

                        try {
                            response = new JSONObject(json);
                            // schedule is replaced before result is checked, so any response with
                            // a non-empty schedule array overwrites it, whatever its result. A
                            // missing or empty array throws and keeps the old value.
                            schedule = response.getJSONArray("schedule").getJSONObject(0);

                            String result = response.getString("result");

                            // Only a result of "1" refreshes the screen. showSchedule fills the
                            // seven times, then updateNextPrayer picks the highlighted row and the
                            // countdown.
                            if (result.equals("1")) {
                                showSchedule();
                                updateNextPrayer();
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged, and the screen keeps its previous
                            // times.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // A network failure shows a warning and leaves the rows as they were.
                        CustomToast2.showConnectionWarning(getApplicationContext());
                    }
                }).send();

    }

    /**
     * This and the next two handlers are only attached while no location is stored. Once one
     * exists, updateScreen switches menuSalat and menuQibla to openSalat and openQibla.
     */
    private void openSearchFromMessage(View onMessageLocation) {
        startActivity(
                new Intent(getApplicationContext(),
                MuslimSearchLocationActivity.class)
        );
    }

    private void openSearchFromSalat(View onMenuSalat) {
        startActivity(
                new Intent(getApplicationContext(),
                        MuslimSearchLocationActivity.class)
        );
    }

    private void openSearchFromQibla(View onMenuQibla) {
        startActivity(
                new Intent(getApplicationContext(),
                        MuslimSearchLocationActivity.class)
        );
    }

    private void openSalat(View onMenuSalat) {
        startActivity(
                new Intent(getApplicationContext(),
                MuslimSalatActivity.class)
                .putExtra("city", getReligionLocationBase(getApplicationContext()))
        );
    }

    private void openQibla(View onMenuQibla) {
        // The qibla screen opens only when the device reports a gyroscope, as checked once in
        // onCreate; otherwise a toast appears and nothing opens.
        if (hasGyroscope) {
            startActivity(
                    new Intent(getApplicationContext(),
                            MuslimQiblaActivity.class)
                            .putExtra("city", getReligionLocation(getApplicationContext()))
            );
        } else {
            CustomToast2.showToast(
                    getApplicationContext(),
                    getString(R.string.gyro_not_available_message)
            );
        }
    }

    private void onBackClick(View onActionBarBack) {
        onBackPressed();
    }

    private void setupChooseReligion() {
        chooseReligionButton.setOnClickListener(this::showReligionPicker);
    }

    /**
     * Package-private so that ReligionChangeListener can read it. It is set from the radio group
     * each time a religion is picked.
     */
    int selectedReligionId;

    private void showReligionPicker(View v) {
        // The sheet opens with the Muslim option marked as current.
        ReligionChooserSheet.create(getApplicationContext())
                .setSelectedReligion(getString(R.string.religion_muslim))
                .setListener(this::onReligionPicked)
                .showIn(getSupportFragmentManager());
    }

    private void onReligionPicked(RadioGroup group, int checkedId) {
        // This stores the group's checked button id, while the callback's checkedId goes to the
        // listener. The listener compares the two before saving.
        selectedReligionId = group.getCheckedRadioButtonId();

        // Confirming goes through ReligionChangeListener, whose onConfirmed calls back into
        // saveReligion with the chosen value and screen.
        ConfirmationSheet.create(getApplicationContext(),
                getString(R.string.religion_change_message))
                .setTitle(Boolean.TRUE, getString(R.string.religion_change_title))
                .setPositiveText(getString(R.string.religion_confirmation_positive))
                .setCancelText(getString(R.string.religion_confirmation_negative))
                .setCancelTextColor(
                        ContextCompat.getColor(
                                getApplicationContext(),
                                R.color.primary_blue
                        )
                )
                .setCancelBackground(
                        ContextCompat.getDrawable(
                                getApplicationContext(),
                                R.drawable.background_transparent_border_blue_radius_50dp
                        )
                )
                .setListener(new ReligionChangeListener(this, checkedId))
                .show(getSupportFragmentManager());
    }

    /**
     * Sends the new religion value. Only a result of "1" opens destination and finishes this
     * activity. On any other result, a parse error or a network error the screen stays, and the
     * network error is ignored without a message.
     */
    final void saveReligion(String newValue, Intent destination) {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://app.example/apis/android/religion/set_religion.php")
                .addParam("religion", newValue)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String json) {
                        try {
                            JSONObject obj = new JSONObject(json);
                            if (obj.getString("result").equals("1")) {
                                startActivity(destination);
                                // finish takes this screen off the back stack, so going back from
                                // the new religion screen does not return here.
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Context context, VolleyError e) { }
                }).send();
    }

    private void onNotificationToggled(CompoundButton compoundButton, boolean b) {
        updateNotification(b);
    }

    private void openLocationSearch(View onSelectLocation) {
        startActivity(
                new Intent(getApplicationContext(),
                MuslimSearchLocationActivity.class)
        );
    }

    private void openAlquran(View onMenuAlquran) {
        startActivity(
                new Intent(getApplicationContext(),
                MuslimAlquranActivity.class)
        );
    }

    // ==============================
    //  Show Menu
    // ==============================

    private void resetMenuItems() {
        styleMenuItem(timeContainer1, displayTime1, displayName1, displayIcon1, ContextCompat.getDrawable(getApplicationContext(), R.drawable.imsak_unselected));
        styleMenuItem(timeContainer2, displayTime2, displayName2, displayIcon2, ContextCompat.getDrawable(getApplicationContext(), R.drawable.fajr_unselected));
        styleMenuItem(timeContainer3, displayTime3, displayName3, displayIcon3, ContextCompat.getDrawable(getApplicationContext(), R.drawable.sunrise_unselected));
        styleMenuItem(timeContainer4, displayTime4, displayName4, displayIcon4, ContextCompat.getDrawable(getApplicationContext(), R.drawable.dhuhr_unselected));
        styleMenuItem(timeContainer5, displayTime5, displayName5, displayIcon5, ContextCompat.getDrawable(getApplicationContext(), R.drawable.asr_unselected));
        styleMenuItem(timeContainer6, displayTime6, displayName6, displayIcon6, ContextCompat.getDrawable(getApplicationContext(), R.drawable.maghrib_unselected));
        styleMenuItem(timeContainer7, displayTime7, displayName7, displayIcon7, ContextCompat.getDrawable(getApplicationContext(),R.drawable.isya_unselected));
    }

    /**
     * Runs a timer from now until nextPrayerClock and shows the time left in nextPrayCountdown.
     * Its onFinish moves on to the following prayer.
     */
    private void startCountdown() {
        // Both times are parsed with a clock-only pattern, so they fall on the same reference day
        // and their difference is just the gap within the day. Example: a next prayer at 18:05:00
        // with now at 17:30:15 gives 2,085,000 ms.
        DateFormat timeParser = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String currentTimeString = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());

        try {
            // nextPrayerClock already holds HH:mm:ss, so the appended ":00" is trailing text that
            // DateFormat.parse(String) leaves unread.
            Date futureDate = timeParser.parse(nextPrayerClock + ":00");
            Date currentDate = timeParser.parse(currentTimeString);

            assert futureDate != null;
            long differenceInMillis = futureDate.getTime() - currentDate.getTime();

            // The only caller is startCountdownIfNeeded, which has just set this flag, so on that
            // path the check holds.
            if (countdownActive) {
                nextPrayCountdown.setVisibility(View.VISIBLE);
                countdownTimer = new CountDownTimer(differenceInMillis, 1000) {
                    @SuppressLint("DefaultLocale")
                    public void onTick(long millisUntilFinished) {
                        // Splits the remaining milliseconds into clock parts. With 2,085,000 ms it
                        // gives 2085 s, that is 00 hours, 34 minutes and 45 seconds. Hours wrap at
                        // 24, though a gap within one day stays below that.
                        int seconds = (int) (millisUntilFinished / 1000) % 60;
                        int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                        int hours   = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);

                        String formattedTime = String.format(
                                getString(R.string.less_than) + " %02d " + getString(R.string.hour) + " %02d " + getString(R.string.minute) + " %02d " + getString(R.string.second), hours, minutes, seconds
                        );

                        nextPrayCountdown.setText(formattedTime);
                    }

                    public void onFinish() {
                        // Clearing the flag before updateNextPrayer lets it start the timer for
                        // the following prayer. That call reuses the schedule already fetched
                        // rather than requesting it again.
                        countdownActive = false;

                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                        }

                        updateNextPrayer();
                    }
                }.start();
            }
        } catch (ParseException e) {
            // A time that does not parse is logged and no timer starts.
            e.printStackTrace();
        }
    }

    /**
     * Sends the notification setting to the server. This is the only network call whose success
     * body is ignored.
     */
    private void updateNotification(boolean b) {
        // Encodes the state as "1" or "0", the same form that init reads back from
        // notification_active.
        String notificationActive = b ? "1" : "0";

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://app.example/apis/android/religion/set_notification.php")
                .addParam("notification_active", notificationActive)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String json) {

                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // A failure shows a warning but leaves the switch in the state the user
                        // set.
                        CustomToast2.showConnectionWarning(getApplicationContext());
                    }
                }).send();
    }

    /**
     * Copies the raw schedule strings into rows 1 to 7.
     */
    private void showSchedule() {
        try {
            // A missing key stops at that row, and later rows keep their old text.
            displayTime1.setText(schedule.getString("imsyak"));
            displayTime2.setText(schedule.getString("shubuh"));
            displayTime3.setText(schedule.getString("terbit"));
            displayTime4.setText(schedule.getString("dzuhur"));
            displayTime5.setText(schedule.getString("ashr"));
            displayTime6.setText(schedule.getString("magrib"));
            displayTime7.setText(schedule.getString("isya"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the title, time label and poster for the next prayer and remembers its time for
     * startCountdown.
     */
    private void showNextPrayer(String prayTitle, String prayTime, String prayPoster) {
        // Only HH:mm is parsed, so the seconds of an HH:mm:ss input are ignored and the label
        // shows, for example, "04:30" for "04:30:00".
        DateFormat timeParser = new SimpleDateFormat("HH:mm", Locale.getDefault());

        try {
            Date time = timeParser.parse(prayTime);
            nextPrayText.setText(prayTitle);

            assert time != null;
            nextPrayTimeText.setText(timeParser.format(time));
            // Stored as given, still with seconds, for startCountdown.
            nextPrayerClock = prayTime;

            ImageLoader.with(getApplicationContext())
                    .setUrl(prayPoster)
                    .into(posterImage);

        } catch (ParseException e) {
            // Unlike the other parse paths, a failure here is rethrown unchecked instead of
            // logged.
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets colours and the icon, and shows the row again if an earlier unhighlight hid it.
     */
    private void styleMenuItem(LinearLayout layout, TextView time, TextView name, ImageView icon, Drawable iconDrawable) {
        // Dark mode picks the hard gray border with white text; light mode picks the soft gray
        // border with black text.
        if (displayModeHelper.isDarkMode()) {
            layout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_transparent_border_hard_gray_radius_15dp));
            time.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_white));
            name.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_white));
        } else {
            layout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_transparent_border_soft_gray_radius_15dp));
            time.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
            name.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
        }

        icon.setImageDrawable(iconDrawable);
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses the next prayer from schedule and the device clock. It highlights that row, hides
     * the rows before it, styles the rows after it as unselected, sets the title, time and poster,
     * and starts the countdown when none is running.
     */
    private void updateNextPrayer() {
        // The current time is formatted and parsed again with the same clock-only pattern, so it
        // is compared on the same reference day as the schedule times.
        DateFormat timeParser = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String currentTimeString = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());

        try {
            // Each schedule entry is HH:mm, and ":00" completes the HH:mm:ss pattern.
            Date imsyakDate  = timeParser.parse(schedule.getString("imsyak") + ":00");
            Date shubuhDate  = timeParser.parse(schedule.getString("shubuh") + ":00");
            Date terbitDate  = timeParser.parse(schedule.getString("terbit") + ":00");
            Date dzuhurDate  = timeParser.parse(schedule.getString("dzuhur") + ":00");
            Date ashrDate    = timeParser.parse(schedule.getString("ashr")   + ":00");
            Date magrribDate = timeParser.parse(schedule.getString("magrib") + ":00");
            Date isyaDate    = timeParser.parse(schedule.getString("isya")   + ":00");
            Date currentDate = timeParser.parse(currentTimeString);

            assert currentDate != null;

            // Branches are tested in schedule order, so the first time still ahead of now becomes
            // the next prayer. Example: with dzuhur 11:50, ashr 15:10, maghrib 17:55 and now
            // 15:20, the maghrib branch runs. Rows 1 to 5 are hidden, row 6 is highlighted and row
            // 7 is styled as unselected.
            if (currentDate.before(imsyakDate)) {
                // Before imsak nothing has passed yet, so no row is hidden: imsak is highlighted
                // and rows 2 to 7 are styled as upcoming.
                highlightMenuItem(timeContainer1, displayTime1, displayName1, displayIcon1, ContextCompat.getDrawable(getApplicationContext(), R.drawable.imsak_selected));
                showNextPrayer(
                        getString(R.string.religion_muslim_imsak),
                        timeParser.format(imsyakDate),
                        "https://cdn.example/static-app-content/religion/muslim/muslim_poster_1.png"
                );

                styleMenuItem(timeContainer2, displayTime2, displayName2, displayIcon2, ContextCompat.getDrawable(getApplicationContext(), R.drawable.fajr_unselected));
                styleMenuItem(timeContainer3, displayTime3, displayName3, displayIcon3, ContextCompat.getDrawable(getApplicationContext(), R.drawable.sunrise_unselected));
                styleMenuItem(timeContainer4, displayTime4, displayName4, displayIcon4, ContextCompat.getDrawable(getApplicationContext(), R.drawable.dhuhr_unselected));
                styleMenuItem(timeContainer5, displayTime5, displayName5, displayIcon5, ContextCompat.getDrawable(getApplicationContext(), R.drawable.asr_unselected));
                styleMenuItem(timeContainer6, displayTime6, displayName6, displayIcon6, ContextCompat.getDrawable(getApplicationContext(), R.drawable.maghrib_unselected));
                styleMenuItem(timeContainer7, displayTime7, displayName7, displayIcon7, ContextCompat.getDrawable(getApplicationContext(), R.drawable.isya_unselected));

                // In every branch showNextPrayer runs before this call, because startCountdown
                // reads the nextPrayerClock that it sets.
                startCountdownIfNeeded();
            } else if (currentDate.before(shubuhDate) || (currentDate.equals(imsyakDate) && currentDate.after(imsyakDate))) {
                // Past rows are hidden rather than greyed out, so the list gets shorter as the day
                // goes on.
                unhighlightMenuItem(timeContainer1);
                highlightMenuItem(timeContainer2, displayTime2, displayName2, displayIcon2, ContextCompat.getDrawable(getApplicationContext(), R.drawable.fajr_selected));

                styleMenuItem(timeContainer3, displayTime3, displayName3, displayIcon3, ContextCompat.getDrawable(getApplicationContext(), R.drawable.sunrise_unselected));
                styleMenuItem(timeContainer4, displayTime4, displayName4, displayIcon4, ContextCompat.getDrawable(getApplicationContext(), R.drawable.dhuhr_unselected));
                styleMenuItem(timeContainer5, displayTime5, displayName5, displayIcon5, ContextCompat.getDrawable(getApplicationContext(), R.drawable.asr_unselected));
                styleMenuItem(timeContainer6, displayTime6, displayName6, displayIcon6, ContextCompat.getDrawable(getApplicationContext(), R.drawable.maghrib_unselected));
                styleMenuItem(timeContainer7, displayTime7, displayName7, displayIcon7, ContextCompat.getDrawable(getApplicationContext(), R.drawable.isya_unselected));
                showNextPrayer(
                        getString(R.string.religion_muslim_fajr),
                        timeParser.format(shubuhDate),
                        "https://cdn.example/static-app-content/religion/muslim/muslim_poster_2.png"
                );

                startCountdownIfNeeded();
            } else if (currentDate.before(terbitDate) || (currentDate.equals(shubuhDate) && currentDate.after(shubuhDate))) {
                unhighlightMenuItem(timeContainer1);
                unhighlightMenuItem(timeContainer2);
                highlightMenuItem(timeContainer3, displayTime3, displayName3, displayIcon3, ContextCompat.getDrawable(getApplicationContext(), R.drawable.sunrise_selected));

                styleMenuItem(timeContainer4, displayTime4, displayName4, displayIcon4, ContextCompat.getDrawable(getApplicationContext(), R.drawable.dhuhr_unselected));
                styleMenuItem(timeContainer5, displayTime5, displayName5, displayIcon5, ContextCompat.getDrawable(getApplicationContext(), R.drawable.asr_unselected));
                styleMenuItem(timeContainer6, displayTime6, displayName6, displayIcon6, ContextCompat.getDrawable(getApplicationContext(), R.drawable.maghrib_unselected));
                styleMenuItem(timeContainer7, displayTime7, displayName7, displayIcon7, ContextCompat.getDrawable(getApplicationContext(), R.drawable.isya_unselected));
                showNextPrayer(
                        getString(R.string.religion_muslim_sunrise),
                        timeParser.format(terbitDate),
                        "https://cdn.example/static-app-content/religion/muslim/muslim_poster_3.png"
                );

                startCountdownIfNeeded();
            } else if (currentDate.before(dzuhurDate) || (currentDate.equals(terbitDate) && currentDate.after(terbitDate))) {
                unhighlightMenuItem(timeContainer1);
                unhighlightMenuItem(timeContainer2);
                unhighlightMenuItem(timeContainer3);
                highlightMenuItem(timeContainer4, displayTime4, displayName4, displayIcon4, ContextCompat.getDrawable(getApplicationContext(), R.drawable.dhuhr_selected));

                styleMenuItem(timeContainer5, displayTime5, displayName5, displayIcon5, ContextCompat.getDrawable(getApplicationContext(), R.drawable.asr_unselected));
                styleMenuItem(timeContainer6, displayTime6, displayName6, displayIcon6, ContextCompat.getDrawable(getApplicationContext(), R.drawable.maghrib_unselected));
                styleMenuItem(timeContainer7, displayTime7, displayName7, displayIcon7, ContextCompat.getDrawable(getApplicationContext(), R.drawable.isya_unselected));
                showNextPrayer(
                        getString(R.string.religion_muslim_duhr),
                        timeParser.format(dzuhurDate),
                        "https://cdn.example/static-app-content/religion/muslim/muslim_poster_4.png"
                );

                startCountdownIfNeeded();
            } else if (currentDate.before(ashrDate) || (currentDate.equals(dzuhurDate) && currentDate.after(dzuhurDate))) {
                unhighlightMenuItem(timeContainer1);
                unhighlightMenuItem(timeContainer2);
                unhighlightMenuItem(timeContainer3);
                unhighlightMenuItem(timeContainer4);
                highlightMenuItem(timeContainer5, displayTime5, displayName5, displayIcon5, ContextCompat.getDrawable(getApplicationContext(), R.drawable.asr_selected));

                styleMenuItem(timeContainer6, displayTime6, displayName6, displayIcon6, ContextCompat.getDrawable(getApplicationContext(), R.drawable.maghrib_unselected));
                styleMenuItem(timeContainer7, displayTime7, displayName7, displayIcon7, ContextCompat.getDrawable(getApplicationContext(), R.drawable.isya_unselected));
                showNextPrayer(
                        getString(R.string.religion_muslim_asr),
                        timeParser.format(ashrDate),
                        "https://cdn.example/static-app-content/religion/muslim/muslim_poster_5.png"
                );

                startCountdownIfNeeded();
            } else if (currentDate.before(magrribDate) || (currentDate.equals(ashrDate) && currentDate.after(ashrDate))) {
                unhighlightMenuItem(timeContainer1);
                unhighlightMenuItem(timeContainer2);
                unhighlightMenuItem(timeContainer3);
                unhighlightMenuItem(timeContainer4);
                unhighlightMenuItem(timeContainer5);
                highlightMenuItem(timeContainer6, displayTime6, displayName6, displayIcon6, ContextCompat.getDrawable(getApplicationContext(), R.drawable.maghrib_selected));

                styleMenuItem(timeContainer7, displayTime7, displayName7, displayIcon7, ContextCompat.getDrawable(getApplicationContext(), R.drawable.isya_unselected));
                showNextPrayer(
                        getString(R.string.religion_muslim_magrib),
                        timeParser.format(magrribDate),
                        "https://cdn.example/static-app-content/religion/muslim/muslim_poster_6.png"
                );

                startCountdownIfNeeded();
            } else if (currentDate.before(isyaDate) || (currentDate.equals(magrribDate) && currentDate.after(magrribDate))) {
                unhighlightMenuItem(timeContainer1);
                unhighlightMenuItem(timeContainer2);
                unhighlightMenuItem(timeContainer3);
                unhighlightMenuItem(timeContainer4);
                unhighlightMenuItem(timeContainer5);
                unhighlightMenuItem(timeContainer6);
                // Isha is the last row, so no later rows need restyling in this branch.
                highlightMenuItem(timeContainer7, displayTime7, displayName7, displayIcon7, ContextCompat.getDrawable(getApplicationContext(), R.drawable.isya_selected));
                showNextPrayer(
                        getString(R.string.religion_muslim_isha),
                        timeParser.format(isyaDate),
                        "https://cdn.example/static-app-content/religion/muslim/muslim_poster_7.png"
                );

                startCountdownIfNeeded();
            } else {
                // After isha every time has passed. The rows are reset and then all seven hidden,
                // imsak is shown as the next prayer, and no timer is started.
                resetMenuItems();
                unhighlightMenuItem(timeContainer1);
                unhighlightMenuItem(timeContainer2);
                unhighlightMenuItem(timeContainer3);
                unhighlightMenuItem(timeContainer4);
                unhighlightMenuItem(timeContainer5);
                unhighlightMenuItem(timeContainer6);
                unhighlightMenuItem(timeContainer7);
                showNextPrayer(
                        getString(R.string.religion_muslim_imsak),
                        timeParser.format(imsyakDate),
                        "https://cdn.example/static-app-content/religion/muslim/muslim_poster_1.png"
                );

                // The running timer is stopped and its label hidden.
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    nextPrayCountdown.setVisibility(View.GONE);
                }
            }
        } catch (ParseException | JSONException e) {
            // A missing key or a bad time leaves the rows and the countdown as they were.
            e.printStackTrace();
        }
    }

    private void highlightMenuItem(LinearLayout layout, TextView time, TextView name, ImageView icon, Drawable iconDrawable) {
        // The highlight uses the blue background with white text in both light and dark mode.
        layout.setVisibility(View.VISIBLE);
        layout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_blue_radius_15dp));
        time.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_white));
        name.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_white));
        icon.setImageDrawable(iconDrawable);
    }

    private void unhighlightMenuItem(LinearLayout layout) {
        if (displayModeHelper.isDarkMode()) {
            layout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_transparent_border_hard_gray_radius_15dp));
        } else {
            layout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_transparent_border_soft_gray_radius_15dp));
        }

        // Hidden rows come back only through styleMenuItem or highlightMenuItem.
        layout.setVisibility(View.GONE);
    }

    private void startCountdownIfNeeded() {
        // While a timer runs, later calls to updateNextPrayer change the rows and labels but keep
        // the same countdown.
        if (!countdownActive) {
            countdownActive = true;
            startCountdown();
        }
    }

    private void init() {
        // Sends the device's time zone id. On a result of "1" the notification switch is set from
        // notification_active.
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://app.example/apis/android/religion/muslim/init.php")
                .addParam("time_zone", TimeZone.getDefault().getID())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String json) {
                        try {
                            JSONObject response = new JSONObject(json);
                            String result = response.getString("result");

                            if (result.equals("1")) {
                                boolean checked = response.getString(
                                        "notification_active").equals("1"
                                );
                                switchNotification.setChecked(checked);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // A failed request leaves the screen through onBackPressed, which may also
                        // show the interstitial.
                        onBackPressed();
                    }
                })
                .send();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so that its ticks and onFinish no longer update the views of a destroyed
        // activity.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (adManager != null) {
            adManager.release();
            adManager = null;
        }
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume. Each return to this screen reads the stored location again
        // and refetches the schedule and notification state.
        updateScreen();
        super.onResume();
    }
}
