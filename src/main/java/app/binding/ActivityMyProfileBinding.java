/*
 * Connects the views of the activity_my_profile layout to typed fields so callers can reach each
 * one without repeated lookups. Both inflate overloads build the view tree from that layout and
 * pass its root to bind. bind resolves forty child views by id in a fixed order and hands them to
 * the private constructor. If any lookup comes back null, bind stops at that point and throws a
 * NullPointerException naming the missing id, so a binding object exists only when every view was
 * found. All fields are final and are assigned once in the constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.daltetec.sestyc.CustomWidgets.CustomPullRefresh.PullRefreshLayout;
import com.daltetec.sestyc.CustomWidgets.SquareImageView;
import com.daltetec.sestyc.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind, because the constructor is private; both inflate overloads also
 * end in bind.
 */
public final class ActivityMyProfileBinding {
  /**
   * Root of the tree, cast to RelativeLayout in bind; getRoot returns this same object so the
   * caller can show or attach it.
   */
  private final RelativeLayout rootView;

  /**
   * Every public field holds a non-null view, because bind refuses to build the binding when any
   * lookup returns null.
   */
  public final AppBarLayout appBarLayout;

  public final ImageView back;

  public final MaterialCardView backButton;

  public final CollapsingToolbarLayout collapsingToolbarLayout;

  public final LinearLayout containerPopularity;

  public final LinearLayout contentLayout;

  public final TextView displayName;

  public final LinearLayout displayNameContainer;

  public final CircleImageView displayPicture;

  public final SquareImageView displayPictureFrame;

  public final SquareImageView displayPictureFrameToolbar;

  public final CircleImageView displayPictureToolbar;

  public final TextView displayStatus;

  public final TextView displayUrl;

  public final TextView editProfile;

  public final TextView follower;

  public final LinearLayout followerContainer;

  public final TextView following;

  public final LinearLayout followingContainer;

  public final ImageView isPrivateIcon;

  public final MaterialCardView isPrivateIconToolbar;

  public final FrameLayout mainFrameLayout;

  public final LinearLayout mainLinearLayout;

  public final LinearLayout mainToolbarLayout;

  public final TextView mainToolbarTitle;

  public final TextView nftButton;

  public final TextView popularity;

  public final TextView post;

  public final LinearLayout postContainer;

  public final ImageView profileBookMark;

  public final MaterialCardView profileView;

  public final MaterialCardView profileViewToolbar;

  public final PullRefreshLayout refreshLayout;

  public final MaterialCardView setting;

  public final MaterialCardView settingToolbar;

  public final TabLayout tabLayout;

  public final RelativeLayout toolBar;

  public final TextView userName;

  public final ImageView verifiedBadge;

  public final ViewPager viewPager;

