package com.daltetec.sestyc.Activities.Religion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppPreferences;

import backend.Json;
import backend.User;

import com.daltetec.sestyc.Activities.Religion.Catholic.CatholicBibleActivity;
import com.daltetec.sestyc.Activities.Religion.Catholic.CatholicDetailPrayActivity;
import com.daltetec.sestyc.Activities.Religion.Catholic.CatholicLiturgyActivity;
import com.daltetec.sestyc.Activities.Religion.Catholic.CatholicPrayerCollectionActivity;
import com.daltetec.sestyc.Activities.Religion.Catholic.ReligionCatholicActivity;
import com.daltetec.sestyc.Activities.Religion.Christiani.ChristianiBibleActivity;
import com.daltetec.sestyc.Activities.Religion.Christiani.ChristianiDetailPrayActivity;
import com.daltetec.sestyc.Activities.Religion.Christiani.ChristianiPrayerCollectionActivity;
import com.daltetec.sestyc.Activities.Religion.Christiani.ChristianiTimeShadyActivity;
import com.daltetec.sestyc.Activities.Religion.Christiani.ReligionChristianiActivity;
import com.daltetec.sestyc.Activities.Religion.Muslim.MuslimAlquranActivity;
import com.daltetec.sestyc.Activities.Religion.Muslim.MuslimAlquranDetailActivity;
import com.daltetec.sestyc.Activities.Religion.Muslim.MuslimQiblaActivity;
import com.daltetec.sestyc.Activities.Religion.Muslim.MuslimSalatActivity;
import com.daltetec.sestyc.Activities.Religion.Muslim.MuslimSearchLocationActivity;
import com.daltetec.sestyc.Activities.Religion.Muslim.ReligionMuslimActivity;
import com.daltetec.sestyc.R;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.Finger;
import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.SignedIn;

