package com.daltetec.sestyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.util.UserPrefs;
import com.daltetec.sestyc.Activities.Login.StartJobsTest;
import com.daltetec.sestyc.Activities.PostDetail.PostsJobsTest;
import com.daltetec.sestyc.Activities.Settings.SettingsActivity;
import com.daltetec.sestyc.Moments.MomentDetailActivity;
import com.daltetec.sestyc.Moments.MomentDetailByIdActivity;
import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.SignedIn;

/** The public void x(View) handlers of the screens, bound by android:onClick in the layouts they inflate. */
@RunWith(BackendTestRunner.class)
public class OnClickHandlersTest {
  @Rule public BackendRule rule = new BackendRule();

  /** Each screen whose handlers no code sets as listeners, and the layout it inflates. */
  private static final Object[][] SCREENS = {
    {SettingsActivity.class, R.layout.activity_settings},
    {com.daltetec.sestyc.Activities.Settings.SettingAccountPrivacyActivity.class, R.layout.activity_setting_account_privacy},
    {com.daltetec.sestyc.Activities.Settings.SettingAccountSettingActivity.class, R.layout.activity_setting_account_setting},
    {com.daltetec.sestyc.Activities.Settings.SettingEditProfileActivity.class, R.layout.activity_setting_edit_profile},
    {com.daltetec.sestyc.Activities.Settings.NotificationSettingActivity.class, R.layout.activity_notification_setting},
    {com.daltetec.sestyc.Activities.Login.Register.RegisterActivity.class, R.layout.activity_register},
    {com.daltetec.sestyc.Activities.Login.Register.RegisterOptionalActivity.class, R.layout.activity_register_optional},
    {com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityPrivate.class, R.layout.activity_chat_room_private},
    {com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityGroup.class, R.layout.activity_chat_room_group},
    {com.daltetec.sestyc.Activities.Group.GroupSettingActivity.class, R.layout.activity_group_setting},
    {com.daltetec.sestyc.Activities.Group.InviteFriendToGroupActivity.class, R.layout.activity_invite_friend_to_group},
    {com.daltetec.sestyc.Activities.InviteActivity.class, R.layout.activity_invite},
    {CallActivity.class, R.layout.activity_call},
    {com.daltetec.sestyc.Moments.MomentDetailActivity.class, R.layout.activity_moment_detail},
    {com.daltetec.sestyc.Moments.MomentTextDetailActivity.class, R.layout.activity_moment_text_detail},
    {com.daltetec.sestyc.Moments.MomentRepostedDetailActivity.class, R.layout.activity_moment_reposted_detail_new},
    {com.daltetec.sestyc.Moments.MomentCarouselRepostedDetailActivity.class, R.layout.activity_moment_carousel_reposted_detail_new},
    {PostEditorActivity.class, R.layout.activity_post_editor},
    {PostEditorCarouselActivity.class, R.layout.activity_post_editor_carousel},
    {PostEditorRepostedActivity.class, R.layout.activity_post_editor_reposted},
    {PostEditorRepostedCarouselActivity.class, R.layout.activity_post_editor_reposted_carousel},
    {ResetPasswordActivity.class, R.layout.activity_reset_password},
    {SendImageActivity.class, R.layout.activity_send_image},
    {SendVideoActivity.class, R.layout.activity_send_video},
    {SestycCameraVideoResult.class, R.layout.activity_sestyc_camera_video_result},
  };

  /**
   * For every public void x(View) of each screen, its layout (inflated on the screen itself) has a view whose
   * android:onClick resolves to that very method, so a tap runs it.
   */
  @Test
  public void everyHandlerHasAViewInTheLayoutItsScreenInflates() {
    List<String> missing = new ArrayList<>();
    for (Object[] screen : SCREENS) {
      Class<?> cls = (Class<?>) screen[0];
      Activity host = Robolectric.buildActivity(cls.asSubclass(Activity.class)).get();
      List<View> views = new ArrayList<>();
      collect(LayoutInflater.from(host).inflate((Integer) screen[1], new FrameLayout(host), false), views);
      for (Method handler : cls.getDeclaredMethods()) {
        if (!Modifier.isPublic(handler.getModifiers()) || handler.getReturnType() != void.class
            || handler.getParameterTypes().length != 1 || handler.getParameterTypes()[0] != View.class) continue;
        if (!views.stream().anyMatch(v -> handler.equals(clickMethod(v, host)))) {
          missing.add(cls.getSimpleName() + "." + handler.getName());
        }
      }
    }
    assertEquals("handlers with no view", new ArrayList<String>(), missing);
  }

