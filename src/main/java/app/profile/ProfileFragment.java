/*
 * Shows the signed-in user's own profile screen. The header is first filled from locally stored
 * user values, then from a profile request whose reply supplies counts, share texts and a picture
 * frame; the last reply that parsed fully is kept and reused when a request fails or its reply
 * will not parse. App bar scrolling gives a progress value that fades the header out, fades the
 * toolbar in and pushes the content down. onCreateView must run first, because it finds every view
 * and builds the pager adapter that the refresh, scroll and resume paths use.
 */
package app.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.util.JsonRequestBuilder;
import app.util.PrefsStore;
import app.util.CustomToast2;
import app.util.DeeplinkRouter;
import app.util.UserPrefs;
import app.util.ImageLoader;
import app.util.AppPreferences;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Activities.Main.Profile.FollowerFollowing.FollowerFollowingActivity;
import com.daltetec.sestyc.Activities.Main.Profile.PostCollection.PostCollectionActivity;
import com.daltetec.sestyc.Activities.Main.Profile.ProfileVisitActivity;
import com.daltetec.sestyc.Activities.Popularity.PopularityDetailActivity;
import com.daltetec.sestyc.Activities.SestycPremium.SestycPremiumActivity;
import com.daltetec.sestyc.Activities.Settings.SettingAccountPrivacyActivity;
import com.daltetec.sestyc.Activities.Settings.SettingEditProfileActivity;
import com.daltetec.sestyc.Activities.Settings.SettingsActivity;
import com.daltetec.sestyc.CustomWidgets.CustomPullRefresh.PullRefreshLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

import app.share.ShareProfileBottomSheet;

import org.json.JSONException;
import org.json.JSONObject;

import app.intents.NftIntents;

import app.profile2.ProfilePagerAdapter;

import app.widgets.SpinnerDrawable;

/**
 * Registers itself with the app bar in onCreateView, so onOffsetChanged receives every collapse or
 * expand step.
 */
public class ProfileFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener {

    // Ui widget
    ImageView displayPicture, displayPictureFrame, verifiedBadge, settingButton, bookmarkButton, profileViewButton, closeBannerButton, toolbarDisplayPicture, toolbarDisplayPictureFrame, privateIcon;
    MaterialCardView toolbarPrivateIcon;
    LinearLayout popularityContainer, followerContainer, followingContainer, premiumBanner, mainLayout, contentLayout;
    TextView displayNameText, toolbarTitle, popularityText, userNameText, postCountText, followerCountText, followingCountText, statusText, urlText, editProfileButton, nftButton;
    ProfilePagerAdapter pagerAdapter;
    PullRefreshLayout refreshLayout;
    AppBarLayout appBarLayout;
    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Local source of the user id, name, display picture, status, url and dark mode flag;
     * bindProfile reads only from here, never from the network reply.
     */
    private UserPrefs userSession;

    /**
     * Holds the last profile reply that parsed fully, keyed by the request URL string, so a failed
     * or unparsable fetch can still fill the counts.
     */
    private PrefsStore responseCache;

    /**
     * Set by parseProfile for the current language and handed to the share sheet; they stay null
     * until a reply has parsed that far.
     */
    private String shareContent, shareContentNoLink;
    /**
     * profileLoaded turns true on the first bindProfile, which lets onResume rebind;
     * statusExpanded picks which variant of the long status updateStatusText builds.
     */
    private boolean darkMode = false, profileLoaded = false, statusExpanded = false;
    /**
     * Remember the last fade direction, so a fade starts only when progress crosses a threshold,
     * not on every offset callback.
     */
    private boolean toolbarShown = false, contentShown = true;
    private String shareUrl = "";

    private void setupViewPager() {
        viewPager.setAdapter(pagerAdapter);

        // Keeps up to four pages on each side of the current one, which covers every position from
        // 0 to 3 that has its own icon.
        viewPager.setOffscreenPageLimit(4);

        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabIcons();
            }