/** Part lifestyle, lifestyle-5 to -12: choosing a religion and using the Muslim, Catholic and Protestant hubs. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ReligionJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private User ann;

    @Before
    public void signIn() {
        ann = SignedIn.newUser(rule.backend, "ann");
    }

    // ---- helpers ----

    private void saveCity(String city) {
        AppPreferences.sharedPreferences(context).edit().putString("RELIGION_LOCATION", city).commit();
    }

    /** The user's religion settings as the stand-in keeps them (null: never set). */
    private Map<String, Object> settings() {
        List<Map<String, Object>> rows = rule.backend.content("religion_users").where("user_id", ann.id);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private void storeSettings(String religion, String notification) {
        rule.backend.content("religion_users").add(Json.obj("user_id", ann.id, "religion", religion, "notification_active", notification));
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(android.R.id.content), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void untilText(Activity a, int id, String expected) {
        BackendRule.idleUntil(() -> expected.equals(text(a, id)));
    }

    /** Row i of a list, once it holds n rows and has been laid out. */
    static View row(RecyclerView list, int n, int i) {
        BackendRule.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static Intent next(Activity a) {
        BackendRule.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static String screen(Intent i) {
        return i.getComponent().getClassName();
    }

    /** Each prayer row's name has its word (rows 1..7 as the code's pictures name them); a row on screen shows it, with a size. */
    static void prayerNamesShow(Activity a) {
        int[] ids = {R.id.displayName1, R.id.displayName2, R.id.displayName3, R.id.displayName4, R.id.displayName5, R.id.displayName6, R.id.displayName7};
        String[] words = {"Imsak", "Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isya"};
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 7; i++) {
            TextView name = a.findViewById(ids[i]);
            assertEquals(words[i], name.getText().toString());
            if (((View) name.getParent()).getVisibility() == View.VISIBLE)
                assertTrue(words[i], name.isShown() && name.getWidth() > 0 && name.getHeight() > 0);
        }
    }

    // ---- lifestyle-5 ----

    /** With none stored the picker shows, its buttons named as the chooser sheet names them in the order the handler
     *  reads them (muslim, protestan, catholic); the choice is stored and its hub opens; the next visit goes straight there. */
    @Test
    public void chosenReligionIsStoredAndOpensItsHub() {
        Activity register = Robolectric.buildActivity(ReligionRegisterActivity.class).setup().get();
        BackendRule.idleUntil(() -> register.findViewById(R.id.loadingContainer).getVisibility() == View.GONE);
        assertEquals(context.getString(R.string.religion_muslim) + "|" + context.getString(R.string.religion_christiani) + "|"
                + context.getString(R.string.religion_catholic),
                text(register, R.id.religion1) + "|" + text(register, R.id.religion2) + "|" + text(register, R.id.religion3));
        Finger.tap(register.findViewById(R.id.religion3));
        Finger.tap(register.findViewById(R.id.chooseButton));
        assertEquals(ReligionCatholicActivity.class.getName(), screen(next(register)));
        assertEquals("catholic", settings().get("religion"));

        Activity again = Robolectric.buildActivity(ReligionRegisterActivity.class).setup().get();
        assertEquals(ReligionCatholicActivity.class.getName(), screen(next(again)));
        assertTrue(again.isFinishing());
    }

    /** Islam with a city already saved: the choice is stored too (ReligionRegisterActivity.java:219), so the next
     *  visit goes to the Muslim hub instead of asking again. */
    @Test
    public void islamWithASavedCityIsStored() {
        saveCity("Jakarta");
        Activity register = Robolectric.buildActivity(ReligionRegisterActivity.class).setup().get();
        BackendRule.idleUntil(() -> register.findViewById(R.id.loadingContainer).getVisibility() == View.GONE);
        Finger.tap(register.findViewById(R.id.religion1));
        Finger.tap(register.findViewById(R.id.chooseButton));
        assertEquals(ReligionMuslimActivity.class.getName(), screen(next(register)));
        assertEquals("muslim", settings().get("religion"));
    }

    /** Islam without a city asks for one first (LocationChooserSheet); the city is kept on the device. */
    @Test
    public void islamWithoutACityAsksForOneFirst() {
        Activity register = Robolectric.buildActivity(ReligionRegisterActivity.class).setup().get();
        BackendRule.idleUntil(() -> register.findViewById(R.id.loadingContainer).getVisibility() == View.GONE);
        Finger.tap(register.findViewById(R.id.religion1));
        Finger.tap(register.findViewById(R.id.chooseButton));
        assertEquals("none", settings().get("religion"));

        Dialog sheet = dialog();
        ((EditText) sheet.findViewById(R.id.searchInput)).setText("band");
        Finger.tap(row(sheet.findViewById(R.id.recyclerView), 1, 0));
        Finger.tap(sheet.findViewById(R.id.chooseButton));
        assertEquals(ReligionMuslimActivity.class.getName(), screen(next(register)));
        assertEquals("Bandung", ReligionMuslimActivity.getReligionLocation(context));
        assertEquals("muslim", settings().get("religion"));
    }

    // ---- lifestyle-6 ----

    /** The hub shows today's seven times for the saved city and the stored bell; the switch saves a new state. */
    @Test
    public void muslimHubShowsTodaysTimesAndSavesTheBell() {
        saveCity("Jakarta");
        storeSettings("muslim", "1");
        settings().put("notification_active", 1); // a number: the screen's echo of it (the string "1") is told apart
        Activity hub = Robolectric.buildActivity(ReligionMuslimActivity.class).setup().get();
        untilText(hub, R.id.displayTime7, "19:14");
        assertEquals("04:25", text(hub, R.id.displayTime1));
        assertEquals("11:58", text(hub, R.id.displayTime4));
        assertEquals("Jakarta", text(hub, R.id.selectedCity));
        assertTrue(text(hub, R.id.nextPray).length() > 0);
        prayerNamesShow(hub); // rows before the next prayer are hidden by the hub
        Switch bell = hub.findViewById(R.id.switchNotification);
        BackendRule.idleUntil(bell::isChecked);
        // Setting the switch from the reply sends the state back; that request ends before the tap's.
        BackendRule.idleUntil(() -> "1".equals(settings().get("notification_active")));
        // onCreate and onResume each ask init.php: the second answer, had it come after the tap, would set the switch
        // back on. Let it land first, as a user waits for the screen to settle.
        long settled = System.nanoTime() + 500_000_000L;
        BackendRule.idleUntil(() -> System.nanoTime() > settled);

        Finger.tap(bell);
        BackendRule.idleUntil(() -> "0".equals(settings().get("notification_active")));

        Finger.tap(hub.findViewById(R.id.menuSalat));
        Intent salat = next(hub);
        assertEquals(MuslimSalatActivity.class.getName(), screen(salat));
        assertEquals("Jakarta", salat.getStringExtra("city"));
        Finger.tap(hub.findViewById(R.id.menuAlquran));
        assertEquals(MuslimAlquranActivity.class.getName(), screen(next(hub)));
    }

    /** With no city yet the times stay hidden and Salat and Qibla open the city search instead. */
    @Test
    public void muslimHubWithoutACityOpensTheCitySearch() {
        Activity hub = Robolectric.buildActivity(ReligionMuslimActivity.class).setup().get();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.messageLocation).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.prayerContainer).getVisibility());
        Finger.tap(hub.findViewById(R.id.menuSalat));
        assertEquals(MuslimSearchLocationActivity.class.getName(), screen(next(hub)));
        Finger.tap(hub.findViewById(R.id.menuQibla));
        assertEquals(MuslimSearchLocationActivity.class.getName(), screen(next(hub)));
    }

    // ---- lifestyle-7 ----

    /** Salat shows the week from today; a day card shows that day's times; a city picked in the search is kept
     *  (with the recent picks) and the schedule reloads for it. */
    @Test
    public void salatShowsTheWeekAndReloadsForAPickedCity() {
        saveCity("Jakarta");
        Intent intent = new Intent(context, MuslimSalatActivity.class).putExtra("city", "Jakarta");
        ActivityController<MuslimSalatActivity> controller = Robolectric.buildActivity(MuslimSalatActivity.class, intent).setup();
        Activity salat = controller.get();
        untilText(salat, R.id.date7Number, String.format("%02d", LocalDate.now().plusDays(6).getDayOfMonth()));
        assertEquals("04:25", text(salat, R.id.displayTime1));
        prayerNamesShow(salat);
        Finger.tap(salat.findViewById(R.id.date3Container));
        assertEquals("04:27", text(salat, R.id.displayTime1));

        Finger.tap(salat.findViewById(R.id.searchLocation));
        Activity search = Robolectric.buildActivity(MuslimSearchLocationActivity.class, next(salat)).setup().get();
        ((EditText) search.findViewById(R.id.searchInput)).setText("sura");
        View surabaya = row(search.findViewById(R.id.recyclerView), 1, 0);
        assertEquals("Surabaya", text(surabaya, R.id.title));
        Finger.tap(surabaya);
        assertTrue(search.isFinishing());
        assertEquals("[\"Surabaya\"]", AppPreferences.sharedPreferences(context).getString("RECENT_LIST", ""));

        controller.pause().resume();
        untilText(salat, R.id.displayTime1, "03:58");
        assertEquals("Surabaya", text(salat, R.id.cityName));
    }

    // ---- lifestyle-8 ----

    /** Qibla opens from the hub on a device with a gyroscope and shows the city's direction; without one, a toast. */
    @Test
    public void qiblaShowsTheCitysDirection() {
        saveCity("Jakarta");
        Activity hub = Robolectric.buildActivity(ReligionMuslimActivity.class).setup().get();
        Finger.tap(hub.findViewById(R.id.menuQibla));
        assertEquals(hub.getString(R.string.gyro_not_available_message),
                text(ShadowToast.getLatestToast().getView(), R.id.message));

        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        Activity withGyro = Robolectric.buildActivity(ReligionMuslimActivity.class).setup().get();
        Finger.tap(withGyro.findViewById(R.id.menuQibla));
        Activity qibla = Robolectric.buildActivity(MuslimQiblaActivity.class, next(withGyro)).setup().get();
        untilText(qibla, R.id.compassDegree, "295.15\u00b0");
    }

    // ---- lifestyle-9 ----

    /** A surah from the list shows its verses; a juz shows one surah at a time with "next" to the following one. */
    @Test
    public void quranShowsASurahAndPagesThroughAJuz() {
        Activity quran = Robolectric.buildActivity(MuslimAlquranActivity.class).setup().get();
        RecyclerView surahs = findList(quran.findViewById(R.id.viewPager));
        View fatihah = row(surahs, 114, 0);
        assertEquals("1", text(fatihah, R.id.displayNumber));
        Finger.tap(fatihah);
        Intent surahIntent = next(quran);
        assertEquals("1", surahIntent.getStringExtra("surat_id"));

        Activity surah = Robolectric.buildActivity(MuslimAlquranDetailActivity.class, surahIntent).setup().get();
        View first = row(surah.findViewById(R.id.recyclerView), 2, 0);
        assertEquals("1. In the name of God, the Most Gracious, the Most Merciful.", text(first, R.id.displayTranslation));
        assertEquals("1. Bismillahir rahmanir rahim", text(first, R.id.displayTransliteration));

        Intent juzIntent = new Intent(context, MuslimAlquranDetailActivity.class).putExtra("surat_id", "").putExtra("juz_id", "1");
        Activity juz = Robolectric.buildActivity(MuslimAlquranDetailActivity.class, juzIntent).setup().get();
        untilText(juz, R.id.title, "Al-Fatihah");
        View next = juz.findViewById(R.id.messageContainer);
        assertEquals(View.VISIBLE, next.getVisibility());
        Finger.tap(next);
        assertEquals("Al-Baqarah", text(juz, R.id.title));
        assertEquals(View.GONE, next.getVisibility());
        assertEquals("2. This is the Book about which there is no doubt.",
                text(row(juz.findViewById(R.id.recyclerView), 2, 1), R.id.displayTranslation));

        Activity juz2 = Robolectric.buildActivity(MuslimAlquranDetailActivity.class,
                new Intent(context, MuslimAlquranDetailActivity.class).putExtra("surat_id", "").putExtra("juz_id", "2")).setup().get();
        untilText(juz2, R.id.title, "Al-Baqarah");
        assertEquals("142. First verse of juz 2 (placeholder).",
                text(row(juz2.findViewById(R.id.recyclerView), 1, 0), R.id.displayTranslation));
    }

    private static RecyclerView findList(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup g)
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = findList(g.getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }

    // ---- lifestyle-10 ----

    /** The Catholic hub shows the daily verse and the next prayer (at 14:xx in the phone's time zone, the 18:00 one);
     *  a quick prayer opens its text; the bell is saved; the prayer list filters by name and opens a prayer. */
    @Test
    public void catholicHubShowsVerseAndPrayers() {
        storeSettings("catholic", "0");
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        int offset = (14 - java.time.LocalTime.now(java.time.ZoneOffset.UTC).getHour() + 36) % 24 - 12;
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        Activity hub = Robolectric.buildActivity(ReligionCatholicActivity.class).setup().get();
        untilText(hub, R.id.displayPray, "Evening Prayer");
        java.util.TimeZone.setDefault(zone);
        Map<String, Object> verse = rule.backend.content("daily_verses").where("book", text(hub, R.id.displayVerse)).get(0);
        assertEquals(verse.get("verse"), text(hub, R.id.displayContent));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.messageContainer).getVisibility());

        Finger.tap(hub.findViewById(R.id.notificationButton));
        BackendRule.idleUntil(() -> "1".equals(settings().get("notification_active")));
        assertEquals(View.GONE, hub.findViewById(R.id.messageContainer).getVisibility());

        BackendRule.idleUntil(() -> hub.findViewById(R.id.prayButton1).hasOnClickListeners());
        Finger.tap(hub.findViewById(R.id.prayButton1));
        Intent quick = next(hub);
        assertEquals(CatholicDetailPrayActivity.class.getName(), screen(quick));
        assertEquals(hub.getString(R.string.religion_prayer_1), quick.getStringExtra("TITLE"));
        assertEquals("Angel of God, my guardian dear, to whom God's love commits me here.", quick.getStringExtra("CONTENT"));

        Finger.tap(hub.findViewById(R.id.menuLiturgy));
        assertTrue(!Robolectric.buildActivity(CatholicLiturgyActivity.class, next(hub)).setup().get().isFinishing());
        Finger.tap(hub.findViewById(R.id.buttonContainer));
        assertEquals(CatholicLiturgyActivity.class.getName(), screen(next(hub)));
        Finger.tap(hub.findViewById(R.id.menuBible));
        assertEquals(CatholicBibleActivity.class.getName(), screen(next(hub)));

        Finger.tap(hub.findViewById(R.id.menuPray));
        Activity list = Robolectric.buildActivity(CatholicPrayerCollectionActivity.class, next(hub)).setup().get();
        RecyclerView prayers = list.findViewById(R.id.recyclerView);
        row(prayers, 7, 0);
        ((EditText) list.findViewById(R.id.searchInput)).setText("angel");
        View angelus = row(prayers, 2, 0);
        assertEquals("Angelus", text(angelus, R.id.prayName));
        Finger.tap(angelus);
        Activity detail = Robolectric.buildActivity(CatholicDetailPrayActivity.class, next(list)).setup().get();
        assertEquals("Angelus", text(detail, R.id.title));
        assertEquals("The Angel of the Lord declared unto Mary.", text(detail, R.id.displayPray));
    }

    // ---- lifestyle-11 ----

    /** The Catholic Bible opens at Genesis 1; a deuterocanonical book picked in the book sheet loads; a verse picked in
     *  the verse sheet is shown as the chosen one. */
    @Test
    public void catholicBibleLoadsAPickedBookAndVerse() {
        Activity bible = Robolectric.buildActivity(CatholicBibleActivity.class).setup().get();
        RecyclerView verses = bible.findViewById(R.id.recyclerView);
        assertEquals("\"In the beginning God created the heavens and the earth.\"", text(row(verses, 3, 0), R.id.displayContent));
        assertEquals("Genesis", text(bible, R.id.displayBook));
        assertEquals("1", text(bible, R.id.displayChapter));

        Finger.tap(bible.findViewById(R.id.clickAreaBook));
        Dialog books = dialog();
        View tobit = row(books.findViewById(R.id.recyclerViewDeuterokanonika), 1, 0);
        assertEquals("Tobit", text(tobit, R.id.bookTitle));
        Finger.tap(tobit);
        untilText(bible, R.id.displayBook, "Tobit");
        assertEquals("\"The book of the words of Tobit.\"", text(row(verses, 2, 0), R.id.displayContent));

        Finger.tap(bible.findViewById(R.id.clickAreaVerse));
        Finger.tap(row(dialog().findViewById(R.id.recyclerViewVerse), 2, 1));
        untilText(bible, R.id.displayVerse, "2");

        ShadowDialog.getLatestDialog().dismiss();
        Finger.tap(bible.findViewById(R.id.clickAreaChapter));
        assertTrue(dialog() != null && dialog().isShowing());
    }

    /** The Protestant Bible has no deuterocanonical books; "previous" from its first chapter wraps to the last book. */
    @Test
    public void protestantBibleWrapsToTheLastBook() {
        Activity bible = Robolectric.buildActivity(ChristianiBibleActivity.class).setup().get();
        row(bible.findViewById(R.id.recyclerView), 3, 0);
        Finger.tap(bible.findViewById(R.id.clickAreaBook));
        assertEquals(View.GONE, dialog().findViewById(R.id.deuterokanonikaContainer).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();

        Finger.tap(bible.findViewById(R.id.floatingActionButtonPrevious));
        untilText(bible, R.id.displayBook, "John");
        BackendRule.idleUntil(() -> "\"In the beginning was the Word, and the Word was with God.\"".equals(
                text(row(bible.findViewById(R.id.recyclerView), 3, 0), R.id.displayContent)));
    }

    // ---- lifestyle-12 ----

    /** The Protestant hub shows the daily verse; its prayers filter and open; a new religion chosen and confirmed is
     *  stored, its hub opens and this one closes. */
    @Test
    public void protestantHubPrayersAndReligionChange() {
        storeSettings("protestan", "1");
        Activity hub = Robolectric.buildActivity(ReligionChristianiActivity.class).setup().get();
        BackendRule.idleUntil(() -> text(hub, R.id.displayContent).length() > 0);
        Map<String, Object> verse = rule.backend.content("daily_verses").where("book", text(hub, R.id.displayVerse)).get(0);
        assertEquals(verse.get("verse"), text(hub, R.id.displayContent));

        Finger.tap(hub.findViewById(R.id.menuPray));
        Activity list = Robolectric.buildActivity(ChristianiPrayerCollectionActivity.class, next(hub)).setup().get();
        ((EditText) list.findViewById(R.id.searchInput)).setText("pagi");
        Finger.tap(row(list.findViewById(R.id.recyclerView), 1, 0));
        Intent pray = next(list);
        assertEquals(ChristianiDetailPrayActivity.class.getName(), screen(pray));
        assertEquals("Doa Pagi", pray.getStringExtra("TITLE"));
        Finger.tap(hub.findViewById(R.id.morningButtonContainer));
        assertTrue(!Robolectric.buildActivity(ChristianiTimeShadyActivity.class, next(hub)).setup().get().isFinishing());
        Finger.tap(hub.findViewById(R.id.nightButtonContainer));
        assertEquals(ChristianiTimeShadyActivity.class.getName(), screen(next(hub)));
        Finger.tap(hub.findViewById(R.id.menuBible));
        assertEquals(ChristianiBibleActivity.class.getName(), screen(next(hub)));

        Finger.tap(hub.findViewById(R.id.chooseReligionButton));
        Dialog chooser = dialog();
        assertTrue(((android.widget.RadioButton) chooser.findViewById(R.id.religion2)).isChecked());
        Finger.tap(chooser.findViewById(R.id.religion3));
        Finger.tap(chooser.findViewById(R.id.chooseButton));
        Finger.tap(dialog().findViewById(R.id.positiveButton));
        assertEquals(ReligionCatholicActivity.class.getName(), screen(next(hub)));
        assertTrue(hub.isFinishing());
        assertEquals("catholic", settings().get("religion"));
    }
}
