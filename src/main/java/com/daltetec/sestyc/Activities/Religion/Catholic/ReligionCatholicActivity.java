/*
 * Home screen of the Catholic section. onCreate binds views, fills in the date and prayer labels,
 * and starts two requests. The init request loads the notification state, next prayer and daily
 * verse. The prayer request wires the five shortcut buttons. The notification toggle in
 * notificationOn changes immediately on tap and is put back by restoreNotification if the server
 * save fails. A religion change passes from the chooser sheet through ReligionChoiceListener and
 * ReligionChangeConfirmListener to saveReligion. An interstitial ad helper is created in onCreate,
 * shown after back navigation when loaded, and released in onDestroy.
 */
package com.daltetec.sestyc.Activities.Religion.Catholic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.ads.InterstitialAdHelper;
import app.picker.ReligionChooserSheet;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.daltetec.sestyc.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReligionCatholicActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Radio button id checked in the religion chooser. ReligionChoiceListener writes it and
     * ReligionChangeConfirmListener reads it, so it is package-private.
     */
    int selectedReligionId;

    private ImageView chooseReligionButton;
    private ImageView backButton;
    private ImageView notificationButton;

    private CardView messageContainer;

    private TextView dateText;
    private TextView timeText;
    private TextView nextPrayerText;
    private TextView verseContentText;
    private TextView verseBookText;

    private TextView liturgyText1;
    private TextView liturgyText2;
    private TextView liturgyText3;
    private TextView liturgyText4;

    private TextView prayerText1;
    private TextView prayerText2;
    private TextView prayerText3;
    private TextView prayerText4;
    private TextView prayerText5;

    private LinearLayout bibleMenu;
    private LinearLayout liturgyMenu;
    private LinearLayout prayerButton1;
    private LinearLayout prayerButton2;
    private LinearLayout prayerButton3;
    private LinearLayout prayerButton4;
    private LinearLayout prayerButton5;
    private RelativeLayout buttonContainer;
    private LinearLayout prayerMenu;

    /**
     * Created in onCreate, then released and set to null in onDestroy; hence the null checks
     * before use.
     */
    private InterstitialAdHelper player;

    /**
     * True means notifications are on. In that state the button shows ui_notification_religion and
     * messageContainer is hidden. init, onNotificationClicked and restoreNotification all keep
     * this pairing.
     */
    private boolean notificationOn = false;

    private void bindViews() {
        chooseReligionButton = findViewById(R.id.chooseReligionButton);
        backButton = findViewById(R.id.actionBarBack);
        messageContainer = findViewById(R.id.messageContainer);
        notificationButton = findViewById(R.id.notificationButton);
        dateText = findViewById(R.id.displayDate);
        timeText = findViewById(R.id.displayTime);
        nextPrayerText = findViewById(R.id.displayPray);
        liturgyText1 = findViewById(R.id.liturgi1);
        liturgyText2 = findViewById(R.id.liturgi2);
        liturgyText3 = findViewById(R.id.liturgi3);
        liturgyText4 = findViewById(R.id.liturgi4);
        prayerText1 = findViewById(R.id.textPray1);
        prayerText2 = findViewById(R.id.textPray2);
        prayerText3 = findViewById(R.id.textPray3);
        prayerText4 = findViewById(R.id.textPray4);
        prayerText5 = findViewById(R.id.textPray5);
        bibleMenu = findViewById(R.id.menuBible);
        liturgyMenu = findViewById(R.id.menuLiturgy);
        prayerMenu = findViewById(R.id.menuPray);
        prayerButton1 = findViewById(R.id.prayButton1);
        prayerButton2 = findViewById(R.id.prayButton2);
        prayerButton3 = findViewById(R.id.prayButton3);
        prayerButton4 = findViewById(R.id.prayButton4);
        prayerButton5 = findViewById(R.id.prayButton5);
        buttonContainer = findViewById(R.id.buttonContainer);
        verseBookText = findViewById(R.id.displayVerse);
        verseContentText = findViewById(R.id.displayContent);
    }

    private void setupReligionChooser() {
        chooseReligionButton.setOnClickListener(this::showReligionDialog);
    }

    private void showReligionDialog(View view) {
        // The sheet opens with Catholic marked as the current religion. The user's pick goes to
        // ReligionChoiceListener.
        ReligionChooserSheet.create(getApplicationContext())
                .setSelectedReligion(getString(R.string.religion_catholic))
                .setListener(new ReligionChoiceListener(this))
                .showIn(getSupportFragmentManager());
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onNotificationClicked(View view) {
        // Animates messageContainer's visibility change made below.
        TransitionManager.beginDelayedTransition(messageContainer, new AutoTransition());

        if(notificationOn) {
            notificationOn = false;

            Glide.with(getApplicationContext())
                    .load(R.drawable.ui_notification_off_religion)
                    .into(notificationButton);

            messageContainer.setVisibility(View.VISIBLE);

        } else {
            notificationOn = true;

            Glide.with(getApplicationContext())
                    .load(R.drawable.ui_notification_religion)
                    .into(notificationButton);

            messageContainer.setVisibility(View.GONE);
        }

        // Sent on every tap. The local state has already changed and flips back if the save fails.
        saveNotificationSetting(notificationOn, true);
    }

    private void openBible(View view) {
        startActivity(new Intent(getApplicationContext(), CatholicBibleActivity.class));
    }

    private void openLiturgy(View view) {
        startActivity(new Intent(getApplicationContext(), CatholicLiturgyActivity.class));
    }

    /**
     * Same destination as openLiturgy, reached from buttonContainer.
     */
    private void openLiturgyFromButton(View view) {
        startActivity(new Intent(getApplicationContext(), CatholicLiturgyActivity.class));
    }

    private void openPrayerCollection(View view) {
        startActivity(new Intent(getApplicationContext(), CatholicPrayerCollectionActivity.class));
    }

    /**
     * Fetches the same prayer list as CatholicPrayerCollectionActivity and ties five fixed
     * elements to the shortcut buttons. Until a response is parsed, the buttons have no listener
     * and taps do nothing. All five reads come before any listener is set, so a missing index or
     * key throws JSONException and leaves every button unwired. For example, an array of six
     * elements has no index 6.
     */
    private void loadPrayerButtons() {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://backend.example/service/apis/android/religion/catholic/prayers_init.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonRootObject = new JSONObject(response);
                            JSONArray jsonArray = jsonRootObject.getJSONArray("prayer_data");

                            // Button n gets the content at a fixed index, while its title comes
                            // from the string religion_prayer_n. Indexes 6, 4, 5, 2 and 3 must
                            // therefore line up with those five strings.
                            final String prayer1 = jsonArray.getJSONObject(6).getString("prayer_content");
                            final String prayer2 = jsonArray.getJSONObject(4).getString("prayer_content");
                            final String prayer3 = jsonArray.getJSONObject(5).getString("prayer_content");
                            final String prayer4 = jsonArray.getJSONObject(2).getString("prayer_content");
                            final String prayer5 = jsonArray.getJSONObject(3).getString("prayer_content");

                            prayerButton1.setOnClickListener(v -> openPrayer1(prayer1, v));
                            prayerButton2.setOnClickListener(v -> openPrayer2(prayer2, v));
                            prayerButton3.setOnClickListener(v -> openPrayer3(prayer3, v));
                            prayerButton4.setOnClickListener(v -> openPrayer4(prayer4, v));
                            prayerButton5.setOnClickListener(v -> openPrayer5(prayer5, v));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override public void onError(Context context, VolleyError error) {}
                }).send();
    }

    /**
     * openPrayer1 to openPrayer5 differ only in the title string; the clicked view is not used.
     */
    private void openPrayer1(String result, View view) {
        startActivity(new Intent(getApplicationContext(), CatholicDetailPrayActivity.class)
                .putExtra("TITLE", getString(R.string.religion_prayer_1))
                .putExtra("CONTENT", result)
        );
    }

    private void openPrayer2(String result, View view) {
        startActivity(new Intent(getApplicationContext(), CatholicDetailPrayActivity.class)
                .putExtra("TITLE", getString(R.string.religion_prayer_2))
                .putExtra("CONTENT", result)
        );
    }

    private void openPrayer3(String result, View view) {
        startActivity(new Intent(getApplicationContext(), CatholicDetailPrayActivity.class)
                .putExtra("TITLE", getString(R.string.religion_prayer_3))
                .putExtra("CONTENT", result)
        );
    }

    private void openPrayer4(String result, View view) {
        startActivity(new Intent(getApplicationContext(), CatholicDetailPrayActivity.class)
                .putExtra("TITLE", getString(R.string.religion_prayer_4))
                .putExtra("CONTENT", result)
        );
    }

    private void openPrayer5(String result, View view) {
        startActivity(new Intent(getApplicationContext(), CatholicDetailPrayActivity.class)
                .putExtra("TITLE", getString(R.string.religion_prayer_5))
                .putExtra("CONTENT", result)
        );
    }

    /**
     * Sent as "1" for on and "0" for off. With undoOnFailure, a failed save restores the toggle.
     */
    private void saveNotificationSetting(boolean status, boolean undoOnFailure) {
        // The server expects "1" for on and "0" for off.
        String value;

        if(status) {
            value = "1";
        } else {
            value = "0";
        }

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://backend.example/service/apis/android/religion/set_notification.php")
                .addParam("notification_active", value)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonResult = new JSONObject(response);
                            // Any result other than "1" counts as a failed save.
                            if (!jsonResult.getString("result").equals("1") && undoOnFailure) restoreNotification(status);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (undoOnFailure) restoreNotification(status);
                        }
                    }

                    @Override public void onError(Context context, VolleyError error) {
                        if (undoOnFailure) restoreNotification(status);
                    }
                }).send();
    }

    /**
     * Puts the toggle back to the state before status was requested, if it still shows it.
     */
    private void restoreNotification(boolean status) {
        // If the user has tapped again since this request, the toggle no longer shows status, and
        // a newer request owns it. For example, tapping on and then off leaves notificationOn
        // false; a late failure for status true then returns here without flipping anything.
        if (notificationOn != status) return;
        notificationOn = !status;
        // Applies the opposite of status with the same icon and container pairing as init.
        Glide.with(getApplicationContext())
                .load(notificationOn ? R.drawable.ui_notification_religion : R.drawable.ui_notification_off_religion)
                .into(notificationButton);
        messageContainer.setVisibility(notificationOn ? View.GONE : View.VISIBLE);
    }

    private void setupMenuClicks() {
        notificationButton.setOnClickListener(this::onNotificationClicked);
        bibleMenu.setOnClickListener(this::openBible);
        liturgyMenu.setOnClickListener(this::openLiturgy);
        buttonContainer.setOnClickListener(this::openLiturgyFromButton);
        prayerMenu.setOnClickListener(this::openPrayerCollection);
    }

    /**
     * Suppresses the lint warning about concatenated text passed to setText.
     */
    @SuppressLint("SetTextI18n")
    private void setPrayerTitles() {
        // Character.toChars builds the string from a code point; values above 0xFFFF become two
        // chars.
        String angel = new String(Character.toChars(0x1F47C));
        String sun = new String(Character.toChars(0x1F31E));
        String moon = new String(Character.toChars(0x1F31C));
        String sparkles = new String(Character.toChars(0x2728));
        String pray = new String(Character.toChars(0x1F64F));

        // Labels use the same religion_prayer_n strings that openPrayerN passes as the title.
        prayerText1.setText(angel + "\t\t" + getString(R.string.religion_prayer_1));
        prayerText2.setText(sun + "\t\t" + getString(R.string.religion_prayer_2));
        prayerText3.setText(moon + "\t\t" + getString(R.string.religion_prayer_3));
        prayerText4.setText(sparkles + "\t\t" + getString(R.string.religion_prayer_4));
        prayerText5.setText(pray + "\t\t" + getString(R.string.religion_prayer_5));
    }

    /**
     * Package-private for the listener classes. It starts the given screen and finishes this one
     * only on result "1". Any other result, a JSON error or a network error leaves the user here
     * without feedback.
     */
    final void saveReligion(String religionCode, Intent intent) {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://backend.example/service/apis/android/religion/set_religion.php")
                .addParam("religion", religionCode)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonResult = new JSONObject(response);
                            String code = jsonResult.getString("result");

                            if(code.equals("1")) {
                                startActivity(intent);
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override public void onError(Context context, VolleyError error) {}
                }).send();
    }

    /**
     * Formats the current time as HH:mm and parses it back, so the reference and the three fixed
     * times have the same date part and compare by clock time only. For example, 13:45 is not
     * before 12:00 but is before 18:00, so it shows "18:00". Exactly 06:00 shows "12:00". From
     * 18:00 onward it wraps to "06:00".
     */
    private void setNextPrayerTime() {
        DateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String strDate = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        Date reference = null;
        try {
            reference = dateFormat.parse(strDate);
            Date date1 = dateFormat.parse("06:00");
            Date date2 = dateFormat.parse("12:00");
            Date date3 = dateFormat.parse("18:00");
            Objects.requireNonNull(reference);

            if(reference.before(date1)) {
                timeText.setText("06:00");
            } else if (!reference.before(date1) && reference.before(date2)) {
                timeText.setText("12:00");
            } else if (!reference.before(date2) && reference.before(date3)) {
                timeText.setText("18:00");
            } else {
                timeText.setText("06:00");
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void init() {
        // Sends the device's time zone id. On result "1" it applies the notification state, next
        // prayer and daily verse, then the next prayer time. A network error leaves the screen.
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://backend.example/service/apis/android/religion/catholic/init.php")
                .addParam("time_zone", TimeZone.getDefault().getID())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonResult = new JSONObject(response);
                            String code = jsonResult.getString("result");

                            if(code.equals("1")) {
                                if(jsonResult.getString("notification_active").equals("1")) {
                                    notificationOn = true;

                                    Glide.with(getApplicationContext())
                                            .load(R.drawable.ui_notification_religion)
                                            .into(notificationButton);

                                    messageContainer.setVisibility(View.GONE);

                                } else {
                                    notificationOn = false;

                                    Glide.with(getApplicationContext())
                                            .load(R.drawable.ui_notification_off_religion)
                                            .into(notificationButton);

                                    messageContainer.setVisibility(View.VISIBLE);
                                }

                                // Sends the state just loaded back to the server with undo off, so
                                // a failure here never flips the toggle.
                                saveNotificationSetting(notificationOn, false);

                                // A missing key throws and skips the rest. Without "next_prayer",
                                // the verse and time stay unset.
                                nextPrayerText.setText(jsonResult.getString("next_prayer"));
                                verseContentText.setText(jsonResult.getJSONObject("ayat_daily").getString("verse"));
                                verseBookText.setText(jsonResult.getJSONObject("ayat_daily").getString("book"));

                                setNextPrayerTime();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override public void onError(Context context, VolleyError error) {
                        // Goes through this class's onBackPressed, so a loaded ad may show.
                        onBackPressed();
                    }
                }).send();
    }

    @Override
    public void onBackPressed() {
        // Runs the normal back handling first, then shows the ad if one is loaded. This method
        // handles the back key, the back button and a failed init.
        super.onBackPressed();
        if(player != null && player.isLoaded()) {
            player.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_religion_catholic);

        bindViews();

        backButton.setOnClickListener(this::onBackClicked);

        player = InterstitialAdHelper.create(this);

        // Full day name, two-digit day, full month name and four-digit year, in the default
        // locale.
        String currentDate = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.getDefault())
                .format(new Date());

        dateText.setText(currentDate);

        setupReligionChooser();
        // init and loadPrayerButtons run asynchronously, while setPrayerTitles fills the labels
        // right away.
        init();
        setPrayerTitles();
        loadPrayerButtons();
        setupMenuClicks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }

}
