package com.daltetec.sestyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.util.UserPrefs;
import com.daltetec.sestyc.Activities.Settings.SettingsActivity;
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

  /** Settings → "Log out" → the dialog's confirm: the server logs out, the prefs are wiped, LoadingActivity starts. */
  @Test
  public void logoutFromSettingsEndsOnLoadingWithTheUserCleared() {
    backend.User ann = SignedIn.newUser(rule.backend, "ann");
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

    byText(settings.getWindow().getDecorView(), "Log out").performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    BackendRule.idleUntil(settings::isFinishing);

    Intent next = shadowOf(settings).getNextStartedActivity();
    assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
    assertFalse(settings.getSharedPreferences("sestyc", Context.MODE_PRIVATE).contains(UserPrefs.KEY_USER_ID));
    assertEquals("", ann.loginKey);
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
