/*
 * Plays a horizontal pager of story users, with ad entries merged in by StoryListUtils.insertAds,
 * and acts as the StoryActionListener for its pages. The story list, ads, start position, start
 * story item and a camera flag come in as intent extras built by createIntent or
 * createIntentWithAds. Page callbacks move the pager back or forward, mark stories viewed, remove
 * stories, send comments as private chat messages, open profiles or ad targets, and record opened
 * ads. Leaving through onBackPressed hands the non-ad entries and the opened ad ids back as the
 * activity result.
 */
package com.daltetec.sestyc.Activities.Story;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.messaging.ChatRoomStore;
import app.messaging.MessageBuilder;
import app.messaging.PrivateChatManager;
import app.story.StoryActionListener;
import app.story.StoryListUtils;
import app.story.StoryPagerAdapter2;
import app.util.CustomToast2;
import app.util.DeeplinkRouter;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileByIdActivity;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityPrivate;
import com.daltetec.sestyc.Camera.SestycCustomCamera;
import com.daltetec.sestyc.Objects.StoryAd;
import com.daltetec.sestyc.Objects.StoryData;
import com.daltetec.sestyc.Objects.StoryList;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.StoryCommentService;
import com.daltetec.sestyc.Services.StoryViewService;
import com.daltetec.sestyc.Services.messaging.SendPrivateMessageService;
import com.daltetec.sestyc.Services.messaging.SendPrivateStoryMessageService;

import java.util.ArrayList;

public class StoryPlayerActivity extends AppCompatActivity implements StoryActionListener {
    private ViewPager viewPager;
    private StoryPagerAdapter2 adapter;
    /**
     * After onCreate this holds the merged list, so its indexes match pager positions, ad entries
     * included.
     */
    private ArrayList<StoryData> storyDataList = new ArrayList<>();
    private ArrayList<StoryAd> storyAdList = new ArrayList<>();
    /**
     * Ad ids opened in this session; onAdClicked uses it to open each ad once, and onBackPressed
     * returns it to the caller.
     */
    private final ArrayList<String> viewedAdIds = new ArrayList<>();
    /**
     * When true, selecting pager page 0 opens the camera instead of a story, and stepping back
     * stops at page 1.
     */
    private boolean useCamera = false;

    /**
     * Calls clearAdLoaders on every non-ad entry; getNonAdStories runs it before collecting the
     * entries that go back to the caller.
     */
    private void prepareStories() {
        for (int i = 0; i < storyDataList.size(); i++) {
            if (storyDataList.get(i).getType() != 103) {
                storyDataList.get(i).clearAdLoaders();
            }
        }
    }

    /**
     * Filters out type 103 entries, so the caller gets back only user stories in pager order, with
     * removals from onCaptionChanged and viewed flags from onUserSelected applied.
     */
    private ArrayList<StoryData> getNonAdStories() {
        prepareStories();
        ArrayList<StoryData> list = new ArrayList<>();
        for (int i = 0; i < storyDataList.size(); i++) {
            if (storyDataList.get(i).getType() != 103) {
                list.add(storyDataList.get(i));
            }
        }
        return list;
    }

    /**
     *
     * @param context Activity context
     * @param storyDataList List of story users
     * @param useCamera whether page 0 opens the camera
     * @param position index of current user in storyDataList
     * @param startStoryItem index of current user's story
     */
    public static Intent createIntent(Context context, ArrayList<StoryData> storyDataList, boolean useCamera, int position, int startStoryItem) {
        Intent intent = new Intent(context, StoryPlayerActivity.class);
        intent.putExtra("story_data_list", storyDataList);
        intent.putExtra("use_camera", useCamera);
        intent.putExtra("start_position", position);
        // An empty ad list is put here rather than none, so the cast in onCreate always gets a
        // list to pass to insertAds.
        intent.putExtra("story_ad_list", new ArrayList<StoryAd>());
        intent.putExtra("start_story_item", startStoryItem);
        return intent;
    }

