package com.daltetec.sestyc.Activities.CallMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.sheets.BalloonWarningSheet;
import app.sheets.GenderFilterSheet;

import backend.User;

import com.daltetec.sestyc.CallingService;
import com.daltetec.sestyc.R;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.Finger;
import testutil.SignedIn;

/** Part live, jobs live-5 to live-8: Call Me sign-up, finding a mate and talking, balloons, history. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CallMeJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void grantMicrophone() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** A Call Me profile in the stand-in (as register_data keeps it). */
    private Map<String, Object> profile(User u, String nickname, String gender, int age, int balloons, int freeCalls) {
        Map<String, Object> p = new HashMap<>();
        p.put("kind", "call_me");
        p.put("user_id", u.id);
        p.put("nickname", nickname);
        p.put("gender", gender);
        p.put("age", age);
        p.put("topic", "");
        p.put("balloons", balloons);
        p.put("free_calls", freeCalls);
        p.put("waiting", null);
        return rule.backend.live.add(p);
    }

    private List<Map<String, Object>> rows(String kind) {
        return rule.backend.live.where(r -> kind.equals(r.get("kind")));
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the screen to start another one and returns its intent. */
    private static Intent nextStarted(Activity from) {
        BackendRule.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Taps a view of the bottom sheet the screen shows last. */
    private static void tapInSheet(AppCompatActivity on, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = on.getSupportFragmentManager().getFragments();
        DialogFragment sheet = (DialogFragment) shown.get(shown.size() - 1);
        Finger.tap(sheet.getDialog().findViewById(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last toast (the app's toasts have their own view). */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.applovin.sdk.R.id.message)).getText().toString();
    }

    /** Picks a spinner item as a tap would: the selection (and its listener) comes with the next layout. */
    private static void select(Spinner spinner, int position) {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            spinner.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /** Binding CallingService hands over its binder, as the system would. */
    private void bindableCallingService() {
        Intent intent = new Intent(context, CallingService.class);
        shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(context, CallingService.class),
                Robolectric.buildService(CallingService.class, intent).create().get().onBind(intent));
    }

    /** live-5: no profile yet: on-boarding, register (nickname, age, gender, confirmed), topic, then Call Me home. */
    @Test
    public void signUpForCallMe() {
        SignedIn.newUser(rule.backend, "ann");
        CallMeActivity first = open(CallMeActivity.class, new Intent(context, CallMeActivity.class));
        CallMeOnBoardingActivity onBoarding = open(CallMeOnBoardingActivity.class, nextStarted(first));
        Finger.tap(onBoarding.findViewById(R.id.understandButton));
        CallMeRegisterActivity register = open(CallMeRegisterActivity.class, nextStarted(onBoarding));

        ((TextView) register.findViewById(R.id.nicknameInput)).setText("annie");
        ((TextView) register.findViewById(R.id.ageInput)).setText("25");
        select(register.findViewById(R.id.genderDropdown), 2);
        View finish = register.findViewById(R.id.finishButton);
        BackendRule.idleUntil(finish::isEnabled);
        // An edited nickname is unchecked until its own answer comes.
        ((TextView) register.findViewById(R.id.nicknameInput)).setText("annie2");
        assertFalse(finish.isEnabled());
        ((TextView) register.findViewById(R.id.nicknameInput)).setText("annie");
        BackendRule.idleUntil(finish::isEnabled);
        Finger.tap(finish);
        tapInSheet(register, R.id.positiveButton);
        CallMeRegisterFinishActivity topic = open(CallMeRegisterFinishActivity.class, nextStarted(register));
        ((TextView) topic.findViewById(R.id.topicInput)).setText("music");
        Finger.tap(topic.findViewById(R.id.finishButton));

        CallMeActivity home = open(CallMeActivity.class, nextStarted(topic));
        TextView nickname = home.findViewById(R.id.nicknameView);
        BackendRule.idleUntil(() -> nickname.getText().toString().equals("annie"));
        assertEquals("music", ((TextView) home.findViewById(R.id.topicInput)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.genderView)).getText().toString().endsWith(
                home.getString(R.string.call_me_gender_female) + ", 25"));
    }

    /** live-5: a nickname someone has is reported taken and the form cannot be sent. */
    @Test
    public void takenNicknameCannotRegister() {
        profile(rule.backend.createUser("bob", "bob@mail.example", "pw", "fcm-bob"), "annie", "male", 30, 0, 3);
        SignedIn.newUser(rule.backend, "ann");
        CallMeRegisterActivity register = open(CallMeRegisterActivity.class, new Intent(context, CallMeRegisterActivity.class));
        ((TextView) register.findViewById(R.id.nicknameInput)).setText("annie");
        ((TextView) register.findViewById(R.id.ageInput)).setText("25");
        select(register.findViewById(R.id.genderDropdown), 1);
        TextView warning = register.findViewById(R.id.warningTextNickname);
        String taken = register.getString(R.string.call_me_register_nickname_not_available);
        BackendRule.idleUntil(() -> warning.getText().toString().equals(taken));
        assertFalse(register.findViewById(R.id.finishButton).isEnabled());
    }

    /**
     * live-6: cat waits for a mate; ann searches from Call Me home and is matched: cat is told by push, ann hosts the
     * call; cat's client calls her (the switchboard), the call connects and ann ends it. Both keep it in history.
     */
    @Test
    public void findMateAndTalk() {
        User cat = rule.backend.createUser("cat", "cat@mail.example", "pw", "fcm-cat");
        profile(cat, "kitty", "female", 22, 0, 3).put("waiting", Map.of("gender", "all", "min", 18, "max", 45));
        User ann = SignedIn.newUser(rule.backend, "ann");
        Map<String, Object> mine = profile(ann, "annie", "female", 25, 0, 3);

        CallMeActivity home = open(CallMeActivity.class, new Intent(context, CallMeActivity.class));
        BackendRule.idleUntil(() -> ((TextView) home.findViewById(R.id.nicknameView)).getText().toString().equals("annie"));
        Finger.tap(home.findViewById(R.id.searchButton));
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals("all", search.getStringExtra("gender_look_up"));
        CallMeFindMateActivity finding = open(CallMeFindMateActivity.class, search);
        Intent call = nextStarted(finding);
        assertEquals(CallMeCallingActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(cat.id, call.getIntExtra("mate_user_id", 0));
        assertTrue(call.getBooleanExtra("is_host", false));
        Map<String, String> found = rule.backend.takePushes("fcm-cat").get(0);
        assertEquals("mate_found", found.get("action"));
        assertEquals(String.valueOf(ann.id), found.get("host_user_id"));
        assertEquals(2, mine.get("free_calls"));

        bindableCallingService();
        CallMeCallingActivity talk = open(CallMeCallingActivity.class, call);
        assertEquals("kitty", ((TextView) talk.findViewById(R.id.nicknameView)).getText().toString());
        SinchClient catPhone = Sinch.getSinchClientBuilder().context(context).userId(String.valueOf(cat.id)).build();
        catPhone.start();
        shadowOf(Looper.getMainLooper()).idle();
        catPhone.getCallClient().callUser(String.valueOf(ann.id));
        TextView status = talk.findViewById(R.id.callStatusView);
        BackendRule.idleUntil(() -> status.getText().toString().equals(talk.getString(R.string.call_me_calling_connected)));
        Finger.tap(talk.findViewById(R.id.endCallButton));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(status.getText().toString().startsWith(talk.getString(R.string.call_ended)));
        catPhone.terminate();
        assertEquals(2, rows("call_me_call").size());
    }

    /** live-6: in a call (as a match opens it), ann reports her mate with a reason: the stand-in keeps the report. */
    @Test
    public void reportMate() {
        User cat = rule.backend.createUser("cat", "cat@mail.example", "pw", "fcm-cat");
        SignedIn.newUser(rule.backend, "ann");
        bindableCallingService();
        Intent match = new Intent(context, CallMeCallingActivity.class).putExtra("channel_id", "ch-1")
                .putExtra("mate_nickname", "kitty").putExtra("mate_avatar", "").putExtra("mate_user_id", cat.id)
                .putExtra("mate_age", 22).putExtra("mate_gender", "female").putExtra("mate_topic", "").putExtra("is_host", true);
        CallMeCallingActivity talk = open(CallMeCallingActivity.class, match);
        Finger.tap(talk.findViewById(R.id.reportButton));
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = talk.getSupportFragmentManager().getFragments();
        android.app.Dialog sheet = ((DialogFragment) shown.get(shown.size() - 1)).getDialog();
        ((android.widget.RadioButton) sheet.findViewById(R.id.report2)).setChecked(true);
        Finger.tap(sheet.findViewById(R.id.reportButton));
        BackendRule.idleUntil(() -> rule.backend.reports.all().size() == 1);
        Map<String, Object> report = rule.backend.reports.all().get(0);
        assertEquals(String.valueOf(cat.id), report.get("reported_user_id"));
        assertEquals("ch-1", report.get("channel_id"));
        assertEquals("Rude or offensive", report.get("report_reason"));
        assertTrue(talk.isFinishing());
    }

    /** live-6: no free search left and too few balloons: the balloon warning, whose top-up leads to the balloon shop. */
    @Test
    public void searchWithoutBalloonsWarns() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        profile(ann, "annie", "female", 25, 1, 0);
        CallMeActivity home = open(CallMeActivity.class, new Intent(context, CallMeActivity.class));
        BackendRule.idleUntil(() -> ((TextView) home.findViewById(R.id.balloonCountView)).getText().toString().equals("1"));
        // the balloon count's card leads to the balloon shop
        Finger.tap(home.findViewById(R.id.balloonCountContainer));
        assertEquals(TopupBalloonActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        Finger.tap(home.findViewById(R.id.searchButton));
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = home.getSupportFragmentManager().getFragments();
        assertTrue(shown.get(shown.size() - 1) instanceof BalloonWarningSheet);
        tapInSheet(home, R.id.positiveButton);
        assertEquals(TopupBalloonActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertTrue(((android.widget.ImageView) home.findViewById(R.id.actionBarBack)).getDrawable() != null);
        Finger.tap(home.findViewById(R.id.actionBarBack));
        assertTrue(home.isFinishing());
    }

    /** live-6: a turn while the gender filter is open brings Call Me home back without the filter. */
    @Test
    public void genderFilterClosesOnATurn() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        profile(ann, "annie", "female", 25, 0, 3);
        ActivityController<CallMeActivity> home = Robolectric.buildActivity(CallMeActivity.class,
                new Intent(context, CallMeActivity.class)).setup();
        BackendRule.idleUntil(() -> ((TextView) home.get().findViewById(R.id.nicknameView)).getText().toString().equals("annie"));
        Finger.tap(home.get().findViewById(R.id.filterGenderButton));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.get().getSupportFragmentManager().getFragments().get(0) instanceof GenderFilterSheet);
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.get().getSupportFragmentManager().getFragments().isEmpty());
    }

    /** live-7: ann buys the 12-balloon pack with 20 of her 25 coins; a pack dearer than her coins is refused. */
    @Test
    public void buyBalloonsWithCoins() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        ann.coins = 25;
        Map<String, Object> mine = profile(ann, "annie", "female", 25, 1, 0);
        TopupBalloonActivity shop = open(TopupBalloonActivity.class, new Intent(context, TopupBalloonActivity.class));
        RecyclerView packs = shop.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> packs.getAdapter().getItemCount() == 3);
        assertEquals("25", ((TextView) shop.findViewById(R.id.sestycCoinCount)).getText().toString());
        BackendRule.idleUntil(() -> packs.getChildCount() == 3);

        Finger.tap(packs.getChildAt(2).findViewById(R.id.clickArea));
        assertEquals(shop.getString(R.string.not_enough_sestyc_coin), toastText());
        Finger.tap(packs.getChildAt(1).findViewById(R.id.clickArea));
        tapInSheet(shop, R.id.positiveButton);
        BackendRule.idleUntil(shop::isFinishing);
        assertEquals(5, ann.coins);
        assertEquals(13, mine.get("balloons"));
    }

    /** live-8: two past mates; delete mode, one selected, confirmed: that one leaves the list and the stand-in. */
    @Test
    public void clearCallHistory() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User cat = rule.backend.createUser("cat", "cat@mail.example", "pw", "fcm-cat");
        User dan = rule.backend.createUser("dan", "dan@mail.example", "pw", "fcm-dan");
        profile(ann, "annie", "female", 25, 0, 3);
        profile(cat, "kitty", "female", 22, 0, 3);
        profile(dan, "danny", "male", 31, 0, 3);
        for (User mate : new User[] {cat, dan})
            rule.backend.live.add(Map.of("kind", "call_me_call", "user_id", ann.id, "mate_id", mate.id,
                    "channel_id", "c" + mate.id, "time_stamp", "20260101120000"));

        CallMeHistoryActivity history = open(CallMeHistoryActivity.class, new Intent(context, CallMeHistoryActivity.class));
        RecyclerView list = history.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        BackendRule.idleUntil(() -> list.getChildCount() == 2);
        assertEquals("danny", ((TextView) list.getChildAt(0).findViewById(R.id.nicknameView)).getText().toString());

        Finger.tap(history.findViewById(R.id.actionBarDelete));
        Finger.tap(list.getChildAt(0));
        TextView delete = history.findViewById(R.id.positiveButton);
        assertTrue(delete.getText().toString().endsWith("(1)"));
        Finger.tap(delete);
        tapInSheet(history, R.id.positiveButton);
        BackendRule.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        List<Map<String, Object>> left = rows("call_me_call");
        assertEquals(1, left.size());
        assertEquals(cat.id, left.get(0).get("mate_id"));
    }
}
