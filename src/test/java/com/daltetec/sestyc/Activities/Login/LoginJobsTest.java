package com.daltetec.sestyc.Activities.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.util.AppPreferences;
import app.util.PasswordEncoder;
import app.util.UserPrefs;

import backend.User;

import com.daltetec.sestyc.Activities.Login.Register.RegisterActivity;
import com.daltetec.sestyc.Activities.Login.Register.RegisterGoogleActivity;
import com.daltetec.sestyc.Activities.Login.Register.RegisterOptionalActivity;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.Activities.Messaging.RestoreMessagesActivity;
import com.daltetec.sestyc.Activities.OnBoarding.OnBoardingActivity;
import com.daltetec.sestyc.Activities.OnBoarding.OnBoardingWelcomeActivity;
import com.daltetec.sestyc.R;

import dialogs.ResultDialog;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import testutil.Finger;
import testutil.BackendRule;
import testutil.BackendTestRunner;

/** Part account, sign-up and login jobs (jobs/account.md 2-6), from the screens the visitor goes through. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LoginJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    private final UserPrefs prefs = new UserPrefs(RuntimeEnvironment.getApplication());

    // account-2: the welcome line leads to the slides; Next through the five slides shows Start, which opens Register.
    @Test
    public void welcomeAndSlidesLeadToRegister() {
        Activity welcome = start(OnBoardingWelcomeActivity.class, null);
        Intent slides = null;
        for (int i = 0; i < 100 && slides == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            slides = shadowOf(welcome).getNextStartedActivity();
        }
        Activity onBoarding = start(OnBoardingActivity.class, slides);
        for (int i = 0; i < 4; i++) Finger.tap(onBoarding.findViewById(R.id.nextButton));
        assertEquals(View.VISIBLE, onBoarding.findViewById(R.id.startButton).getVisibility());
        Finger.tap(onBoarding.findViewById(R.id.startButton));
        assertEquals(RegisterActivity.class.getName(), shadowOf(onBoarding).getNextStartedActivity().getComponent().getClassName());
        idleRequests();
    }

    // account-2: Back during the typed line or the pause after the logo leaves the welcome; no slides open later.
    @Test
    public void backFromTheWelcomeOpensNoSlides() {
        for (long ms : new long[] {1000, 4200}) {
            ActivityController<OnBoardingWelcomeActivity> c = Robolectric.buildActivity(OnBoardingWelcomeActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
            c.get().onBackPressed();
            c.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertNull("Back at " + ms + " ms", shadowOf(c.get()).getNextStartedActivity());
        }
    }

    // account-3: a new account is made with the login key of this device; a taken user name is shown on the field.
    @Test
    public void registerMakesTheAccountAndOpensMain() {
        rule.backend.createUser("taken", "t@mail.example", "x", null);
        RegisterActivity register = start(RegisterActivity.class, null);
        fill(register, "dave@mail.example", "taken", "Secret1");
        Finger.tap(register.findViewById(R.id.register_button));
        BackendRule.idleUntil(() -> register.getString(R.string.user_name_not_available).equals(text(register, R.id.username_error_text)));

        fill(register, "dave@mail.example", "dave", "Secret1");
        Finger.tap(register.findViewById(R.id.register_button));
        Intent main = awaitNext(register);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        User dave = rule.backend.userByName("dave");
        assertEquals(String.valueOf(dave.id), prefs.getUserId());
        assertEquals(new PasswordEncoder().encode("Secret1"), dave.password);
        assertFalse(prefs.getLoginKey().isEmpty());
        assertTrue(User.sameKey(dave.loginKey, prefs.getLoginKey()));
    }

    // account-3: an e-mail whose domain has a subdomain and a digit is taken.
    @Test
    public void registerTakesAnEmailWithASubdomain() {
        RegisterActivity register = start(RegisterActivity.class, null);
        fill(register, "erin@post.mail2.example", "erin", "Secret1");
        Finger.tap(register.findViewById(R.id.register_button));
        assertEquals(MainActivity.class.getName(), awaitNext(register).getComponent().getClassName());
        assertEquals("erin@post.mail2.example", rule.backend.userByName("erin").email);
    }

    // account-4: login stores the user and the follows read after it, then restores the chats; a wrong password is
    // shown.
    @Test
    public void loginWithPasswordOpensRestore() {
        User ann = rule.backend.createUser("ann", "ann@mail.example", new PasswordEncoder().encode("Secret1"), null);
        ann.following.add("77");
        RegisterActivity register = start(RegisterActivity.class, null);
        Finger.reach(register.findViewById(R.id.login_google_button));
        Finger.tap(register.findViewById(R.id.login_button));
        LoginActivityNew login = start(LoginActivityNew.class, shadowOf(register).getNextStartedActivity());
        logIn(login, "ann", "Wrong1");
        BackendRule.idleUntil(() -> login.getString(R.string.login_incorrect_password).equals(text(login, R.id.login_error_text)));

        logIn(login, "ann", "Secret1");
        Intent next = awaitNext(login);
        assertEquals(RestoreMessagesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(ann.id), prefs.getUserId());
        assertEquals("following", AppPreferences.sharedPreferences(login).getString("following77", ""));
        assertTrue(User.sameKey(ann.loginKey, prefs.getLoginKey()));
    }

    // account-4: from a new device the login asks for the mailed code; once it is typed the login goes through.
    @Test
    public void loginFromANewDeviceIsVerifiedByTheMailedCode() {
        rule.backend.createUser("ann", "ann@mail.example", new PasswordEncoder().encode("Secret1"), "fcm-old-phone");
        LoginActivityNew login = start(LoginActivityNew.class, new Intent().putExtra("task", ""));
        logIn(login, "ann", "Secret1");
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        BackendRule.idleUntil(() -> (asked[0] = shadowOf(login).getNextStartedActivityForResult()) != null);
        shadowOf(login).getNextStartedActivity();
        LoginAuthFailedActivity check = start(LoginAuthFailedActivity.class, asked[0].intent);
        BackendRule.idleUntil(() -> text(check, R.id.message).endsWith("ann@mail.example"));
        String code = rule.backend.lastCode("ann");
        int[] inputs = {R.id.input1, R.id.input2, R.id.input3, R.id.input4, R.id.input5, R.id.input6};
        for (int i = 0; i < 6; i++) assertEquals("Code digit " + (i + 1), ((EditText) check.findViewById(inputs[i])).getHint().toString());
        for (int i = 0; i < 6; i++) ((EditText) check.findViewById(inputs[i])).setText(code.substring(i, i + 1));
        BackendRule.idleUntil(check::isFinishing);
        shadowOf(login).receiveResult(asked[0].intent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        assertEquals(RestoreMessagesActivity.class.getName(), awaitNext(login).getComponent().getClassName());
        assertTrue(rule.backend.userByName("ann").devices.contains(prefs.getFcmToken()));
    }

    // account-5: after Google sign-in with a new e-mail the account is made from the chosen name, then the optional
    // data are saved (signed request) and Main opens. Google's own sign-in is not rebuilt here.
    @Test
    public void googleSignUpSavesTheOptionalData() {
        Activity google = start(RegisterGoogleActivity.class, new Intent().putExtra("email", "gina@mail.example"));
        assertEquals("User name / Password", ((EditText) google.findViewById(R.id.user_name_input)).getHint() + " / " + ((EditText) google.findViewById(R.id.password_input)).getHint());
        ((EditText) google.findViewById(R.id.user_name_input)).setText("gina");
        ((EditText) google.findViewById(R.id.password_input)).setText("Secret1");
        Finger.tap(google.findViewById(R.id.register_button));
        Activity optional = start(RegisterOptionalActivity.class, awaitNext(google));
        ((Spinner) optional.findViewById(R.id.genderSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        Finger.tap(optional.findViewById(R.id.finish_button));
        assertEquals(MainActivity.class.getName(), awaitNext(optional).getComponent().getClassName());
        User gina = rule.backend.userByName("gina");
        assertEquals("gina@mail.example", gina.email);
        assertEquals("1", gina.gender);
    }

    // account-6: "forgot password" mails a recovery code to a known user (by e-mail or name); an unknown one gets the
    // failure dialog.
    @Test
    public void forgotPasswordMailsACode() {
        rule.backend.createUser("annie", "annie@mail.example", "x", null);
        LoginActivityNew login = start(LoginActivityNew.class, new Intent().putExtra("task", ""));
        Finger.tap(login.findViewById(R.id.forgot_password_button));
        Intent forgotIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(login.getString(R.string.recovery_code_send_success), recover(forgotIntent, "annie@mail.example"));
        assertNotNull(rule.backend.lastCode("annie"));
        assertEquals(login.getString(R.string.recovery_code_send_success), recover(forgotIntent, "annie"));
        assertEquals(login.getString(R.string.recovery_code_send_failed), recover(forgotIntent, "nobody"));
        rule.backend.createUser("bert", "bert@post.mail2.example", "x", null);
        assertEquals(login.getString(R.string.recovery_code_send_success), recover(forgotIntent, "bert@post.mail2.example"));
    }

    /** Types the name on the forgot screen, sends, waits for the delivery screen's answer: the dialog's message. */
    private String recover(Intent forgotIntent, String userName) {
        Activity forgot = start(ForgotPasswordActivity.class, forgotIntent);
        assertEquals("User name or e-mail", ((EditText) forgot.findViewById(R.id.userNameInput)).getHint().toString());
        ((EditText) forgot.findViewById(R.id.userNameInput)).setText(userName);
        Finger.tap(forgot.findViewById(R.id.sendButton));
        Activity delivered = start(ResetPasswordDeliveredActivity.class, shadowOf(forgot).getNextStartedActivity());
        BackendRule.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ResultDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.statusMessage);
        String shown = message.getText().toString();
        ShadowDialog.getLatestDialog().dismiss();
        return shown;
    }

    private void logIn(LoginActivityNew login, String userName, String password) {
        assertEquals("User name / Password", ((EditText) login.findViewById(R.id.user_name_input)).getHint() + " / " + ((EditText) login.findViewById(R.id.password_input)).getHint());
        ((EditText) login.findViewById(R.id.user_name_input)).setText(userName);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        Finger.tap(login.findViewById(R.id.login_button));
    }

    private static void fill(Activity register, String email, String userName, String password) {
        ((EditText) register.findViewById(R.id.email_input)).setText(email);
        ((EditText) register.findViewById(R.id.user_name_input)).setText(userName);
        ((EditText) register.findViewById(R.id.password_input)).setText(password);
        ((EditText) register.findViewById(R.id.confirm_password_input)).setText(password);
    }

    /** Lets the fire-and-forget requests of a screen (pre-user log) reach the stand-in before the test ends. */
    private static void idleRequests() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static Intent awaitNext(Activity a) {
        Intent[] next = new Intent[1];
        BackendRule.idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