    /**
     *
     * @param context Activity context
     * @param storyDataList List of story users
     * @param useCamera whether page 0 opens the camera
     * @param position index of current user in storyDataList
     * @param storyAdList List of ads
     * @param startStoryItem index of current user's story
     */
    public static Intent createIntentWithAds(Context context, ArrayList<StoryData> storyDataList,
                                             boolean useCamera, int position, ArrayList<StoryAd> storyAdList, int startStoryItem) {
        Intent intent = new Intent(context, StoryPlayerActivity.class);
        intent.putExtra("story_data_list", storyDataList);
        intent.putExtra("use_camera", useCamera);
        intent.putExtra("start_position", position);
        intent.putExtra("story_ad_list", storyAdList);
        intent.putExtra("start_story_item", startStoryItem);
        return intent;
    }

    private void goToPreviousStory() {
        try {
            int cameraOffset = useCamera ? 1 : 0;
            // With the camera page at index 0, index 1 is the first real story: with useCamera
            // true and current item 1, the player closes instead of scrolling to the camera page,
            // and without a camera, item 0 closes it.
            if (viewPager.getCurrentItem() <= cameraOffset) {
                onBackPressed();
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void goToNextStory() {
        try {
            // The bound counts every entry in the merged list, ads included; with five entries,
            // moving on from item 4 closes the player.
            if (viewPager.getCurrentItem() >= storyDataList.size() - 1) {
                onBackPressed();
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onCaptionChanged(String storyId) {
        // Removes the story with this id; drops the user when no stories remain
        try {
            // goes through all user in story data list,
            for (int i = 0; i < storyDataList.size(); i++) {
                // and select those of story type (101)
                if (storyDataList.get(i).getType() == 101) {
                    // Goes through all story,
                    for (int j = 0; j < storyDataList.get(i).getStoryList().size(); j++) {
                        // and delete the one with story id match
                        if (storyDataList.get(i).getStoryList().get(j).getStoryId().equals(storyId)) {

                            // Removal happens at most once per user, because break leaves the
                            // inner loop right after, and onBackPressed returns the shortened list
                            // to the caller. When the last story goes, the whole user entry is
                            // removed, so getNonAdStories no longer includes it.
                            storyDataList.get(i).getStoryList().remove(j);
                            if (storyDataList.get(i).getStoryList().size() == 0) {
                                storyDataList.remove(i);
                            }
                            onBackPressed();
                            break;
                        }

                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStoryUpdated(StoryData userData, String storyId, String message) {
        try {
            // The soft keyboard is hidden first, using whichever view has focus; if none does,
            // this step is skipped.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // send story comment
            CustomToast2.showToast(getApplicationContext(), getString(R.string.comment_sent));
            // The comment goes to the story through StoryCommentService, and the same text also
            // goes to the story owner as private messages below, in a chat whose room id is the
            // owner's user id.
            StoryCommentService.startCommentTask(getApplicationContext(), storyId, message);

            // send private comment message
            PrivateChatManager chatManager = new PrivateChatManager(getApplicationContext(), userData.getUserId(), userData.getDisplayName(), userData.getDisplayPicture());

            ChatRoomStore chatrooms = new ChatRoomStore(getApplicationContext());
            // Two chat-room updates and two sends follow in order. First comes a story reference
            // built from the story id with code 1010, whose chat preview is the shared_a_post
            // string. Then comes the comment text itself as a type 101 message. Each has a
            // chatManager notification call and its own service start.
            chatrooms.createChatRoom(userData.getUserId(), userData.getDisplayName(), userData.getDisplayPicture(), getString(R.string.shared_a_post), "private_chat");
            chatManager.sendStoryNotification("", MessageBuilder.create().createCaptionMessage(storyId, "", 1010));

            Intent serviceIntent = new Intent(getApplicationContext(), SendPrivateStoryMessageService.class);
            serviceIntent.putExtra("chatRoomId", userData.getUserId());
            serviceIntent.putExtra("storyId", storyId);
            startService(serviceIntent);

            chatrooms.createChatRoom(userData.getUserId(), userData.getDisplayName(), userData.getDisplayPicture(), message, "private_chat");
            chatManager.sendMediaNotification("", MessageBuilder.create().setFlagged(false).createFullMessage(message, "", "", "", 101));

            Intent messageServiceIntent = new Intent(getApplicationContext(), SendPrivateMessageService.class);
            messageServiceIntent.putExtra("chatRoomId", userData.getUserId());
            messageServiceIntent.putExtra("textMessage", message);
            messageServiceIntent.putExtra("isForward", false);
            messageServiceIntent.putExtra("imageMessage", "");
            messageServiceIntent.putExtra("videoMessage", "");
            messageServiceIntent.putExtra("stickerMessage", "");
            messageServiceIntent.putExtra("messageType", 101);
            startService(messageServiceIntent);

            // After both messages are queued, the private chat with the story owner is opened.
            startActivity(ChatRoomActivityPrivate.createChatIntent(getApplicationContext(), userData.getUserId(), userData.getDisplayName(), userData.getDisplayPicture()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        try {
            // runOnUiThread keeps the pager change on the main thread, whichever thread the page
            // calls back on.
            runOnUiThread(this::goToPreviousStory);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStoryClosed() {
        onBackPressed();
    }

    @Override
    public void onStoryDeleted() {
        try {
            // After a deletion the player moves on to the next entry, or closes when it is on the
            // last one.
            runOnUiThread(this::goToNextStory);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAdClicked(StoryAd ad) {
        // Opens an ad only the first time its id is clicked in this session; later clicks on the
        // same ad do nothing.
        if (!viewedAdIds.contains(ad.getAdId())) {
            StoryAd.openAd(getApplicationContext(), ad);
            viewedAdIds.add(ad.getAdId());
        }
    }

    // Returns the remaining stories and the viewed ad ids to the caller
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("story_data_list", getNonAdStories());
        intent.putExtra("story_ad_viewed", viewedAdIds);
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyStoryTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_player);

        // Get intent values
        int startingPosition = getIntent().getIntExtra("start_position", 0);
        storyAdList = (ArrayList<StoryAd>) getIntent().getSerializableExtra("story_ad_list");
        // Both lists are read with unchecked casts, and createIntent and createIntentWithAds
        // always put ArrayLists. startingPosition goes to insertAds and is then used as an index
        // into the merged list for the pager.
        ArrayList<StoryData> rawStories = (ArrayList<StoryData>) getIntent().getSerializableExtra("story_data_list");
        // Combine stories with ads
        storyDataList = StoryListUtils.insertAds(rawStories, storyAdList, startingPosition);

        useCamera = getIntent().getBooleanExtra("use_camera", false);

        // Initialize views
        viewPager = findViewById(R.id.viewPager);
        // Keeps up to four pages on each side of the current one alive in the pager.
        viewPager.setOffscreenPageLimit(4);

        adapter = new StoryPagerAdapter2(getSupportFragmentManager(), getApplicationContext(), storyDataList, startingPosition);
        adapter.setStartItem(getIntent().getIntExtra("start_story_item", 0));

        viewPager.setAdapter(adapter);

        // The page listener is added only after this jump, so the initial selection never triggers
        // the camera check, even at position 0.
        viewPager.setCurrentItem(startingPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (useCamera && position == 0) {
                    // page 0 is the camera page: open the camera instead
                    Intent intent = new Intent(getApplicationContext(), SestycCustomCamera.class);
                    intent.putExtra("task", 3);
                    startActivity(intent);
                    // finish is called directly here, so the result that onBackPressed would set
                    // is not delivered on this path.
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    // Tells the adapter which page is current; the null check covers the time
                    // after onDestroy sets the adapter to null.
                    if (adapter != null) adapter.setCurrentPosition(viewPager.getCurrentItem());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Pages within one page width of centre fade and shrink toward the edge: at
                // position 0.5 and at -0.5, alpha is 0.5 and scale is 0.75. Pages outside [-1, 1]
                // keep their last alpha and scale and get only the translation and rotation below.
                if (position >= -1f && position < 0f) { // [-1,0)
                    page.setAlpha(alphaForNegative(position));
                    page.setScaleX(scaleForNegative(position)); // 가로 [1,0.5]
                    page.setScaleY(scaleForNegative(position)); // 세로 [1,0.5]
                } else if (position >= 0f && position <= 1f) { // [0,1]
                    page.setAlpha(alphaForPositive(position));
                    page.setScaleX(scaleForPositive(position)); // 가로 [1,0.5]
                    page.setScaleY(scaleForPositive(position)); // 세로[1,0.5]
                }

                page.setTranslationX(translationFor(page, position));
                // At position 0.5, a 1000-pixel-wide page is rotated 45 degrees about Y and
                // shifted by 1000 / 5 * 0.5 * -1 = -100 pixels.
                page.setRotationY(rotationFor(position));
            }

            private float alphaForNegative(float position) { // [-1, 0)
                return position + 1; // [ 0, 1)
            }

            private float alphaForPositive(float position) { // [0, 1]
                return 1 - position; // [ 0, 1]
            }

            private float scaleForNegative(float position) { // [-1, 0)
                return position * 0.5f + 1; // [ 0.5, 1)
            }

            private float scaleForPositive(float position) { // [0, 1]
                return 1 - position * 0.5f; // [ 0.5, 1]
            }

            private float rotationFor(float position) {
                return position * 90f;
            }

            private float translationFor(View page, float position) {
                return page.getMeasuredWidth() / 5f * position * -1f;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // The fragments held by the adapter are released and the field is cleared, which is
            // why onPageSelected checks for null.
            adapter.releaseFragments();
            adapter = null;
        }
    }

    @Override
    public void onUserSelected(String storyId) {
        try {
            for (int i = 0; i < storyDataList.size(); i++) {
                if (storyDataList.get(i).getType() == 101) {
                    ArrayList<StoryList> storyLists = storyDataList.get(i).getStoryList();
                    for (int j = 0; j < storyLists.size(); j++) {
                        if (storyLists.get(j).getStoryId().equals(storyId)) {
                            // set story data to viewed = true
                            storyDataList.get(i).getStoryList().get(j).setViewed(true);

                            // send story view service
                            if (!storyDataList.get(i).getUserId().equals(UserPrefs.getStoredUserId(getApplicationContext()))) {
                                // The view is only reported when the story owner is not the stored
                                // current user, so opening your own stories records no view.
                                StoryViewService.viewStory(getApplicationContext(), storyId);
                            }
                            // Story ids are matched once, since the method returns on the first
                            // hit.
                            return;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPositionChanged(int position) {
        try {
            // position indexes the merged list, so ad entries are reached here too.
            StoryData storyData = storyDataList.get(position);
            if (storyData.getType() == 103) {
                StoryAd ad = storyData.getStoryAd();
                // Ads with hasWoiloAccount true open the profile-by-id screen with the ad's user
                // id; the others hand the advertiser URL to DeeplinkRouter.
                if (ad.hasWoiloAccount()) {
                    Intent intent = new Intent(getApplicationContext(), OtherProfileByIdActivity.class);
                    intent.putExtra("user_id", ad.getWoiloUserId());
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } else {
                    DeeplinkRouter.openDeeplink(this, ad.getAdvertiserUrl());
                }
            } else {
                // A story user opens OtherProfileActivity with the id, name and picture taken from
                // the entry.
                Intent intent = new Intent(getApplicationContext(), OtherProfileActivity.class);
                intent.putExtra("user_id", storyData.getUserId());
                intent.putExtra("display_name", storyData.getDisplayName());
                intent.putExtra("display_picture", storyData.getDisplayPicture());
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
