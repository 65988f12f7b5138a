package com.daltetec.sestyc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog2.FirstTimeOpenDialog;
import app.util.PasswordEncoder;
import app.util.UserPrefs;

import backend.User;

import com.daltetec.sestyc.Activities.Deeplinks.FeatureDeeplinkActivity;
import com.daltetec.sestyc.Activities.LiveStream.LiveStreamActivity;
import com.daltetec.sestyc.Activities.Login.StartJobsTest;
import com.daltetec.sestyc.Activities.Deeplinks.LiveDeeplinkActivity;
import com.daltetec.sestyc.Activities.Deeplinks.NftDeepLinkActivity;
import com.daltetec.sestyc.Activities.Deeplinks.OtherProfileDeepLink;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Activities.OnBoarding.FeatureShowcaseActivity;
import com.daltetec.sestyc.Activities.RequestUpdate.RequestUpdateActivity;
import com.daltetec.sestyc.Activities.Settings.SettingAccountSettingActivity;
import com.daltetec.sestyc.Activities.Settings.SettingReportActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.time.Duration;

import navigation.ActivityNavigator;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.Finger;
import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.SignedIn;

/**
 * Part account (jobs/account.md): the signed-in start, password reset with the code, shared links, and the screens
 * nothing in the build starts (opened with the intent their left-out or missing callers would build).
 */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AccountJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    // account-1: a signed-in start goes through the update check (no Play update offered) to Main.
    @Test
    public void signedInStartGoesThroughUpdateCheckToMain() {
        SignedIn.newUser(rule.backend, "ann");
        Activity loading = start(LoadingActivity.class, null);
        Intent update = shadowOf(loading).getNextStartedActivity();
        assertEquals(RequestUpdateActivity.class.getName(), update.getComponent().getClassName());
        Activity check = start(RequestUpdateActivity.class, update);
        assertEquals(MainActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
    }

    // account-1: when the account has logged in elsewhere (another login key), Main's session check signs the app out.
    @Test
    public void mainSignsOutASessionTheServerNoLongerKnows() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        ann.loginKey = User.loginKeyFor("fcm-other-phone");
        Activity main = start(MainActivity.class, null);
        Intent loading = StartJobsTest.next(main);
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals("", new UserPrefs(main).getUserId());
        assertEquals("fcm-ann", new UserPrefs(main).getFcmToken());
    }

    // account-9: on the first start after sign-up Main offers the tour; "skip" opens it, and its steps lead to the end.
    @Test
    public void featureTourFromTheFirstStart() {
        SignedIn.newUser(rule.backend, "ann");
        ActivityNavigator.setFirstStartFlag(RuntimeEnvironment.getApplication(), true);
        Activity main = start(MainActivity.class, null);
        StartJobsTest.until(() -> ShadowDialog.getLatestDialog() instanceof FirstTimeOpenDialog);
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.skip_first_intro_button));
        Activity tour = start(FeatureShowcaseActivity.class, StartJobsTest.next(main));
        int[] steps = {R.id.goToStepTwo, R.id.goToStepThree, R.id.goToStepFour, R.id.goToStepFive};
        for (int step : steps) Finger.tap(tour.findViewById(step));
        assertEquals(View.VISIBLE, tour.findViewById(R.id.jalrerixShowcaseDialog).getVisibility());
        assertEquals(View.GONE, tour.findViewById(R.id.menuShowcaseDialog).getVisibility());
        Finger.tap(tour.findViewById(R.id.finishShowcaseButton));
        assertTrue(tour.isFinishing());
    }

    // account-7: the new password is set with the mailed code (intent of the left-out ForgotPasswordActivity); a
    // confirmation that differs is refused on the screen.
    @Test
    public void resetPasswordWithTheMailedCode() {
        User ann = rule.backend.createUser("ann", "ann@mail.example", "old", null);
        String code = rule.backend.accounts.mailCode(ann);
        Activity reset = start(ResetPasswordActivity.class, new Intent().putExtra("userName", "ann")
                .putExtra("reset", true).putExtra("recover_code", code));
        assertEquals("New password / Repeat the new password", ((EditText) reset.findViewById(R.id.password)).getHint() + " / " + ((EditText) reset.findViewById(R.id.password2)).getHint());
        ((EditText) reset.findViewById(R.id.password)).setText("Fresh123");
        ((EditText) reset.findViewById(R.id.password2)).setText("Fresh12");
        Finger.tap(byText(reset, reset.getString(R.string.reset_password)));
        assertEquals(reset.getString(R.string.new_password_not_confirmed), ShadowToast.getTextOfLatestToast());

        ((EditText) reset.findViewById(R.id.password2)).setText("Fresh123");
        Finger.tap(byText(reset, reset.getString(R.string.reset_password)));
        BackendRule.idleUntil(reset::isFinishing);
        assertEquals(new PasswordEncoder().encode("Fresh123"), ann.password);
    }

    // account-10: the links the app shares open their screens; a profile link opens that profile over Main, and a
    // signed-out visitor goes to the launcher.
    @Test
    public void sharedLinksOpenTheirScreens() {
        String[][] links = {{"https://live.example/live/bob", LiveDeeplinkActivity.class.getName()},
                {"https://social.example/user/bob", OtherProfileDeepLink.class.getName()},
                {"https://web-host.example/nft/QUJD", NftDeepLinkActivity.class.getName()},
                {"https://app.example/feature/rewarded_task", FeatureDeeplinkActivity.class.getName()},
                {"https://app.example/post/QUJD", com.daltetec.sestyc.Activities.Deeplinks.MomentDeepLinkActivity.class.getName()},
                {"https://pictora.example/user/bob", OtherProfileDeepLink.class.getName()}};
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (String[] link : links) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link[0])).addCategory(Intent.CATEGORY_BROWSABLE);
            assertEquals(link[0], link[1], pm.resolveActivity(view, 0).activityInfo.name);
        }

        Intent profileLink = new Intent(Intent.ACTION_VIEW, Uri.parse(links[1][0]));
        Activity signedOut = start(OtherProfileDeepLink.class, profileLink);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoadingActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());

        SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", null);
        Activity link = start(OtherProfileDeepLink.class, profileLink);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BackendRule.idleUntil(link::isFinishing);
        Intent profile = shadowOf(link).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(String.valueOf(bob.id), profile.getStringExtra("user_id"));
        assertEquals(MainActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
    }

    // account-10: a live link opens the stream while it is live; once ended the app goes to the launcher.
    @Test
    public void liveLinkOpensTheStreamWhileLive() {
        SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", null);
        Map<String, Object> stream = rule.backend.live.add(new java.util.HashMap<>(Map.of("kind", "stream",
                "user_id", bob.id, "user_name", "bob", "status", 1)));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://live.example/live/bob"));
        Activity open = start(LiveDeeplinkActivity.class, link);
        BackendRule.idleUntil(open::isFinishing);
        Intent live = shadowOf(open).getNextStartedActivity();
        assertEquals(LiveStreamActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("bob", live.getStringExtra("USER_NAME"));

        stream.put("status", 2);
        Activity ended = start(LiveDeeplinkActivity.class, link);
        BackendRule.idleUntil(ended::isFinishing);
        assertEquals(LoadingActivity.class.getName(), shadowOf(ended).getNextStartedActivity().getComponent().getClassName());
    }

    // account-24: a problem report of at least 20 plain characters is sent; a shorter one is refused.
    @Test
    public void reportAProblem() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        Activity report = start(SettingReportActivity.class, null);
        EditText input = report.findViewById(R.id.input);
        input.setText("too short");
        Finger.tap(report.findViewById(R.id.send_button));
        assertEquals("Report description must be at least 20 characters", ShadowToast.getTextOfLatestToast());
        input.setText("The feed does not load after login");
        Finger.tap(report.findViewById(R.id.send_button));
        BackendRule.idleUntil(() -> !rule.backend.accounts.problemReports.all().isEmpty());
        assertEquals(ann.id, rule.backend.accounts.problemReports.all().get(0).get("user_id"));
        BackendRule.idleUntil(report::isFinishing);
    }

    // account-25: the old account screen changes the user name with the password.
    @Test
    public void oldAccountSettingScreenChangesUserName() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        ann.password = new PasswordEncoder().encode("secret1");
        Activity old = start(SettingAccountSettingActivity.class, null);
        Finger.tap(old.findViewById(R.id.edit1));
        ((EditText) old.findViewById(R.id.user_name_input)).setText("ann.two");
        ((EditText) old.findViewById(R.id.password_input)).setText("secret1");
        Finger.tap(byText(old, "Save user name"));
        BackendRule.idleUntil(() -> "ann.two".equals(((TextView) old.findViewById(R.id.user_name_display)).getText().toString()));
        assertEquals("ann.two", ann.userName);
        assertEquals("ann.two", new UserPrefs(old).getUserName());
    }

    // account-25: the old account screen changes the password; the new one is neither kept on the device nor shown.
    @Test
    public void oldAccountSettingScreenChangesPassword() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        ann.password = new PasswordEncoder().encode("secret1");
        Activity old = start(SettingAccountSettingActivity.class, null);
        Finger.tap(old.findViewById(R.id.edit2));
        ((EditText) old.findViewById(R.id.password_input1)).setText("secret1");
        ((EditText) old.findViewById(R.id.password_input2)).setText("Fresh123");
        ((EditText) old.findViewById(R.id.password_input3)).setText("Fresh123");
        Finger.tap(byText(old, "Save password"));
        BackendRule.idleUntil(() -> old.findViewById(R.id.password_edit_container).getVisibility() == View.GONE);
        assertEquals(new PasswordEncoder().encode("Fresh123"), ann.password);
        TextView shown = old.findViewById(R.id.password_display);
        CharSequence seen = shown.getTransformationMethod() == null ? shown.getText()
                : shown.getTransformationMethod().getTransformation(shown.getText(), shown);
        assertFalse(seen.toString().contains("Fresh123"));
        assertFalse(old.getSharedPreferences("sestyc", Activity.MODE_PRIVATE).getAll().containsValue("Fresh123"));
    }

    // account-26: the scanned code joins the web session; when the web confirms (push), the chat list is uploaded.
    @Test
    public void webLoginByQrCodeUploadsTheChatList() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        rule.backend.accounts.webSessions.add(Map.of("session_key", "web-123", "web_fcm_id", "web-fcm"));
        WebLoginActivity web = start(WebLoginActivity.class, null);
        web.codeScanner.getDecodeCallback().onDecoded(new Result("web-123", null, null, BarcodeFormat.QR_CODE));
        BackendRule.idleUntil(() -> "web-123".equals(new SessionManager(web).getWebSessionKey())); // the web confirms after
        assertEquals(1, rule.deliverPushes(ann.fcmId));
        BackendRule.idleUntil(() -> rule.backend.accounts.webSessions.all().get(0).get("datas") != null);
        assertEquals(String.valueOf(ann.id), rule.backend.accounts.webSessions.all().get(0).get("user_id"));
    }

    // account-27: the screen asks to send SMS; once the user allows it, it sends its test message.
    @Test
    public void phoneNumberScreenSendsTheTestSms() {
        Activity phone = start(RegisterPhoneNumberActivity.class, null);
        ShadowActivity.PermissionsRequest asked = shadowOf(phone).getLastRequestedPermission();
        assertNotNull("no permission asked for", asked);
        assertArrayEquals(new String[] {Manifest.permission.SEND_SMS}, asked.requestedPermissions);
        phone.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("080012345678", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static View byText(Activity a, String text) {
        return byText(a.getWindow().getDecorView(), text);
    }

    private static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
