package com.daltetec.sestyc;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.sestyc.Activities.Settings.SettingReportActivity;
import com.daltetec.sestyc.Story.StoryImageEdit;
import com.daltetec.sestyc.Story.StoryImageResult;
import com.daltetec.sestyc.Story.WatchStoryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * What the screens expect of their layouts and themes at run time, screen by screen: the class each
 * looked-up view is cast to, the views whose visibility the code tests before acting (busy progress bars, panels
 * it toggles open), which must start hidden, and the screens that use the support action bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenExpectationsTest {

  /** Per layout: pairs of view id and the class the code casts it to. */
  private static final Object[][] CASTS = {
      {R.layout.fragment_story_other, R.id.nextButton, RelativeLayout.class, R.id.beforeButton, RelativeLayout.class},
      {R.layout.bs_story_view, R.id.closeButton, ImageView.class},
      {R.layout.jalrerix_share_bottom_sheet, R.id.share_link, TextView.class, R.id.share_copy_link, TextView.class},
      {R.layout.jalrerix_comment_bottom_sheet, R.id.inputGif, ImageView.class},
      {R.layout.activity_setting_content_creator, R.id.displayContentUploaded, TextView.class, R.id.displayEarning, TextView.class},
      {R.layout.home_no_latest_row, R.id.noLatestText, TextView.class},
      {R.layout.home_jalrerix_row, R.id.jalrerixTitle, TextView.class},
      {R.layout.home_friend_row, R.id.friendTitle, TextView.class},
      {R.layout.activity_news_category, R.id.actionBarTitle, TextView.class},
      {R.layout.activity_search_news, R.id.actionBarBack, ImageView.class},
      {R.layout.activity_news_site, R.id.actionBarTitle, TextView.class, R.id.actionBarSubtitle, TextView.class,
          R.id.actionBarBack, ImageView.class, R.id.actionBarShare, ImageView.class},
      {R.layout.activity_nft_buy, R.id.offerPrice, TextView.class, R.id.offerTimeStamp, TextView.class, R.id.offerOwner, TextView.class},
      {R.layout.activity_nft_detail, R.id.actionBarBack, ImageView.class, R.id.nftTitle, TextView.class, R.id.actionBarShare, ImageView.class},
      {R.layout.activity_public_chat_room, R.id.actionBarBack, ImageView.class, R.id.actionBarTitle, TextView.class},
      {R.layout.activity_call_me_find_mate, R.id.exitButton, ImageView.class, R.id.balloonCountView, TextView.class},
      {R.layout.activity_topup_balloon, R.id.actionBarBack, ImageView.class},
      {R.layout.activity_rewarded_task_agreement, R.id.actionBarBack, ImageView.class},
      {R.layout.activity_rewarded_task, R.id.actionBarBack, ImageView.class, R.id.actionBarHelp, ImageView.class},
      {R.layout.activity_jalrerix_search_video, R.id.actionBarBack, ImageView.class, R.id.actionBarTitle, TextView.class},
      {R.layout.activity_jalrerix_search, R.id.actionBarBack, ImageView.class},
  };

  /** Per layout: the views the code acts on only while hidden, or opens itself. */
  private static final int[][] HIDDEN = {
      {R.layout.activity_other_profile, R.id.followProgressBar, R.id.followRequestProgressBar,
          R.id.privateAccountFriendRecommendationContainer, R.id.friendRecommendationContainer},
      {R.layout.rv_item_follower_following, R.id.followProgressBar},
      {R.layout.activity_settings, R.id.progressBar},
      {R.layout.activity_sestyc_custom_camera, R.id.progressBar, R.id.add_text_color_recycler_view},
      {R.layout.activity_story_editor, R.id.progressBar, R.id.add_text_input, R.id.add_text_color_recycler_view,
          R.id.recycler_view_filter_list},
      {R.layout.activity_story_video_result, R.id.preview_video},
      {R.layout.activity_moment_image_filter, R.id.progressBar},
      {R.layout.bs_nft_report, R.id.progressBar},
      {R.layout.bs_report_post, R.id.progressBar},
      {R.layout.report_user_dialog, R.id.progressBar},
      {R.layout.jalrerix_comment_input_bottom_sheet, R.id.stickerInputContainer, R.id.gifInputContainer,
          R.id.sticker_loading, R.id.sticker_empty},
      {R.layout.activity_share_news, R.id.progressBar},
      {R.layout.activity_share_post, R.id.progressBar},
      {R.layout.activity_watch_story, R.id.storyCommentInputContainer},
      {R.layout.activity_story_image_edit, R.id.addTextContainer},
      {R.layout.activity_moment_text_detail, R.id.stickerInputContainer, R.id.sticker_loading, R.id.sticker_empty},
      {R.layout.activity_moment_reposted_detail_new, R.id.stickerInputContainer, R.id.sticker_loading, R.id.sticker_empty,
          R.id.savePostDialog},
      {R.layout.activity_moment_carousel_reposted_detail_new, R.id.stickerInputContainer, R.id.sticker_loading,
          R.id.sticker_empty, R.id.savePostDialog},
      {R.layout.activity_moment_detail, R.id.stickerInputContainer, R.id.sticker_loading, R.id.sticker_empty, R.id.savePostDialog},
      {R.layout.activity_post_detail, R.id.stickerInputContainer, R.id.gifInputContainer, R.id.sticker_loading,
          R.id.sticker_empty, R.id.followProgressBar},
      {R.layout.activity_repost_moment_carousel, R.id.actionBarLoading},
      {R.layout.activity_repost_moment_setup, R.id.actionBarLoading},
      {R.layout.activity_chat_room_group, R.id.stickerInputContainer, R.id.fileInputContainer, R.id.sticker_loading,
          R.id.sticker_empty, R.id.uploadingVoiceProgressContainer, R.id.uploadingProgressContainer,
          R.id.uploadingVideoProgressContainer, R.id.uploadingFileProgressContainer},
      {R.layout.activity_chat_room_private, R.id.stickerInputContainer, R.id.fileInputContainer, R.id.sticker_loading,
          R.id.sticker_empty, R.id.chatInputSend, R.id.uploadingVoiceProgressContainer, R.id.uploadingProgressContainer,
          R.id.uploadingVideoProgressContainer, R.id.uploadingFileProgressContainer},
      {R.layout.activity_text_receiver, R.id.progressBar},
      {R.layout.activity_forward_message, R.id.progressBar},
      {R.layout.activity_gallery_receiver, R.id.progressBar},
      {R.layout.activity_setting_report, R.id.send_button},
      {R.layout.activity_setting_account_setting, R.id.password_edit_container, R.id.user_name_edit_container},
      {R.layout.activity_create_nft_confirmation, R.id.progressBar},
      {R.layout.activity_nft_buy, R.id.buyProgressBar},
      {R.layout.activity_nft_detail, R.id.progressBar},
      {R.layout.activity_nft_sell, R.id.sellProgressBar},
      {R.layout.activity_nft_accept_offer, R.id.progressBar},
      {R.layout.activity_public_chat_room, R.id.stickerInputContainer, R.id.sticker_loading, R.id.sticker_empty},
      {R.layout.activity_call_me_history, R.id.recyclerView},
      {R.layout.activity_select_video_category, R.id.closeIcon},
      {R.layout.activity_jalrerix_search, R.id.closeIcon},
      {R.layout.activity_random_chat_room, R.id.stickerInputContainer, R.id.sticker_loading, R.id.sticker_empty,
          R.id.uploadingImageContainer},
      {R.layout.activity_anonymous_chat_room, R.id.progressBar, R.id.membersContainer},
      {R.layout.activity_anonymous_create_chat_room, R.id.progressBar},
      {R.layout.rv_item_faq, R.id.hidden_layout},
      {R.layout.rv_item_sestyc_wallet_faq, R.id.hidden_layout},
      {R.layout.activity_call, R.id.incoming_call_container, R.id.out_going_call_container, R.id.on_calling_container,
          R.id.on_video_calling_container},
      {R.layout.activity_invite_friend_to_group, R.id.unstable_connection},
      {R.layout.activity_group_detail, R.id.progressBar},
      {R.layout.activity_upload_task_proof_image, R.id.progressBar},
  };

  /** Screens that call getSupportActionBar() and use what it returns. */
  private static final Class<?>[] ACTION_BAR = {
      ShowImageActivityNew.class, SendImageActivity.class, SendVideoActivity.class, FriendListActivity.class,
      SestycCameraImageResult.class, SestycCameraVideoResult.class, WatchStoryActivity.class,
      StoryImageEdit.class, StoryImageResult.class, SettingReportActivity.class,
  };

  private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
  private final List<String> failures = new ArrayList<>();

  @Test
  public void eachScreenFindsItsViewsAsTheCodeExpectsThem() {
    for (Object[] row : CASTS) {
      View root = inflate((Integer) row[0]);
      for (int i = 1; i < row.length; i += 2) {
        View view = root.findViewById((Integer) row[i]);
        if (!((Class<?>) row[i + 1]).isInstance(view)) {
          fail(row[0], (Integer) row[i], "is " + (view == null ? "missing" : view.getClass().getSimpleName())
              + ", the code casts it to " + ((Class<?>) row[i + 1]).getSimpleName());
        }
      }
    }
    for (int[] row : HIDDEN) {
      View root = inflate(row[0]);
      for (int i = 1; i < row.length; i++) {
        View view = root.findViewById(row[i]);
        if (view == null || view.getVisibility() != View.GONE) {
          fail(row[0], row[i], view == null ? "is missing" : "starts visible");
        }
      }
    }
    for (Class<?> screen : ACTION_BAR) {
      try {
        int theme = context.getPackageManager().getActivityInfo(new ComponentName(context, screen), 0).getThemeResource();
        TypedArray a = new ContextThemeWrapper(context, theme).obtainStyledAttributes(
            new int[] {androidx.appcompat.R.attr.windowActionBar, androidx.appcompat.R.attr.windowNoTitle});
        if (!a.getBoolean(0, false) || a.getBoolean(1, true)) {
          failures.add(screen.getSimpleName() + ": its theme has no action bar");
        }
        a.recycle();
      } catch (Exception e) {
        failures.add(screen.getSimpleName() + ": " + e);
      }
    }
    assertTrue(failures.size() + " mismatches:\n  " + String.join("\n  ", failures), failures.isEmpty());
  }

  private View inflate(int layout) {
    return LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
  }

  private void fail(Object layout, int id, String what) {
    failures.add(context.getResources().getResourceEntryName((Integer) layout) + "/"
        + context.getResources().getResourceEntryName(id) + " " + what);
  }
}