  /**
   * Settings → "Log out": the stay view (R.id.confirm) closes the dialog and keeps the user signed in; the "Log out"
   * view logs out once: the server logs out, the prefs are wiped, LoadingActivity starts.
   */
  @Test
  public void logoutFromSettingsEndsOnLoadingWithTheUserCleared() {
    backend.User ann = SignedIn.newUser(rule.backend, "ann");
    String key = ann.loginKey;
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

    byText(settings.getWindow().getDecorView(), "Log out").performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    dialog.findViewById(R.id.confirm).performClick();
    assertFalse(dialog.isShowing());
    assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
    assertEquals(key, ann.loginKey);

    byText(settings.getWindow().getDecorView(), "Log out").performClick();
    byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Log out").performClick();
    BackendRule.idleUntil(settings::isFinishing);

    assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
    Intent next = shadowOf(settings).getNextStartedActivity();
    assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
    assertFalse(settings.getSharedPreferences("sestyc", Context.MODE_PRIVATE).contains(UserPrefs.KEY_USER_ID));
    assertEquals("", ann.loginKey);
  }

  /** The dialogs that Settings.logout and MomentDetailActivity.optionButton open (and its copy link) show a word on each view a user taps. */
  @Test
  public void dialogsTheHandlersOpenShowTheirWords() {
    backend.User bob = rule.backend.createUser("bob", "bob@mail.example", "x", "fcm-bob");
    SignedIn.newUser(rule.backend, "ann");
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    byText(settings.getWindow().getDecorView(), "Log out").performClick();
    assertEquals(List.of("Stay signed in", "Log out"), words(ShadowDialog.getLatestDialog()));

    Object id = PostsJobsTest.post(rule.backend, bob, "Sea").get("id");
    Activity byId = Robolectric.buildActivity(MomentDetailByIdActivity.class, new Intent(RuntimeEnvironment.getApplication(),
        MomentDetailByIdActivity.class).putExtra("post_id", String.valueOf(id))).setup().get();
    Activity detail = Robolectric.buildActivity(MomentDetailActivity.class, StartJobsTest.next(byId)).setup().get();
    byText(detail.getWindow().getDecorView(), "Options").performClick();
    assertEquals(List.of("Share", "Share link", "Copy link", "Report", "Cancel"), words(ShadowDialog.getLatestDialog()));
    ShadowDialog.getLatestDialog().findViewById(R.id.option_copy_link).performClick();
    assertEquals(List.of("Copy link", "Share link", "Cancel"), words(ShadowDialog.getLatestDialog()));
  }

  /** The words of the shown views of a dialog that a tap acts on. */
  private static List<String> words(Dialog d) {
    List<View> all = new ArrayList<>();
    collect(d.getWindow().getDecorView(), all);
    return all.stream().filter(v -> v instanceof TextView && v.isShown() && v.hasOnClickListeners())
        .map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList());
  }

  /** The method an android:onClick view calls on host, or null. */
  private static Method clickMethod(View v, Context host) {
    View.OnClickListener l = shadowOf(v).getOnClickListener();
    if (l == null || !l.getClass().getName().endsWith("DeclaredOnClickListener")) return null;
    try {
      ReflectionHelpers.callInstanceMethod(l, "resolveMethod",
          ClassParameter.from(Context.class, host), ClassParameter.from(String.class, ReflectionHelpers.getField(l, "mMethodName")));
    } catch (IllegalStateException noSuchHandler) {
      return null;
    }
    return ReflectionHelpers.getField(l, "mResolvedMethod");
  }

  private static void collect(View v, List<View> out) {
    out.add(v);
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
  }

  private static View byText(View root, String text) {
    List<View> all = new ArrayList<>();
    collect(root, all);
    return all.stream().filter(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())).findFirst().get();
  }
}
