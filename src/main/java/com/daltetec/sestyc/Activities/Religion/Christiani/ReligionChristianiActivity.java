package com.daltetec.sestyc.Activities.Religion.Christiani;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.ads.InterstitialAdHelper;
import app.dialogs.ConfirmationSheet;
import app.picker.LocationChooserSheet;
import app.picker.ReligionChooserSheet;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.daltetec.sestyc.Activities.Religion.Catholic.ReligionCatholicActivity;
import com.daltetec.sestyc.Activities.Religion.Muslim.ReligionMuslimActivity;
import com.daltetec.sestyc.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ReligionChristianiActivity extends AppCompatActivity
{
    private InterstitialAdHelper adHelper;

    private ImageView actionBarBackButton;
    private ImageView chooseReligionButton;

    private ImageView notificationButton;
    private CardView messageContainer;

    private LinearLayout bibleMenu;
    private LinearLayout prayMenu;
    private RelativeLayout morningButtonContainer;
    private RelativeLayout nightButtonContainer;
    private boolean notificationActive = false;

    private TextView displayDate;
    private TextView displayTime;
    private TextView displayPray;
    private TextView displayContent;
    private TextView displayVerse;

    /**
     * Holds the radio button id from the most recent selection in the chooser. It stays 0 until
     * the first selection.
     */
    int selectedReligionId;

    // ========================================= Activity Action ==================================================
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_religion_christiani);

        chooseReligionButton = findViewById(R.id.chooseReligionButton);
        actionBarBackButton = findViewById(R.id.actionBarBack);
        actionBarBackButton.setOnClickListener(this::onActionBarBackClick);

        adHelper = InterstitialAdHelper.create(this);

        notificationButton = findViewById(R.id.notificationButton);
        messageContainer = findViewById(R.id.messageContainer);

        bibleMenu = findViewById(R.id.menuBible);
        prayMenu = findViewById(R.id.menuPray);
        morningButtonContainer = findViewById(R.id.morningButtonContainer);
        nightButtonContainer = findViewById(R.id.nightButtonContainer);

        displayDate = findViewById(R.id.displayDate);
        displayTime = findViewById(R.id.displayTime);
        displayPray = findViewById(R.id.displayPray);
        displayContent = findViewById(R.id.displayContent);
        displayVerse = findViewById(R.id.displayVerse);

        // Get and set the date to the display
        Date todayDate = new Date();
        // Day and month names follow the device locale, and the date is set once here, so it is
        // not refreshed while the screen stays open.
        SimpleDateFormat formattedDate = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.getDefault());
        String currentDate = formattedDate.format(todayDate);
        displayDate.setText(currentDate);

        // Runs before the listeners are bound, but its response arrives asynchronously, so taps
        // can happen before the notification state is restored from the server.
        init();

        bindChooseReligionButton();
        bindMenuClickListeners();
    }

    @Override
    public void onBackPressed()
    {
        // super first closes the activity, and the ad is then shown over the screen beneath it. It
        // is only shown if already loaded, with no waiting.
        super.onBackPressed();

        // Show ads after back pressed
        if(adHelper != null && adHelper.isLoaded()) adHelper.show();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(adHelper != null)
        {
            // Nulling the helper makes any later onBackPressed skip the ad instead of using a
            // released helper.
            adHelper.release();
            adHelper = null;
        }
    }

    // ================================================ Button Action ==============================================
    /**
     * Attaches a click listener to the religion-choice button, showing the
     * {@link ReligionChooserSheet} when pressed.
     */
    private void bindChooseReligionButton()
    {
        chooseReligionButton.setOnClickListener(this::showReligionPicker);
    }

    /**
     * Builds and shows the {@link ReligionChooserSheet} with the current religion preselected.
     *
     * @param v The clicked view (unused)
     */
    private void showReligionPicker(View v)
    {
        // Preselects the current religion by its display string, so the chooser opens on this
        // screen's option.
        ReligionChooserSheet.create(getApplicationContext())
                        .setSelectedReligion(getString(R.string.religion_christiani))
                        .setListener(new ReligionChoiceListener())
                        .showIn(getSupportFragmentManager());
    }

    /**
     * Back-arrow action bar button.
     *
     * @param view The clicked view (unused)
     */
    private void onActionBarBackClick(View view)
    {
        onBackPressed();
    }

    /**
     * Toggles the prayer-time notification, switches the card/icon state and persists the
     * new value server-side.
     *
     * @param view The clicked view (unused)
     */
    private void toggleNotification(View view)
    {
        // The transition must start before the visibility change below, or the container would
        // jump instead of animating.
        TransitionManager.beginDelayedTransition(messageContainer, new AutoTransition());
        // The message card is shown while notifications are off and hidden while they are on. The
        // local state flips before the server's answer and flips back if the save fails.
        if(notificationActive)
        {
            notificationActive = false;
            Glide.with(getApplicationContext()).load(R.drawable.ui_notification_off_religion).into(notificationButton);
            messageContainer.setVisibility(View.VISIBLE);
        }
        else {
            notificationActive = true;
            Glide.with(getApplicationContext()).load(R.drawable.ui_notification_religion).into(notificationButton);
            messageContainer.setVisibility(View.GONE);
        }
        updateNotificationSetting(notificationActive, true);
    }

    /**
     * Opens the Bible screen.
     *
     * @param v The clicked view (unused)
     */
    private void openBibleMenu(View v)
    {
        Intent intent = new Intent(getApplicationContext(), ChristianiBibleActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the prayer collection screen.
     *
     * @param v The clicked view (unused)
     */
    private void openPrayerMenu(View v)
    {
        Intent intent = new Intent(getApplicationContext(), ChristianiPrayerCollectionActivity.class);
        startActivity(intent);
    }

    /**
     * Opens {@link ChristianiTimeShadyActivity} with the morning title.
     *
     * @param view The clicked view (unused)
     */
    private void openMorningTimeShady(View view)
    {
        // The "title" extra is the only data passed, and the target screen is the same for morning
        // and night.
        Intent intent = new Intent(getApplicationContext(), ChristianiTimeShadyActivity.class)
                .putExtra("title", getString(R.string.religion_time_shady_morning_title));
        startActivity(intent);
    }

    /**
     * Opens {@link ChristianiTimeShadyActivity} with the night title.
     *
     * @param view The clicked view (unused)
     */
    private void openNightTimeShady(View view)
    {
        Intent intent = new Intent(getApplicationContext(), ChristianiTimeShadyActivity
                .class).putExtra("title", getString(R.string.religion_time_shady_night_title));
        startActivity(intent);
    }

    /**
     * Persists the prayer-time notification toggle. Reference: {@code @set_notification.php}.
     *
     * @param value {@code true} to enable the notification, {@code false} to disable it.
     * @param undoOnFailure {@code true} when the toggle already shows {@code value} ahead of the save.
     */
    private void updateNotificationSetting(boolean value, boolean undoOnFailure)
    {
        // The server expects "1" or "0" rather than a JSON boolean.
        String notificationValue = value ? "1" : "0";
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://service.example/app/apis/android/religion/set_notification.php")
                .addParam("notification_active", notificationValue)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            String result = responseJson.getString("result");
                            // After a tap, a failure result, a parse error or a network error puts
                            // the toggle back to its previous state, matching the value the server holds.
                            if (result.equals("1")) {
                                // Successfully sent new value to the server
                            }
                            else {
                                // Failed to send new value to the server
                                if (undoOnFailure) restoreNotificationState(value);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (undoOnFailure) restoreNotificationState(value);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        if (undoOnFailure) restoreNotificationState(value);
                    }
                }).send();
    }

    /**
     * Puts the toggle back to the state before {@code value} was requested, if it still shows it.
     */
    private void restoreNotificationState(boolean value)
    {
        if(notificationActive != value) return;
        notificationActive = !value;
        Glide.with(getApplicationContext()).load(notificationActive ? R.drawable.ui_notification_religion : R.drawable.ui_notification_off_religion).into(notificationButton);
        messageContainer.setVisibility(notificationActive ? View.GONE : View.VISIBLE);
    }

    // =========================================================== Menu Click Listener ==============================
    /**
     * Attaches a click listener to every menu element (notification button, bible
     * and prayer menus and the two shady-time shortcuts) by delegating to the
     * matching handlers.
     */
    private void bindMenuClickListeners()
    {
        notificationButton.setOnClickListener(this::toggleNotification);
        bibleMenu.setOnClickListener(this::openBibleMenu);
        prayMenu.setOnClickListener(this::openPrayerMenu);
        morningButtonContainer.setOnClickListener(this::openMorningTimeShady);
        nightButtonContainer.setOnClickListener(this::openNightTimeShady);
    }

    // ================================================= Get Data Section ==========================================
    /**
     * Saves the religion choice server-side and navigates to the target screen.
     *
     * @param newReligion The religion value expected by
     *        {@code @religion/set_religion.php}. On success, starts {@code toActivity}
     *        and finishes the current activity.
     */
    final void saveReligionAndOpen(String newReligion, Intent toActivity)
    {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://service.example/app/apis/android/religion/set_religion.php")
                .addParam("religion", newReligion)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            String result = responseJson.getString("result");
                            // Navigation only happens on result "1". On any other result, a parse
                            // error or a network error, the user stays on this screen with no
                            // feedback.
                            if(result.equals("1"))
                            {
                                startActivity(toActivity);
                                // Finishing keeps the previous religion screen off the back stack.
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                    }
                }).send();
    }

    // Shows the upcoming shady prayer time based on the current time
    private void updateShadyTime()
    {
        // Get time right now
        DateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // Both the current time and the fixed marks are parsed from "HH:mm", so all three dates
        // fall on the same epoch day and compare by time of day only.
        SimpleDateFormat nowFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String now = nowFormat.format(new Date());

        try
        {
            Date currentTime = dateFormat.parse(now);
            Date morning = dateFormat.parse("05:00");
            Date night = dateFormat.parse("21:00");
            // At exactly 05:00 or 21:00 neither before() nor after() holds, so both fall to the
            // last branch. For example, 14:30 shows the night title with 21:00, while 05:00, 21:00
            // and 22:10 all show the morning title with 05:00.
            if(Objects.requireNonNull(currentTime).before(morning))
            {
                displayPray.setText(getString(R.string.religion_time_shady_morning_title));
                displayTime.setText("05:00");
            }
            else if(currentTime.after(morning) && currentTime.before(night))
            {
                displayPray.setText(getString(R.string.religion_time_shady_night_title));
                displayTime.setText("21:00");
            }
            else
            {
                displayTime.setText("05:00");
                displayPray.setText(getString(R.string.religion_time_shady_morning_title));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initializes the screen with the user's current notification setting and the daily
     * bible verse.
     * Reference: {@code @religion/protestan/init.php}.
     *
     * <p>The request sends the user's time zone. On success the notification toggle is
     * restored from {@code notification_active} and the daily verse is populated from
     * {@code ayat_daily} ({@code book} = verse reference title,
     * {@code verse} = verse text). On failure the screen closes.</p>
     */
    private void init()
    {
        // Sends the default time zone ID so the server can pick the daily verse for the user's
        // local day.
        String timeZone = java.util.TimeZone.getDefault().getID();
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://service.example/app/apis/android/religion/protestan/init.php")
                .addParam("time_zone", timeZone)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            String result = responseJson.getString("result");
                            if(result.equals("1"))
                            {
                                String notificationActiveValue = responseJson.getString("notification_active");
                                if(notificationActiveValue.equals("1"))
                                {
                                    notificationActive = true;
                                    Glide.with(getApplicationContext()).load(R.drawable.ui_notification_religion).into(notificationButton);
                                    messageContainer.setVisibility(View.GONE);
                                }
                                else {
                                    notificationActive = false;
                                    Glide.with(getApplicationContext()).load(R.drawable.ui_notification_off_religion).into(notificationButton);
                                    messageContainer.setVisibility(View.VISIBLE);
                                }
                                // This sends the value just loaded back to the server, so each
                                // successful load also issues a set_notification request.
                                updateNotificationSetting(notificationActive, false);
                                // The shady time is only filled when the result is "1". On any
                                // other result, displayTime and displayPray keep their layout
                                // defaults.
                                updateShadyTime();

                                // A missing "ayat_daily" throws JSONException here, after the
                                // notification state and the shady time are already applied, so
                                // only the verse stays empty.
                                displayContent.setText(responseJson.getJSONObject("ayat_daily").getString("verse"));
                                displayVerse.setText(responseJson.getJSONObject("ayat_daily").getString("book"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // Unable to retrieve data from the server
                        onBackPressed();
                    }
                }).send();
    }

    // ======= Listeners for the religion option in the ReligionChooserSheet =============
    private class ReligionChangeConfirmListener implements ConfirmationSheet.ConfirmationListener
    {
        /**
         * The checkedId received when this confirmation sheet was built.
         */
        final int selectedId;

        ReligionChangeConfirmListener(int selectedId)
        {
            this.selectedId = selectedId;
        }

        @Override
        public void onConfirmed()
        {
            // Switches on the outer field, which holds the latest selection, and compares it with
            // the id captured when this sheet was created.
            switch (selectedReligionId)
            {
                case R.id.religion1: // Muslim
                {
                    if(selectedId != selectedReligionId) // If religion is NOT selected
                    {
                        // check location requirement for Muslim data
                        if(ReligionMuslimActivity.getReligionLocation(getApplicationContext()).isEmpty())
                        {
                            LocationChooserSheet.create(getApplicationContext())
                                    .setListener(new MuslimDataLoadListener())
                                    .showIn(getSupportFragmentManager());
                        }
                        else {
                            // Create new religion and open religion activity
                            saveReligionAndOpen("muslim", new Intent(getApplicationContext(), ReligionMuslimActivity.class));
                        }
                    }
                    break;
                }
                case R.id.religion2: // Christiani
                {// currently in this activity
                    if(selectedId != selectedReligionId) // If religion is NOT selected
                    {
                        // Create new religion and open religion activity
                        saveReligionAndOpen("protestan", new Intent(getApplicationContext(), ReligionChristianiActivity.class));
                    }
                    break;
                }
                case R.id.religion3: // Catholic
                {
                    if(selectedId != selectedReligionId) // If religion is NOT selected
                    {
                        // Create new religion and open religion activity
                        saveReligionAndOpen("catholic", new Intent(getApplicationContext(), ReligionCatholicActivity.class));
                    }
                    break;
                }
            }
        }

        @Override
        public void onCanceled()
        {

        }

        // ======= LocationListener used when the user wants to select the Muslim religion ======================
        // The Muslim religion screen needs a saved location, so one is chosen first
        // =========================================================================================================
        class MuslimDataLoadListener implements LocationChooserSheet.LocationListener
        {
            @Override
            public void onLocationSaved()
            {
                // Create new religion and open religion activity
                saveReligionAndOpen("muslim", new Intent(getApplicationContext(), ReligionMuslimActivity.class));
            }

            @Override
            public void onLocationDismissed()
            {

            }
        }
    }

    private class ReligionChoiceListener implements ReligionChooserSheet.ReligionSelectListener
    {
        @Override
        public void onReligionSelected(RadioGroup group, int checkedId)
        {
            // Overwritten on every selection, while the confirm listener below keeps its own copy
            // of checkedId from this same call.
            selectedReligionId = group.getCheckedRadioButtonId();
            ConfirmationSheet.create(getApplicationContext(), getString(R.string.religion_change_message))
                    .setTitle(Boolean.TRUE, getString(R.string.religion_change_title))
                    .setPositiveText(getString(R.string.religion_confirmation_positive))
                    .setCancelText(getString(R.string.religion_confirmation_negative))
                    .setCancelTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_blue))
                    .setCancelBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_transparent_border_blue_radius_50dp))
                    .setListener(new ReligionChangeConfirmListener(checkedId))
                    .show(getSupportFragmentManager());
        }
    }
}