            @Override public void onPageScrolled(int i, float v, int i1) {}
            @Override public void onPageScrollStateChanged(int i) {}
        });

        // Gives the tabs built by setupWithViewPager their icons before any page change, using the
        // tab that is selected at that point.
        updateTabIcons();
    }

    /**
     * Positions 0 to 3 each have an active and an inactive icon in a dark and a light set; any
     * other position gets the inactive quotes icon, whether or not it is selected.
     */
    private int tabIconResource(int position, boolean selected) {
        // icon for the tab at the position, active variant when selected
        if (selected) {
            if (position == 0) return darkMode ? R.drawable.ui_dark_profile_photos_active : R.drawable.ui_light_profile_photos_active;
            if (position == 1) return darkMode ? R.drawable.ui_dark_profile_videos_active : R.drawable.ui_light_profile_videos_active;
            if (position == 2) return darkMode ? R.drawable.ui_dark_profile_quotes_active : R.drawable.ui_light_profile_quotes_active;
            if (position == 3) return darkMode ? R.drawable.ui_dark_profile_tagged_active : R.drawable.ui_light_profile_tagged_active;
        } else {
            if (position == 0) return darkMode ? R.drawable.ui_dark_profile_photos : R.drawable.ui_light_profile_photos;
            if (position == 1) return darkMode ? R.drawable.ui_dark_profile_videos : R.drawable.ui_light_profile_videos;
            if (position == 2) return darkMode ? R.drawable.ui_dark_profile_quotes : R.drawable.ui_light_profile_quotes;
            if (position == 3) return darkMode ? R.drawable.ui_dark_profile_tagged : R.drawable.ui_light_profile_tagged;
        }

        // fallback
        return darkMode ? R.drawable.ui_dark_profile_quotes : R.drawable.ui_light_profile_quotes;
    }

    private TabLayout.Tab createTab(int position, boolean selected) {
        TabLayout.Tab tab = new TabLayout.Tab();
        tab.setIcon(tabIconResource(position, selected));
        return tab;
    }

    /**
     * Recomputes every tab's icon from the current selection, so the tab that lost focus goes back
     * to its inactive icon while the new one gets its active icon.
     */
    private void updateTabIcons() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (tabLayout.getTabAt(i) == null) {
                tabLayout.addTab(createTab(i, tabLayout.getSelectedTabPosition() == i), i);
            } else {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                Objects.requireNonNull(tab).setIcon(tabIconResource(i, tabLayout.getSelectedTabPosition() == i));
            }
        }
    }

    private void showConnectionError() {
        if (getContext() != null) {
            CustomToast2.makeToast(getContext(), getContext().getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A value of zero or less hides the whole popularity block; the click listener is attached
     * only when the block is shown.
     */
    private void showPopularity(int popularity){
        if (popularity > 0) {
            popularityContainer.setVisibility(View.VISIBLE);
            popularityText.setText(FollowerFollowingActivity.formatCompactCount(popularity, getString(R.string.lang)));

            popularityContainer.setOnClickListener(this::onPopularityClick);
        } else {
            popularityContainer.setVisibility(View.GONE);
        }
    }

    private void showPostCount(int postCount){
        postCountText.setText(FollowerFollowingActivity.formatCompactCount(postCount, getString(R.string.lang)));
    }

    private void showVerifiedBadge(boolean isVerify) {
        verifiedBadge.setVisibility(isVerify ? View.VISIBLE : View.GONE);
    }

    /**
     * The cache is written as the last step of the try block, so it only ever stores a reply whose
     * fields all parsed. Fields applied before a failure stay on screen until the cached reply
     * overwrites them. isCache stops the retry from recursing: a cached reply that fails to parse
     * is just logged.
     */
    private void parseProfile(String response, boolean isCache) {
        try {
            JSONObject dataObject = new JSONObject(response);

            // Each share value is an object keyed by language, and the key comes from the lang
            // string resource of the current locale.
            shareContent = dataObject.getJSONObject("share_content").getString(getString(R.string.lang));
            shareContentNoLink = dataObject.getJSONObject("share_content_no_link").getString(getString(R.string.lang));
            shareUrl = dataObject.getJSONObject("share_url").getString(getString(R.string.lang));
            
            showPostCount(dataObject.getInt("post_count"));
            setFollowerCount(dataObject.getInt("followers"));
            setFollowingCount(dataObject.getInt("followings"));
            showPopularity(dataObject.getInt("popularity"));
            // The server sends the flag as an integer; only 1 shows the badge.
            showVerifiedBadge(dataObject.getInt("is_verified") == 1); // pass boolean

            loadPictureFrame(dataObject.getString("picture_frame"));

            responseCache.writeString("https://app.example/apis/android/profile/profile_init_script.php", response);
        } catch (JSONException e) {
            e.printStackTrace();
            // fall back to the cached response if this one was not from cache
            if(!isCache){
                if(!responseCache.readString("https://app.example/apis/android/profile/profile_init_script.php").isEmpty()){
                    parseProfile(responseCache.readString("https://app.example/apis/android/profile/profile_init_script.php"), true);
                }else{
                    showConnectionError();
                }
            }
        } catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    /**
     * Each call sends a new request. Only the string "1" shows both lock icons, in the header and
     * in the toolbar; any other value hides both. A bad reply or a network error leaves them as
     * they were.
     */
    private void checkPrivateAccount() {
        JsonRequestBuilder.create(requireContext())
                .setUrl("https://app.example/get_private_account_status.php")
                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            String isPrivate = jsonObject.getString("private_account");

                            if (isPrivate.equals("1")) {
                                toolbarPrivateIcon.setVisibility(View.VISIBLE);
                                privateIcon.setVisibility(View.VISIBLE);
                            } else {
                                toolbarPrivateIcon.setVisibility(View.GONE);
                                privateIcon.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Context context, VolleyError error) {
                        error.printStackTrace();
                    }
                })
                .send();
    }

    /**
     * Statuses longer than 124 characters are cut and given a toggle; 124 or fewer are shown
     * whole.
     */
    private boolean isLongStatus(String text) {
        return text.length() > 124;
    }

    /**
     * Builds the status text with a tappable toggle label. For a 200-character status that is
     * collapsed, fullText is the first 124 characters, a space and the "more" label, and the span
     * runs from 125 to the end, so only the label is clickable. Expanded, fullText is all 200
     * characters, a space and the "hide" label, and the span again covers just the label. Tapping
     * the label flips statusExpanded and rebuilds the text.
     */
    private void updateStatusText() {
        String statusRaw = userSession.getStatus();

        if(!statusRaw.isEmpty()){
            if (isLongStatus(userSession.getStatus())) {
                String fullText;

                if (!statusExpanded) {
                    String shortText = statusRaw.substring(0, 124);
                    fullText = shortText + " " + getString(R.string.status_more);
                } else {
                    fullText = userSession.getStatus() + " " + getString(R.string.status_hide);
                }

                SpannableString spannable = new SpannableString(fullText);

                // fullText always has at least 125 characters here, because it starts with a cut
                // status, so this branch is taken whenever the status is long.
                if (isLongStatus(fullText)) {
                    if (!statusExpanded) {
                        if (isLongStatus(userSession.getStatus())) {
                            // Removes the label and the space in front of it; start then lands on
                            // the first character of the label.
                            String visiblePart = fullText.substring(0, fullText.length() - getString(R.string.status_more).length() - 1);
                            int start = visiblePart.length() + 1;
                            int end = fullText.length();

                            spannable.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View widget) {
                                    if (fullText.contains(getString(R.string.status_more))) {
                                        statusExpanded = true;
                                        updateStatusText();
                                    }
                                }

                                @Override
                                public void updateDrawState(@NonNull TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);
                                }
                            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        if (isLongStatus(userSession.getStatus())) {
                            String visiblePart = fullText.substring(0, fullText.length() - getString(R.string.status_hide).length() - 1);
                            int start = visiblePart.length() + 1;
                            int end = fullText.length();

                            spannable.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View widget) {
                                    if (fullText.contains(getString(R.string.status_hide))) {
                                        statusExpanded = false;
                                        updateStatusText();
                                    }
                                }

                                @Override
                                public void updateDrawState(@NonNull TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);
                                }
                            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    statusText.setText(spannable);
                    // Without a link movement method, taps on a ClickableSpan would not reach its
                    // onClick.
                    statusText.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else {
                statusText.setText(statusRaw);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindProfile() {
        // load display picture
        if (!userSession.getDisplayPicture().isEmpty()) {
            // The main header picture and the toolbar picture load the same file, so both stay in
            // step.
            ImageLoader.with(getContext())
                    .setUrl("https://cdn.example/display-picture/" + userSession.getDisplayPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(displayPicture);
            ImageLoader.with(getContext())
                    .setUrl("https://cdn.example/display-picture/" + userSession.getDisplayPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(toolbarDisplayPicture);
        } else {
            displayPicture.setImageResource(R.drawable.default_profile);
            toolbarDisplayPicture.setImageResource(R.drawable.default_profile);
        }

        displayPicture.setOnClickListener(this::onPictureClick);
        toolbarDisplayPicture.setOnClickListener(this::onToolbarPictureClick);

        displayNameText.setText(userSession.getDisplayName());
        toolbarTitle.setText(userSession.getDisplayName());
        userNameText.setText("@" + userSession.getUserName());

        if (!userSession.getStatus().isEmpty()){
            // Recalled on each bind, so the current statusExpanded state and the stored status
            // text are both applied.
            updateStatusText();
            statusText.setVisibility(View.VISIBLE);
        }else{
            statusText.setVisibility(View.GONE);
        }

        if (!userSession.getUrl().isEmpty()){
            urlText.setText(userSession.getUrl());
            urlText.setVisibility(View.VISIBLE);
            urlText.setOnClickListener(this::onUrlClick);
        } else {
            urlText.setVisibility(View.GONE);
        }

        profileLoaded = true; // set true when profile already loaded

        followerContainer.setOnClickListener(this::onFollowerClick);
        followingContainer.setOnClickListener(this::onFollowingClick);
    }

    private void setFollowerCount(int count) {
        followerCountText.setText(FollowerFollowingActivity.formatCompactCount(count, getString(R.string.lang)));
    }

    private void setFollowingCount(int count) {
        followingCountText.setText(FollowerFollowingActivity.formatCompactCount(count, getString(R.string.lang)));
    }

    /**
     * Does nothing unless the view's layout params support margins. requestLayout is needed so the
     * new margin takes effect.
     */
    private void setMargins2(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Any visibility other than VISIBLE fades from opaque to transparent. setFillAfter keeps the
     * last frame, so the view stays faded after the animation ends. The view's real visibility is
     * never changed; only its drawn alpha is.
     */
    public static void fadeView(View view, long duration, int visibility) {
        Animation fade = (visibility == View.VISIBLE) ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        fade.setDuration(duration);
        fade.setFillAfter(true);
        view.startAnimation(fade);
    }

    /**
     * Fades the header content out once the bar has collapsed 30 percent and back in below that.
     * The contentShown flag makes each crossing fire exactly one animation.
     */
    private void onContentScroll(float progress) {
        if (progress >= 0.3f) {
            if (contentShown) {
                fadeView(mainLayout, 200, View.GONE);

                contentShown = false;
            }
        } else {
            if (!contentShown) {
                fadeView(mainLayout, 200, View.VISIBLE);

                contentShown = true;
            }
        }
    }

    /**
     * Pushes the content down by progress times the action bar height; with a 168 pixel bar at
     * progress 0.375 the top margin is 63 pixels. The toolbar fades in at 60 percent collapse,
     * later than the content fades out at 30 percent, so between the two the header is mostly
     * hidden.
     */
    private void onToolbarScroll(float progress) {
        TypedValue tv = new TypedValue();
        if (requireContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            setMargins2(contentLayout, 0, (int) (actionBarHeight * progress), 0, 0);
        }

        if (progress >= 0.6f) {
            if (!toolbarShown) {
                fadeView(toolbar, 200, View.VISIBLE);

                toolbarShown = true;
            }
        } else {
            if (toolbarShown) {
                fadeView(toolbar, 200, View.GONE);

                toolbarShown = false;
            }
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // disable refreshlayout on scroll
        refreshLayout.setEnabled(verticalOffset == 0);

        int scrollRange = appBarLayout.getTotalScrollRange();
        // The offset is zero or negative as the bar collapses, so its absolute value over the
        // total range gives a progress from 0 to 1; with a range of 400 and an offset of -150 the
        // progress is 0.375.
        float progress = (float) Math.abs(verticalOffset) / scrollRange;

        onContentScroll(progress);
        onToolbarScroll(progress);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.main_fragment_profile, container, false);

        setHasOptionsMenu(true);

        userSession = new UserPrefs(getContext());
        responseCache = new PrefsStore(getContext());

        // Read before setupViewPager runs, so the first tab icons use the right variant.
        darkMode = userSession.isDarkMode() || AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES; // check dark mode

        displayPicture = rootView.findViewById(R.id.displayPicture);
        displayPictureFrame = rootView.findViewById(R.id.displayPictureFrame);
        toolbarDisplayPicture = rootView.findViewById(R.id.displayPictureToolbar);
        toolbarDisplayPictureFrame = rootView.findViewById(R.id.displayPictureFrameToolbar);
        toolbarPrivateIcon = rootView.findViewById(R.id.isPrivateIconToolbar);
        verifiedBadge = rootView.findViewById(R.id.verifiedBadge);
        popularityContainer = rootView.findViewById(R.id.containerPopularity);
        followerContainer = rootView.findViewById(R.id.followerContainer);
        followingContainer = rootView.findViewById(R.id.followingContainer);
        toolbar = rootView.findViewById(R.id.toolBar);
        appBarLayout = rootView.findViewById(R.id.appBarLayout);
        mainLayout = rootView.findViewById(R.id.mainLinearLayout);
        toolbarTitle = rootView.findViewById(R.id.mainToolbarTitle);
        displayNameText = rootView.findViewById(R.id.displayName);
        popularityText = rootView.findViewById(R.id.popularity);
        userNameText = rootView.findViewById(R.id.userName);
        privateIcon = rootView.findViewById(R.id.isPrivateIcon);
        postCountText = rootView.findViewById(R.id.post);
        followerCountText = rootView.findViewById(R.id.follower);
        followingCountText = rootView.findViewById(R.id.following);
        editProfileButton = rootView.findViewById(R.id.editProfile);
        statusText = rootView.findViewById(R.id.displayStatus);
        urlText = rootView.findViewById(R.id.displayUrl);
        nftButton = rootView.findViewById(R.id.nftButton);
        closeBannerButton = rootView.findViewById(R.id.closeBannerWoiloPremium);
        premiumBanner = rootView.findViewById(R.id.bannerWoiloPremium);
        contentLayout = rootView.findViewById(R.id.contentLayout);
        settingButton = rootView.findViewById(R.id.setting);
        bookmarkButton = rootView.findViewById(R.id.profileBookMark);
        profileViewButton = rootView.findViewById(R.id.profileView);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        viewPager = rootView.findViewById(R.id.viewPager);

        // Must exist before bindProfile and setupViewPager, and before any refresh or scroll to
        // top, all of which use it.
        pagerAdapter = new ProfilePagerAdapter(
                getChildFragmentManager(),
                getContext(),
                userSession.getUserId()
        );

        bindProfile();

        checkPrivateAccount();

        setupViewPager();

        // setting
        settingButton.setOnClickListener(this::openSettings);

        // refresh indicator
        refreshLayout.setRefreshDrawable(new SpinnerDrawable(getContext(), refreshLayout));
        refreshLayout.setOnRefreshListener(this::onRefresh);

        editProfileButton.setOnClickListener(this::openEditProfile);
        nftButton.setOnClickListener(this::openShare);
        bookmarkButton.setOnClickListener(this::openCollection);
        profileViewButton.setOnClickListener(this::openVisits);

        appBarLayout.addOnOffsetChangedListener(this);

        // set toolbar to invisible
        fadeView(toolbar, 0, View.INVISIBLE);

        toolbar.inflateMenu(R.menu.profile_menu);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);

        toolbarPrivateIcon.setOnClickListener(this::openPrivacy);

        // set refresh layout
        refreshLayout.setRefreshing(true);
        refreshLayout.setEnabled(false);

        premiumBanner.setOnClickListener(this::openPremium);
        closeBannerButton.setOnClickListener(this::dismissBanner);

        // load content after setup
        fetchProfile();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the adapter's pages and clears the field, so later code paths that use it must
        // not run after destroy.
        if (pagerAdapter != null) {
            pagerAdapter.release();
            pagerAdapter = null;
        }
    }

    /**
     * Returns true for every item, so the menu treats each tap as handled, even for ids that match
     * neither branch.
     */
    private boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.setting) {
            startActivity(new Intent(getContext(), SettingsActivity.class));
        } else if (menuItem.getItemId() == R.id.profileView) {
            startActivity(new Intent(getContext(), ProfileVisitActivity.class));
        }

        return true;
    }

    private void openShare(View view) {
        startActivity(NftIntents.createProfileIntent(getContext(), userSession.getDisplayPicture(), userSession.getUserId(), userSession.getUserName()));
    }

    private void openCollection(View view) {
        startActivity(new Intent(getContext(), PostCollectionActivity.class));
    }

    private void openVisits(View view) {
        startActivity(new Intent(getContext(), ProfileVisitActivity.class));
    }

    private void openEditProfile(View view) {
        if (getActivity() == null) {
            return;
        }

        startActivity(new Intent(getActivity(), SettingEditProfileActivity.class));
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    private void openSettings(View view) {
        startActivity(new Intent(getContext(), SettingsActivity.class));
    }

    private void openPrivacy(View view) {
        startActivity(new Intent(requireContext(), SettingAccountPrivacyActivity.class));
    }

    private void openPremium(View view) {
        SestycPremiumActivity.start(getContext());
    }

    /**
     * Stores the dismissal first; showPremiumBanner then reads false and plays the slide-out
     * animation.
     */
    private void dismissBanner(View view) {
        // set banner visibility
        AppPreferences.sharedPreferences(requireContext()).edit()
                .putBoolean("BANNER_WOILO_PREMIUM_PROFILE", false)
                .apply();

        showPremiumBanner(requireContext());
    }

    /**
     * The banner shows when the key is missing, because the default is true. When the key is false
     * it plays the slide-out animation and hides the banner at the end; this happens again after
     * each successful fetch.
     */
    private void showPremiumBanner(Context context) {
        // load banner visibility
        boolean showBanner = AppPreferences.sharedPreferences(context).getBoolean("BANNER_WOILO_PREMIUM_PROFILE", true);

        if (showBanner) {
            premiumBanner.setVisibility(View.VISIBLE);
        } else{
            Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_out_up);
            slideUp.setInterpolator(new DecelerateInterpolator());
            slideUp.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationEnd(Animation animation) { premiumBanner.setVisibility(View.GONE); }
                @Override public void onAnimationRepeat(Animation animation) {}
            });

            premiumBanner.startAnimation(slideUp);
        }
    }

    /**
     * Refreshes every pager page and then the header; the spinner stops in fetchProfile's
     * callbacks.
     */
    private void onRefresh() {
        pagerAdapter.refreshAll();

        fetchProfile();
    }

    private void onPopularityClick(View view) {
        openPopularityDetail();
    }

    /**
     * The share texts may still be null here if no reply has parsed yet; any error while building
     * or showing the sheet is logged and the tap is dropped.
     */
    private void onPictureClick(View view) {
        try {
            // open share bottom sheet
            ShareProfileBottomSheet shareBottomSheet = new ShareProfileBottomSheet(
                    getActivity(),
                    userSession.getUserName(),
                    userSession.getDisplayPicture(),
                    this.shareContent, this.shareContentNoLink,
                    shareUrl);
            shareBottomSheet.show(getChildFragmentManager(), shareBottomSheet.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onToolbarPictureClick(View view) {
        scrollToTop();
    }

    private void onUrlClick(View view) {
        openUrl();
    }

    private void onFollowerClick(View view) {
        openFollowList(0); // index 0 indicates open followers tab
    }

    private void onFollowingClick(View view) {
        openFollowList(1); // index 1 indicates open followings tab
    }

    /**
     * Does nothing while the follower count text is empty. The titles are the counts as shown,
     * already formatted, and the user name carries the "@" that bindProfile added.
     */
    private void openFollowList(int index) {
        if(!followerCountText.getText().toString().isEmpty()){
            Intent intent = new Intent(getContext(), FollowerFollowingActivity.class);
            intent.putExtra("profile_user_id", userSession.getUserId());
            intent.putExtra("user_name", userNameText.getText().toString());
            intent.putExtra("follower_title", followerCountText.getText().toString());
            intent.putExtra("following_title", followingCountText.getText().toString());
            intent.putExtra("index", index);
            startActivity(intent);
        }
    }

    private void openUrl() {
        if (getActivity() == null) {
            return;
        }

        // ignore if url too short
        if (userSession.getUrl().length() < 4) {
            return;
        }

        String url = String.valueOf(userSession.getUrl().charAt(0)).equals("h") &&
                String.valueOf(userSession.getUrl().charAt(1)).equals("t") &&
                String.valueOf(userSession.getUrl().charAt(2)).equals("t") &&
                String.valueOf(userSession.getUrl().charAt(3)).equals("p") ? userSession.getUrl() : "http://" + userSession.getUrl();

        DeeplinkRouter.openDeeplink(getActivity().getApplicationContext(), url);
    }

    private void openPopularityDetail() {
        if (getActivity() == null) {
            return;
        }

        startActivity(new Intent(getActivity(), PopularityDetailActivity.class));
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Both callbacks stop the spinner and re-enable pull first, so the screen never stays stuck
     * refreshing. A reply is parsed as fresh, so a bad reply can fall back to the cache; a network
     * error goes straight to the cache, or to the error toast when nothing is cached. With no
     * context attached, no request is sent.
     */
    private void fetchProfile() {
        try {
            if(getContext() != null){
                JsonRequestBuilder.create(getContext())
                        .setUrl("https://app.example/apis/android/profile/profile_init_script.php")
                        .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                            @Override
                            public void onSuccess(Context context, String response) {
                                refreshLayout.setRefreshing(false);
                                refreshLayout.setEnabled(true);

                                parseProfile(response, false);

                                showPremiumBanner(context);
                            }
                            @Override
                            public void onError(Context context, VolleyError error) {
                                refreshLayout.setRefreshing(false);
                                refreshLayout.setEnabled(true);

                                if(!responseCache.readString("https://app.example/apis/android/profile/profile_init_script.php").isEmpty()){
                                    parseProfile(responseCache.readString("https://app.example/apis/android/profile/profile_init_script.php"), true);
                                }else{
                                    showConnectionError();
                                }
                            }
                        }).send();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty frame name clears both frames, so a frame removed on the server stops showing after
     * the next parse.
     */
    private void loadPictureFrame(String url) {
        if (!url.isEmpty()) {
            Glide.with(this)
                    .load("https://cdn.example/display-picture-frame/"+url)
                    .into(displayPictureFrame);
            Glide.with(this)
                    .load("https://cdn.example/display-picture-frame/"+url)
                    .into(toolbarDisplayPictureFrame);
        } else {
            displayPictureFrame.setImageDrawable(null);
            toolbarDisplayPictureFrame.setImageDrawable(null);
        }
    }

    /**
     * Used when the toolbar picture is tapped: expands the bar and scrolls every pager page back
     * to its top.
     */
    public void scrollToTop() {
        appBarLayout.setExpanded(true);

        pagerAdapter.scrollAllToTop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped until the first bind has run. Dark mode is recomputed here, but the tab icons
        // keep their variant until the selected tab next changes.
        if (profileLoaded) {
            darkMode = userSession.isDarkMode() || AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;

            bindProfile();

            checkPrivateAccount();
        }
    }
}