  /**
   * Only stores references and does no checks, relying on bind to have verified every argument.
   * Many parameters share a type, such as the TextViews, so the compiler cannot catch two of them
   * passed in swapped order; the call in bind must list them in exactly this sequence.
   */
  private ActivityMyProfileBinding(RelativeLayout rootView,
      AppBarLayout appBarLayout, ImageView back,
      MaterialCardView backButton,
      CollapsingToolbarLayout collapsingToolbarLayout,
      LinearLayout containerPopularity, LinearLayout contentLayout,
      TextView displayName, LinearLayout displayNameContainer,
      CircleImageView displayPicture, SquareImageView displayPictureFrame,
      SquareImageView displayPictureFrameToolbar,
      CircleImageView displayPictureToolbar, TextView displayStatus,
      TextView displayUrl, TextView editProfile, TextView follower,
      LinearLayout followerContainer, TextView following,
      LinearLayout followingContainer, ImageView isPrivateIcon,
      MaterialCardView isPrivateIconToolbar, FrameLayout mainFrameLayout,
      LinearLayout mainLinearLayout, LinearLayout mainToolbarLayout,
      TextView mainToolbarTitle, TextView nftButton,
      TextView popularity, TextView post, LinearLayout postContainer,
      ImageView profileBookMark, MaterialCardView profileView,
      MaterialCardView profileViewToolbar, PullRefreshLayout refreshLayout,
      MaterialCardView setting, MaterialCardView settingToolbar,
      TabLayout tabLayout, RelativeLayout toolBar, TextView userName,
      ImageView verifiedBadge, ViewPager viewPager) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.back = back;
    this.backButton = backButton;
    this.collapsingToolbarLayout = collapsingToolbarLayout;
    this.containerPopularity = containerPopularity;
    this.contentLayout = contentLayout;
    this.displayName = displayName;
    this.displayNameContainer = displayNameContainer;
    this.displayPicture = displayPicture;
    this.displayPictureFrame = displayPictureFrame;
    this.displayPictureFrameToolbar = displayPictureFrameToolbar;
    this.displayPictureToolbar = displayPictureToolbar;
    this.displayStatus = displayStatus;
    this.displayUrl = displayUrl;
    this.editProfile = editProfile;
    this.follower = follower;
    this.followerContainer = followerContainer;
    this.following = following;
    this.followingContainer = followingContainer;
    this.isPrivateIcon = isPrivateIcon;
    this.isPrivateIconToolbar = isPrivateIconToolbar;
    this.mainFrameLayout = mainFrameLayout;
    this.mainLinearLayout = mainLinearLayout;
    this.mainToolbarLayout = mainToolbarLayout;
    this.mainToolbarTitle = mainToolbarTitle;
    this.nftButton = nftButton;
    this.popularity = popularity;
    this.post = post;
    this.postContainer = postContainer;
    this.profileBookMark = profileBookMark;
    this.profileView = profileView;
    this.profileViewToolbar = profileViewToolbar;
    this.refreshLayout = refreshLayout;
    this.setting = setting;
    this.settingToolbar = settingToolbar;
    this.tabLayout = tabLayout;
    this.toolBar = toolBar;
    this.userName = userName;
    this.verifiedBadge = verifiedBadge;
    this.viewPager = viewPager;
  }

  /**
   * Returns the same root object bind received, not a copy or a wrapper.
   */
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  public static ActivityMyProfileBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityMyProfileBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater returns the layout's own root rather than the parent,
    // which is what bind needs; a non-null parent only supplies layout params for the root here.
    View root = inflater.inflate(R.layout.activity_my_profile, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    // Binding runs after attachment, so a missing view still throws even though root has already
    // been added to parent.
    return bind(root);
  }

  /**
   * Accepts any root inflated from this layout, not only one produced by inflate; rootView must be
   * a RelativeLayout for the final cast to succeed.
   */
  public static ActivityMyProfileBinding bind(View rootView) {
    // Each lookup records its id so a missing view can be reported by name
    int id;
    // The labeled block lets any failed lookup jump straight to the error code below with id still
    // holding the failing id; control never falls out of the block normally, because its last
    // statement returns.
    missingId: {
      // Lookups run in the same order as the fields, and only the first missing view is reported.
      // If both appBarLayout and viewPager were absent, the message would name only appBarLayout.
      id = R.id.appBarLayout;
      // findChildViewById is generic, so the expected type comes from the variable it is assigned
      // to. A view with this id but an unrelated class fails with ClassCastException instead of
      // the missing-view message.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.backButton;
      MaterialCardView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.collapsingToolbarLayout;
      // The layout must declare this id as a CollapsingToolbarLayout or a subclass; a plain layout
      // with the same id would fail the assignment.
      CollapsingToolbarLayout collapsingToolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbarLayout == null) {
        break missingId;
      }

      id = R.id.containerPopularity;
      LinearLayout containerPopularity = ViewBindings.findChildViewById(rootView, id);
      if (containerPopularity == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.displayName;
      TextView displayName = ViewBindings.findChildViewById(rootView, id);
      if (displayName == null) {
        break missingId;
      }

      id = R.id.displayNameContainer;
      LinearLayout displayNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (displayNameContainer == null) {
        break missingId;
      }

      id = R.id.displayPicture;
      // CircleImageView comes from the hdodenhof library, so the layout must use that class here;
      // a plain ImageView with this id fails the assignment.
      CircleImageView displayPicture = ViewBindings.findChildViewById(rootView, id);
      if (displayPicture == null) {
        break missingId;
      }

      id = R.id.displayPictureFrame;
      SquareImageView displayPictureFrame = ViewBindings.findChildViewById(rootView, id);
      if (displayPictureFrame == null) {
        break missingId;
      }

      id = R.id.displayPictureFrameToolbar;
      // The toolbar copies of the picture, frame, private icon, profile view and setting each have
      // their own id and lookup. Removing any one of them from the layout makes bind throw.
      SquareImageView displayPictureFrameToolbar = ViewBindings.findChildViewById(rootView, id);
      if (displayPictureFrameToolbar == null) {
        break missingId;
      }

      id = R.id.displayPictureToolbar;
      CircleImageView displayPictureToolbar = ViewBindings.findChildViewById(rootView, id);
      if (displayPictureToolbar == null) {
        break missingId;
      }

      id = R.id.displayStatus;
      TextView displayStatus = ViewBindings.findChildViewById(rootView, id);
      if (displayStatus == null) {
        break missingId;
      }

      id = R.id.displayUrl;
      TextView displayUrl = ViewBindings.findChildViewById(rootView, id);
      if (displayUrl == null) {
        break missingId;
      }

      id = R.id.editProfile;
      TextView editProfile = ViewBindings.findChildViewById(rootView, id);
      if (editProfile == null) {
        break missingId;
      }

      id = R.id.follower;
      TextView follower = ViewBindings.findChildViewById(rootView, id);
      if (follower == null) {
        break missingId;
      }

      id = R.id.followerContainer;
      LinearLayout followerContainer = ViewBindings.findChildViewById(rootView, id);
      if (followerContainer == null) {
        break missingId;
      }

      id = R.id.following;
      TextView following = ViewBindings.findChildViewById(rootView, id);
      if (following == null) {
        break missingId;
      }

      id = R.id.followingContainer;
      LinearLayout followingContainer = ViewBindings.findChildViewById(rootView, id);
      if (followingContainer == null) {
        break missingId;
      }

      id = R.id.isPrivateIcon;
      ImageView isPrivateIcon = ViewBindings.findChildViewById(rootView, id);
      if (isPrivateIcon == null) {
        break missingId;
      }

      id = R.id.isPrivateIconToolbar;
      // This id is looked up as a MaterialCardView, while isPrivateIcon above is an ImageView;
      // each field's type must match how its id is declared in the layout.
      MaterialCardView isPrivateIconToolbar = ViewBindings.findChildViewById(rootView, id);
      if (isPrivateIconToolbar == null) {
        break missingId;
      }

      id = R.id.mainFrameLayout;
      FrameLayout mainFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainFrameLayout == null) {
        break missingId;
      }

      id = R.id.mainLinearLayout;
      LinearLayout mainLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLinearLayout == null) {
        break missingId;
      }

      id = R.id.mainToolbarLayout;
      LinearLayout mainToolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainToolbarLayout == null) {
        break missingId;
      }

      id = R.id.mainToolbarTitle;
      TextView mainToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (mainToolbarTitle == null) {
        break missingId;
      }

      id = R.id.nftButton;
      TextView nftButton = ViewBindings.findChildViewById(rootView, id);
      if (nftButton == null) {
        break missingId;
      }

      id = R.id.popularity;
      TextView popularity = ViewBindings.findChildViewById(rootView, id);
      if (popularity == null) {
        break missingId;
      }

      id = R.id.post;
      TextView post = ViewBindings.findChildViewById(rootView, id);
      if (post == null) {
        break missingId;
      }

      id = R.id.postContainer;
      LinearLayout postContainer = ViewBindings.findChildViewById(rootView, id);
      if (postContainer == null) {
        break missingId;
      }

      id = R.id.profileBookMark;
      ImageView profileBookMark = ViewBindings.findChildViewById(rootView, id);
      if (profileBookMark == null) {
        break missingId;
      }

      id = R.id.profileView;
      MaterialCardView profileView = ViewBindings.findChildViewById(rootView, id);
      if (profileView == null) {
        break missingId;
      }

      id = R.id.profileViewToolbar;
      MaterialCardView profileViewToolbar = ViewBindings.findChildViewById(rootView, id);
      if (profileViewToolbar == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      // The id must name a PullRefreshLayout from the app's CustomPullRefresh package, because the
      // variable's type fixes the class that is expected.
      PullRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.setting;
      MaterialCardView setting = ViewBindings.findChildViewById(rootView, id);
      if (setting == null) {
        break missingId;
      }

      id = R.id.settingToolbar;
      MaterialCardView settingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (settingToolbar == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolBar;
      RelativeLayout toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.verifiedBadge;
      ImageView verifiedBadge = ViewBindings.findChildViewById(rootView, id);
      if (verifiedBadge == null) {
        break missingId;
      }

      id = R.id.viewPager;
      // Last lookup; getting past this check means all forty views were found.
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast assumes the view handed to bind is the layout's RelativeLayout root. A root of
      // any other class throws ClassCastException here, after every lookup has already succeeded.
      return new ActivityMyProfileBinding((RelativeLayout) rootView, appBarLayout, back, backButton,
          collapsingToolbarLayout, containerPopularity, contentLayout, displayName,
          displayNameContainer, displayPicture, displayPictureFrame, displayPictureFrameToolbar,
          displayPictureToolbar, displayStatus, displayUrl, editProfile, follower, followerContainer,
          following, followingContainer, isPrivateIcon, isPrivateIconToolbar, mainFrameLayout,
          mainLinearLayout, mainToolbarLayout, mainToolbarTitle, nftButton, popularity, post,
          postContainer, profileBookMark, profileView, profileViewToolbar, refreshLayout, setting,
          settingToolbar, tabLayout, toolBar, userName, verifiedBadge, viewPager);
    }
    // Reached only through a break, with id holding the first id that was not found.
    // getResourceName turns it into package:type/entry form, so a missing back view yields a name
    // ending in id/back.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the only place the id appears; the exception type alone does not say which
    // view was missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
