/*
 * Detail screen for a private chat with one other user. It shows a header with name, picture and
 * verified badge; actions to call, mute or unmute, report and block; and a three-tab pager of
 * shared photos and videos, files and links under a MagicIndicator strip. onCreate reads the
 * partner's id, name and picture from the intent, builds the pager, then calls setupTabs,
 * bindHeader and updateMuteState before attaching the action listeners. The dark-mode flag from
 * the theme helper drives the tab colors. muteSettings is the store that onMuteClicked toggles and
 * updateMuteState reads. Blocking is delegated to BlockConfirmListener and BlockResponseListener,
 * which read userId, displayName and muteSettings from this activity.
 */
package com.daltetec.sestyc.Activities.Messaging.Detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.chat.detail.ChatDetailPagerAdapter;
import app.chat.dialog.ReportUserDialog;
import app.dialogs.ConfirmationSheet;
import app.messaging.ChatRoomStore;
import app.messaging.PrivateChatManager;
import app.ui.text.VerifiedBadge;
import app.util.CustomToast;
import app.util.ImageLoader;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Activities.UnderconstructionActivity;
import com.daltetec.sestyc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

public class DetailChatPrivateActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Package-private so the block listeners in this package can read the partner's id and name.
     * userId also keys the mute setting, the pager content and the badge lookup.
     */
    String userId, displayName, displayPicture;
    TextView displayNameView, muteText, titleText;
    CircleImageView displayPictureView;
    ImageView verifiedBadge,  muteIcon, backButton;
    LinearLayout callContainer, muteContainer, blockContainer, reportContainer;
    /**
     * Consulted only for the dark-mode check in updateMuteState, separately from the darkMode flag
     * that the tab colors use.
     */
    private final UserPrefs muteStateChecker = new UserPrefs(this);
    private ViewPager viewPager;
    private MagicIndicator tabIndicator;
    /**
     * Stays false until onCreate stores the theme result, so the color helpers below give
     * light-theme values if called before that.
     */
    private boolean darkMode = false;

    /**
     * Package-private so BlockResponseListener can remove this user's mute entry after a
     * successful block.
     */
    ChatRoomStore muteSettings;

    /**
     * Indicator and clip colors swap between themes. In dark mode the moving pill is blue with
     * white title text over it; in light mode the pill is white with blue text clipped over it.
     */
    private int indicatorColor(){
        String color ;
        if(darkMode){
            color = "#2e80eb";
        } else {
            color = "#ffffff";
        }

        return Color.parseColor(color);
    }

    private int tabClipColor(){
        String color ;
        if(darkMode){
            color = "#ffffff";
        } else {
            color = "#2e80eb";
        }

        return Color.parseColor(color);
    }

    private int tabBackgroundResource(){
        if(darkMode){
            return R.drawable.ui_dark_search_main_container_tab_background;
        } else {
            return R.drawable.ui_light_search_main_container_tab_background;
        }
    }

    /**
     * Color for title text outside the indicator: white in dark mode, light blue otherwise.
     */
    private int tabTextColor(){
        String color ;
        if(darkMode){
            color = "#ffffff";
        } else {
            color = "#82b3f3";
        }

        return Color.parseColor(color);
    }

    /**
     * Positions other than 0, 1 and 2 fall through to the empty string. getCount below returns 3,
     * so the navigator asks only for those three.
     */
    private String tabTitle(int position){
        String tabTitle = "";

        switch (position){
            case 0:{
                tabTitle = getString(R.string.photo_and_video);
                break;
            }
            case 1:{
                tabTitle = getString(R.string.file);
                break;
            }
            case 2:{
                tabTitle = getString(R.string.link);
                break;
            }
        }

        return tabTitle;
    }

    /**
     * Opens UnderconstructionActivity, passing the "call" string as its title extra.
     */
    private void onCallClicked(View view){
        startActivity(new Intent(getApplicationContext(), UnderconstructionActivity.class).putExtra("title", getString(R.string.call)));
    }

    /**
     * Toggles the flag: an existing setting for this user and the private-chat type is cleared,
     * otherwise one is added. Either way a success toast follows, and updateMuteState redraws the
     * icon and label from the store.
     */
    private void onMuteClicked(View view){
        if(muteSettings.hasSetting(userId, ChatRoomStore.privateChatType)){
            muteSettings.clearFlag(userId, ChatRoomStore.privateChatType);
            CustomToast.make(getApplicationContext())
                    .setMessage(getString(R.string.success_unmute_chat))
                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                    .setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.custom_toast_font_success))
                    .withDuration(Toast.LENGTH_SHORT)
                    .show();
        } else {
            muteSettings.putFlag(userId, ChatRoomStore.privateChatType);
            CustomToast.make(getApplicationContext())
                    .setMessage(getString(R.string.success_mute_chat))
                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                    .setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.custom_toast_font_success))
                    .withDuration(Toast.LENGTH_SHORT)
                    .show();
        }

        updateMuteState();
    }

    private void onReportClicked(View view){
        ReportUserDialog
                .newInstance(this)
                .setUserId(userId)
                .showDialog(getSupportFragmentManager());
    }

    private void onBlockClicked(View view){
        // A new manager is made for each click and handed to the confirm listener, which passes it
        // on so the response listener can clear this chat after a successful block.
        PrivateChatManager manager = new PrivateChatManager(getApplicationContext());

        // The display name is wrapped in a font tag with the blue used elsewhere on this screen
        // and placed in the sheet title, which is set with the true flag.
        String userDisplayName = "<font color= #2E80EB >" + displayName + "</font>";

        ConfirmationSheet confirmationSheet = ConfirmationSheet.create(getApplicationContext(), getString(R.string.user_block_dialog_description))
                .setTitle(true, getString(R.string.other_profile_option_block) + " " + userDisplayName)
                .setCancelTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_blue))
                .setCancelBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_transparent_border_blue_radius_50dp))
                .setPositiveText(getString(R.string.other_profile_option_block))
                .setListener(new BlockConfirmListener(this, manager));

        // Nothing is sent to the server until the user confirms in the sheet; cancelling leaves
        // the chat as it was.
        confirmationSheet.show(getSupportFragmentManager());
    }

    /**
     * Opens the other user's profile with the same three extras this screen received.
     * FLAG_ACTIVITY_NO_ANIMATION together with overridePendingTransition(0,0) suppresses the
     * transition.
     */
    private void onDisplayNameClicked(View view){
        Intent intent = new Intent(getApplicationContext(), OtherProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        intent.putExtra("user_id", userId);
        intent.putExtra("display_name", displayName);
        intent.putExtra("display_picture", displayPicture);

        startActivity(intent);

        overridePendingTransition(0,0);
    }

    /**
     * Identical to onDisplayNameClicked, so any change to the extras passed to the profile screen
     * has to be made in both.
     */
    private void onDisplayPictureClicked(View view){
        Intent intent = new Intent(getApplicationContext(), OtherProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        intent.putExtra("user_id", userId);
        intent.putExtra("display_name", displayName);
        intent.putExtra("display_picture", displayPicture);

        startActivity(intent);

        overridePendingTransition(0,0);
    }

    private void onBackClicked(View view){
        onBackPressed();
    }

    private void bindHeader(){
        displayNameView.setText(displayName);

        // An empty picture name falls back to the bundled default image. A non-empty one is
        // appended to the media path and loaded with a loading placeholder. A null display_picture
        // extra would fail at length(), so callers have to supply it.
        if(displayPicture.length() > 0){
            ImageLoader.with(this)
                    .setUrl("https://media.example/app-main/compressed-display-picture/" + displayPicture)
                    .setPlaceholder(R.drawable.loading_image)
                    .into(displayPictureView);
        } else {
            displayPictureView.setImageResource(R.drawable.default_profile);
        }

        // VerifiedBadge receives the badge view and decides for this userId what it shows.
        VerifiedBadge
                .create(getApplicationContext(), userId, verifiedBadge)
                .check();

        displayNameView.setOnClickListener(this::onDisplayNameClicked);
        displayPictureView.setOnClickListener(this::onDisplayPictureClicked);
        backButton.setOnClickListener(this::onBackClicked);
    }

    /**
     * Builds the tab strip: three equally weighted titles, each at least a third of the screen
     * width, with a rounded line indicator. Title clicks change the pager item, and
     * ViewPagerHelper.bind moves the indicator as the pager scrolls.
     */
    private void setupTabs(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        tabIndicator.setBackgroundResource(tabBackgroundResource());

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);

                float height = UIUtil.dip2px(context, 55.0);
                float paddingValue = UIUtil.dip2px(context, 5.0);

                // Worked values: a 55dp height minus 5dp padding top and bottom gives a 45dp pill.
                // It is offset 5dp from the edges, and a radius of half its height (22.5dp) makes
                // its ends fully round.
                float lineHeight = height - (2f * paddingValue);
                float lineWidth = UIUtil.dip2px(context, 100.0);

                indicator.setLineHeight(lineHeight);
                indicator.setLineWidth(lineWidth);
                indicator.setRoundRadius(lineHeight / 2);
                indicator.setYOffset(paddingValue);
                indicator.setXOffset(paddingValue);
                indicator.setColors(indicatorColor());
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ClipPagerTitleView simplePagerTitleView = new ClipPagerTitleView(context);
                simplePagerTitleView.setText(tabTitle(index));
                simplePagerTitleView.setTextColor(tabTextColor());
                simplePagerTitleView.setClipColor(tabClipColor());
                // Adjust mode with a weight of 1 shares the width equally, and the minimum keeps
                // each title at least a third of the screen; on a 1080 px wide screen that is 360
                // px.
                simplePagerTitleView.setMinimumWidth(screenWidth /3);
                // Text size and padding are given in pixels: 14dp converted with dip2px, and a
                // fixed 20 px on the left and right.
                simplePagerTitleView.setTextSize(UIUtil.dip2px(context, 14.0));
                simplePagerTitleView.setPadding(20,0,20,0);

                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is captured from getTitleView, so each title jumps to its own
                        // page.
                        viewPager.setCurrentItem(index);
                    }
                });

                return simplePagerTitleView;
            }

            @Override
            public int getCount() {
                // Fixed at three, matching the cases tabTitle handles.
                return 3;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1f;
            }
        });

        tabIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(tabIndicator, viewPager);
    }

    /**
     * The icon and label show the action a tap will take. A muted chat shows the unmute icon and
     * text, otherwise the mute ones, each in a dark or light variant.
     */
    private void updateMuteState(){
        if(muteSettings.hasSetting(userId, ChatRoomStore.privateChatType)){
            if(muteStateChecker.isDarkMode()){
                muteIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.unmute_dark));
                muteText.setText(getString(R.string.unmute));
            } else {
                muteIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.unmute_light));
                muteText.setText(getString(R.string.unmute));
            }
        } else {
            if(muteStateChecker.isDarkMode()){
                muteIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.mute_chat_dark));
                muteText.setText(getString(R.string.mute));
            } else {
                muteIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.mute_chat_light));
                muteText.setText(getString(R.string.mute));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // applyTheme's boolean result becomes the dark-mode flag, which must be set before
        // setupTabs reads it for the tab colors.
        darkMode = StatusBarHelper.applyTheme(this);

        setContentView(R.layout.activity_detail_profile_chat_private);

        tabIndicator = findViewById(R.id.magicIndicator);
        displayPictureView = findViewById(R.id.displayPicture);
        displayNameView = findViewById(R.id.displayName);
        verifiedBadge = findViewById(R.id.verifiedBadge);
        callContainer = findViewById(R.id.callContainer);
        muteContainer = findViewById(R.id.muteContainer);
        blockContainer = findViewById(R.id.blockContainer);
        reportContainer = findViewById(R.id.reportContainer);
        backButton = findViewById(R.id.actionBarBack);
        titleText = findViewById(R.id.actionBarTitle);

        userId = getIntent().getStringExtra("user_id");
        displayName = getIntent().getStringExtra("display_name");
        displayPicture = getIntent().getStringExtra("display_picture");

        muteIcon = findViewById(R.id.muteIcon);
        muteText = findViewById(R.id.muteText);

        viewPager = findViewById(R.id.viewPager);

        // The pager gets the partner's id and name with the fixed private-chat type. An offscreen
        // limit of 3 keeps up to three pages on each side alive once created.
        ChatDetailPagerAdapter pagerAdapter = new ChatDetailPagerAdapter(this.getSupportFragmentManager(), this, userId, displayName, ChatRoomStore.privateChatType);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(3);

        // Created before updateMuteState and the mute listener, because both read it.
        muteSettings = new ChatRoomStore(getApplicationContext());

        // setupTabs needs viewPager and darkMode from above, and bindHeader needs the intent
        // extras and header views found earlier.
        setupTabs();

        bindHeader();

        updateMuteState();

        callContainer.setOnClickListener(this::onCallClicked);
        muteContainer.setOnClickListener(this::onMuteClicked);
        reportContainer.setOnClickListener(this::onReportClicked);
        blockContainer.setOnClickListener(this::onBlockClicked);
    }
}
