/*
 * Binds the activity_feature_showcase layout, whose root must be a ConstraintLayout, to final
 * typed fields for 48 child views. The layout groups these as action-bar icons, bottom tab icons
 * with their highlight copies, showcase dialog containers with their bubble images, step buttons
 * and a dim overlay. Both inflate overloads produce a tree and pass it to bind. bind checks each
 * required id in a fixed order, stopping at the first one absent, and builds the holder only when
 * all are found. Every field is public and final, so callers read views directly and cannot swap
 * them after binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBindings;

public final class FeatureShowcaseBinding {
  /**
   * Private and exposed only through getRoot, typed as the ConstraintLayout the layout's root must
   * be.
   */
  private final ConstraintLayout rootView;

  public final LinearLayout actionBar;

  public final ImageView actionBarJalrerix;

  public final ImageView actionBarJalrerixHighlight;

  public final ImageView actionBarMenu;

  public final ImageView actionBarMenuHighlight;

  public final ImageView actionBarName;

  public final ImageView actionBarNotification;

  public final ImageView chatBubbleDialog;

  public final LinearLayout chatHighlightContainer;

  public final ConstraintLayout chatShowcaseDialog;

  /**
   * Declared as plain View, so any view class carrying this id satisfies the binding.
   */
  public final View dimContainer;

  public final MaterialCardView finishShowcaseButton;

  public final MaterialCardView goToStepFive;

  public final MaterialCardView goToStepFour;

  public final MaterialCardView goToStepThree;

  public final MaterialCardView goToStepTwo;

  public final ImageView homepagePlaceholder;

  public final ImageView jalrerixBubbleDialog;

  public final LinearLayout jalrerixHighlightContainer;

  public final ConstraintLayout jalrerixShowcaseDialog;

  public final LinearLayout mainActivityNavigation;

  public final MaterialCardView materialCardView;

  public final ImageView menuBubbleDialog;

  public final LinearLayout menuHighlightContainer;

  public final ConstraintLayout menuShowcaseDialog;

  public final ImageView searchBubbleDialog;

  public final LinearLayout searchHighlightContainer;

  public final ConstraintLayout searchShowcaseDialog;

  /**
   * The only TextView among the bound children; the other step controls are MaterialCardView
   * containers.
   */
  public final TextView stepFive;

  public final ImageView tabChat;

  public final LinearLayout tabChatContainer;

  public final LinearLayout tabChatContainerHighlight;

  public final ImageView tabChatHighlight;

  public final ImageView tabHome;

  public final LinearLayout tabHomeContainer;

  public final ImageView tabProfile;

  public final LinearLayout tabProfileContainer;

  public final ImageView tabProfileIndicator;

  public final ImageView tabSearch;

  public final LinearLayout tabSearchContainer;

  public final LinearLayout tabSearchContainerHighlight;

  public final ImageView tabSearchHighlight;

  public final ImageView tabUpload;

  public final LinearLayout tabUploadContainer;

  public final LinearLayout tabUploadContainerHighlight;

  public final ImageView tabUploadHighlight;

  public final LinearLayout uploadHighlightContainer;

  public final ConstraintLayout uploadShowcaseDialog;

  /**
   * Private, so instances come only from bind, which guarantees that no argument is null. Each
   * argument is stored unchanged in the field of the same name.
   */
  private FeatureShowcaseBinding(ConstraintLayout rootView,
      LinearLayout actionBar, ImageView actionBarJalrerix,
      ImageView actionBarJalrerixHighlight, ImageView actionBarMenu,
      ImageView actionBarMenuHighlight, ImageView actionBarName,
      ImageView actionBarNotification, ImageView chatBubbleDialog,
      LinearLayout chatHighlightContainer,
      ConstraintLayout chatShowcaseDialog, View dimContainer,
      MaterialCardView finishShowcaseButton, MaterialCardView goToStepFive,
      MaterialCardView goToStepFour, MaterialCardView goToStepThree,
      MaterialCardView goToStepTwo, ImageView homepagePlaceholder,
      ImageView jalrerixBubbleDialog, LinearLayout jalrerixHighlightContainer,
      ConstraintLayout jalrerixShowcaseDialog,
      LinearLayout mainActivityNavigation, MaterialCardView materialCardView,
      ImageView menuBubbleDialog, LinearLayout menuHighlightContainer,
      ConstraintLayout menuShowcaseDialog, ImageView searchBubbleDialog,
      LinearLayout searchHighlightContainer,
      ConstraintLayout searchShowcaseDialog, TextView stepFive,
      ImageView tabChat, LinearLayout tabChatContainer,
      LinearLayout tabChatContainerHighlight, ImageView tabChatHighlight,
      ImageView tabHome, LinearLayout tabHomeContainer,
      ImageView tabProfile, LinearLayout tabProfileContainer,
      ImageView tabProfileIndicator, ImageView tabSearch,
      LinearLayout tabSearchContainer,
      LinearLayout tabSearchContainerHighlight,
      ImageView tabSearchHighlight, ImageView tabUpload,
      LinearLayout tabUploadContainer,
      LinearLayout tabUploadContainerHighlight,
      ImageView tabUploadHighlight, LinearLayout uploadHighlightContainer,
      ConstraintLayout uploadShowcaseDialog) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.actionBarJalrerix = actionBarJalrerix;
    this.actionBarJalrerixHighlight = actionBarJalrerixHighlight;
    this.actionBarMenu = actionBarMenu;
    this.actionBarMenuHighlight = actionBarMenuHighlight;
    this.actionBarName = actionBarName;
    this.actionBarNotification = actionBarNotification;
    this.chatBubbleDialog = chatBubbleDialog;
    this.chatHighlightContainer = chatHighlightContainer;
    this.chatShowcaseDialog = chatShowcaseDialog;
    this.dimContainer = dimContainer;
    this.finishShowcaseButton = finishShowcaseButton;
    this.goToStepFive = goToStepFive;
    this.goToStepFour = goToStepFour;
    this.goToStepThree = goToStepThree;
    this.goToStepTwo = goToStepTwo;
    this.homepagePlaceholder = homepagePlaceholder;
    this.jalrerixBubbleDialog = jalrerixBubbleDialog;
    this.jalrerixHighlightContainer = jalrerixHighlightContainer;
    this.jalrerixShowcaseDialog = jalrerixShowcaseDialog;
    this.mainActivityNavigation = mainActivityNavigation;
    this.materialCardView = materialCardView;
    this.menuBubbleDialog = menuBubbleDialog;
    this.menuHighlightContainer = menuHighlightContainer;
    this.menuShowcaseDialog = menuShowcaseDialog;
    this.searchBubbleDialog = searchBubbleDialog;
    this.searchHighlightContainer = searchHighlightContainer;
    this.searchShowcaseDialog = searchShowcaseDialog;
    this.stepFive = stepFive;
    this.tabChat = tabChat;
    this.tabChatContainer = tabChatContainer;
    this.tabChatContainerHighlight = tabChatContainerHighlight;
    this.tabChatHighlight = tabChatHighlight;
    this.tabHome = tabHome;
    this.tabHomeContainer = tabHomeContainer;
    this.tabProfile = tabProfile;
    this.tabProfileContainer = tabProfileContainer;
    this.tabProfileIndicator = tabProfileIndicator;
    this.tabSearch = tabSearch;
    this.tabSearchContainer = tabSearchContainer;
    this.tabSearchContainerHighlight = tabSearchContainerHighlight;
    this.tabSearchHighlight = tabSearchHighlight;
    this.tabUpload = tabUpload;
    this.tabUploadContainer = tabUploadContainer;
    this.tabUploadContainerHighlight = tabUploadContainerHighlight;
    this.tabUploadHighlight = tabUploadHighlight;
    this.uploadHighlightContainer = uploadHighlightContainer;
    this.uploadShowcaseDialog = uploadShowcaseDialog;
  }

  /**
   * Returns the same root that bind received, suitable for passing to setContentView or adding to
   * a parent.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent. The root gets no parent-derived layout params and stays detached
   * until the caller adds it somewhere.
   */
  public static FeatureShowcaseBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent is used only to create layout params for the root. Attaching is done
   * separately through addView when attachToParent is true, so a true flag with a null parent
   * fails inside addView.
   */
  public static FeatureShowcaseBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, so the inflater never attaches. This keeps a single
    // attach path in the check below and avoids adding the root twice.
    View root = inflater.inflate(R.layout.activity_feature_showcase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can also bind a tree the caller inflated itself. Every lookup must succeed, or no binding is
   * returned.
   */
  public static FeatureShowcaseBinding bind(View rootView) {
    int id;
    // The labelled block acts as a single exit for every failed lookup. Any break jumps straight
    // to the error path below and skips the constructor call, so a partly bound object is never
    // created.
    missingId: {
      // Lookups run in field-name order. When several views are missing, only the first in this
      // order is reported.
      id = R.id.actionBar;
      LinearLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.actionBarJalrerix;
      ImageView actionBarJalrerix = ViewBindings.findChildViewById(rootView, id);
      if (actionBarJalrerix == null) {
        break missingId;
      }

      id = R.id.actionBarJalrerixHighlight;
      ImageView actionBarJalrerixHighlight = ViewBindings.findChildViewById(rootView, id);
      if (actionBarJalrerixHighlight == null) {
        break missingId;
      }

      id = R.id.actionBarMenu;
      ImageView actionBarMenu = ViewBindings.findChildViewById(rootView, id);
      if (actionBarMenu == null) {
        break missingId;
      }

      id = R.id.actionBarMenuHighlight;
      ImageView actionBarMenuHighlight = ViewBindings.findChildViewById(rootView, id);
      if (actionBarMenuHighlight == null) {
        break missingId;
      }

      id = R.id.actionBarName;
      ImageView actionBarName = ViewBindings.findChildViewById(rootView, id);
      if (actionBarName == null) {
        break missingId;
      }

      id = R.id.actionBarNotification;
      ImageView actionBarNotification = ViewBindings.findChildViewById(rootView, id);
      if (actionBarNotification == null) {
        break missingId;
      }

      id = R.id.chatBubbleDialog;
      ImageView chatBubbleDialog = ViewBindings.findChildViewById(rootView, id);
      if (chatBubbleDialog == null) {
        break missingId;
      }

      id = R.id.chatHighlightContainer;
      LinearLayout chatHighlightContainer = ViewBindings.findChildViewById(rootView, id);
      if (chatHighlightContainer == null) {
        break missingId;
      }

      // The lookup returns the type the variable expects. If the view with this id is some other
      // class, a ClassCastException is thrown here instead of the missing-view message.
      id = R.id.chatShowcaseDialog;
      ConstraintLayout chatShowcaseDialog = ViewBindings.findChildViewById(rootView, id);
      if (chatShowcaseDialog == null) {
        break missingId;
      }

      // Typed as View, so this lookup cannot fail on a class mismatch, only on absence.
      id = R.id.dimContainer;
      View dimContainer = ViewBindings.findChildViewById(rootView, id);
      if (dimContainer == null) {
        break missingId;
      }

      id = R.id.finishShowcaseButton;
      MaterialCardView finishShowcaseButton = ViewBindings.findChildViewById(rootView, id);
      if (finishShowcaseButton == null) {
        break missingId;
      }

      id = R.id.goToStepFive;
      MaterialCardView goToStepFive = ViewBindings.findChildViewById(rootView, id);
      if (goToStepFive == null) {
        break missingId;
      }

      id = R.id.goToStepFour;
      MaterialCardView goToStepFour = ViewBindings.findChildViewById(rootView, id);
      if (goToStepFour == null) {
        break missingId;
      }

      id = R.id.goToStepThree;
      MaterialCardView goToStepThree = ViewBindings.findChildViewById(rootView, id);
      if (goToStepThree == null) {
        break missingId;
      }

      id = R.id.goToStepTwo;
      MaterialCardView goToStepTwo = ViewBindings.findChildViewById(rootView, id);
      if (goToStepTwo == null) {
        break missingId;
      }

      id = R.id.homepagePlaceholder;
      ImageView homepagePlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (homepagePlaceholder == null) {
        break missingId;
      }

      id = R.id.jalrerixBubbleDialog;
      ImageView jalrerixBubbleDialog = ViewBindings.findChildViewById(rootView, id);
      if (jalrerixBubbleDialog == null) {
        break missingId;
      }

      id = R.id.jalrerixHighlightContainer;
      LinearLayout jalrerixHighlightContainer = ViewBindings.findChildViewById(rootView, id);
      if (jalrerixHighlightContainer == null) {
        break missingId;
      }

      id = R.id.jalrerixShowcaseDialog;
      ConstraintLayout jalrerixShowcaseDialog = ViewBindings.findChildViewById(rootView, id);
      if (jalrerixShowcaseDialog == null) {
        break missingId;
      }

      id = R.id.mainActivityNavigation;
      LinearLayout mainActivityNavigation = ViewBindings.findChildViewById(rootView, id);
      if (mainActivityNavigation == null) {
        break missingId;
      }

      // Bound by its literal id name, materialCardView, exactly like the other required children.
      id = R.id.materialCardView;
      MaterialCardView materialCardView = ViewBindings.findChildViewById(rootView, id);
      if (materialCardView == null) {
        break missingId;
      }

      id = R.id.menuBubbleDialog;
      ImageView menuBubbleDialog = ViewBindings.findChildViewById(rootView, id);
      if (menuBubbleDialog == null) {
        break missingId;
      }

      id = R.id.menuHighlightContainer;
      LinearLayout menuHighlightContainer = ViewBindings.findChildViewById(rootView, id);
      if (menuHighlightContainer == null) {
        break missingId;
      }

      id = R.id.menuShowcaseDialog;
      ConstraintLayout menuShowcaseDialog = ViewBindings.findChildViewById(rootView, id);
      if (menuShowcaseDialog == null) {
        break missingId;
      }

      id = R.id.searchBubbleDialog;
      ImageView searchBubbleDialog = ViewBindings.findChildViewById(rootView, id);
      if (searchBubbleDialog == null) {
        break missingId;
      }

      id = R.id.searchHighlightContainer;
      LinearLayout searchHighlightContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchHighlightContainer == null) {
        break missingId;
      }

      id = R.id.searchShowcaseDialog;
      ConstraintLayout searchShowcaseDialog = ViewBindings.findChildViewById(rootView, id);
      if (searchShowcaseDialog == null) {
        break missingId;
      }

      // Must be a TextView, or the assignment fails with a cast error before the null check runs.
      id = R.id.stepFive;
      TextView stepFive = ViewBindings.findChildViewById(rootView, id);
      if (stepFive == null) {
        break missingId;
      }

      id = R.id.tabChat;
      ImageView tabChat = ViewBindings.findChildViewById(rootView, id);
      if (tabChat == null) {
        break missingId;
      }

      id = R.id.tabChatContainer;
      LinearLayout tabChatContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabChatContainer == null) {
        break missingId;
      }

      id = R.id.tabChatContainerHighlight;
      LinearLayout tabChatContainerHighlight = ViewBindings.findChildViewById(rootView, id);
      if (tabChatContainerHighlight == null) {
        break missingId;
      }

      id = R.id.tabChatHighlight;
      ImageView tabChatHighlight = ViewBindings.findChildViewById(rootView, id);
      if (tabChatHighlight == null) {
        break missingId;
      }

      id = R.id.tabHome;
      ImageView tabHome = ViewBindings.findChildViewById(rootView, id);
      if (tabHome == null) {
        break missingId;
      }

      id = R.id.tabHomeContainer;
      LinearLayout tabHomeContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabHomeContainer == null) {
        break missingId;
      }

      id = R.id.tabProfile;
      ImageView tabProfile = ViewBindings.findChildViewById(rootView, id);
      if (tabProfile == null) {
        break missingId;
      }

      id = R.id.tabProfileContainer;
      LinearLayout tabProfileContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabProfileContainer == null) {
        break missingId;
      }

      // The profile tab has an indicator view instead of the highlight pair that the chat, search
      // and upload tabs have.
      id = R.id.tabProfileIndicator;
      ImageView tabProfileIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tabProfileIndicator == null) {
        break missingId;
      }

      id = R.id.tabSearch;
      ImageView tabSearch = ViewBindings.findChildViewById(rootView, id);
      if (tabSearch == null) {
        break missingId;
      }

      id = R.id.tabSearchContainer;
      LinearLayout tabSearchContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabSearchContainer == null) {
        break missingId;
      }

      id = R.id.tabSearchContainerHighlight;
      LinearLayout tabSearchContainerHighlight = ViewBindings.findChildViewById(rootView, id);
      if (tabSearchContainerHighlight == null) {
        break missingId;
      }

      id = R.id.tabSearchHighlight;
      ImageView tabSearchHighlight = ViewBindings.findChildViewById(rootView, id);
      if (tabSearchHighlight == null) {
        break missingId;
      }

      id = R.id.tabUpload;
      ImageView tabUpload = ViewBindings.findChildViewById(rootView, id);
      if (tabUpload == null) {
        break missingId;
      }

      id = R.id.tabUploadContainer;
      LinearLayout tabUploadContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabUploadContainer == null) {
        break missingId;
      }

      id = R.id.tabUploadContainerHighlight;
      LinearLayout tabUploadContainerHighlight = ViewBindings.findChildViewById(rootView, id);
      if (tabUploadContainerHighlight == null) {
        break missingId;
      }

      id = R.id.tabUploadHighlight;
      ImageView tabUploadHighlight = ViewBindings.findChildViewById(rootView, id);
      if (tabUploadHighlight == null) {
        break missingId;
      }

      id = R.id.uploadHighlightContainer;
      LinearLayout uploadHighlightContainer = ViewBindings.findChildViewById(rootView, id);
      if (uploadHighlightContainer == null) {
        break missingId;
      }

      // The last required lookup. Reaching the constructor call below means all 48 ids were found.
      id = R.id.uploadShowcaseDialog;
      ConstraintLayout uploadShowcaseDialog = ViewBindings.findChildViewById(rootView, id);
      if (uploadShowcaseDialog == null) {
        break missingId;
      }

      // The root cast happens only after every child lookup has passed. The arguments follow the
      // constructor's parameter order, which matches the field order, so reordering either side
      // silently swaps views of the same type.
      return new FeatureShowcaseBinding((ConstraintLayout) rootView, actionBar, actionBarJalrerix,
          actionBarJalrerixHighlight, actionBarMenu, actionBarMenuHighlight, actionBarName,
          actionBarNotification, chatBubbleDialog, chatHighlightContainer, chatShowcaseDialog,
          dimContainer, finishShowcaseButton, goToStepFive, goToStepFour, goToStepThree, goToStepTwo,
          homepagePlaceholder, jalrerixBubbleDialog, jalrerixHighlightContainer, jalrerixShowcaseDialog,
          mainActivityNavigation, materialCardView, menuBubbleDialog, menuHighlightContainer,
          menuShowcaseDialog, searchBubbleDialog, searchHighlightContainer, searchShowcaseDialog,
          stepFive, tabChat, tabChatContainer, tabChatContainerHighlight, tabChatHighlight, tabHome,
          tabHomeContainer, tabProfile, tabProfileContainer, tabProfileIndicator, tabSearch,
          tabSearchContainer, tabSearchContainerHighlight, tabSearchHighlight, tabUpload,
          tabUploadContainer, tabUploadContainerHighlight, tabUploadHighlight,
          uploadHighlightContainer, uploadShowcaseDialog);
    }
    // Reached only through a break, with id holding the failed lookup. For example, if
    // dimContainer is absent but the ids before it exist, id equals R.id.dimContainer and the
    // message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws NullPointerException instead of returning null, so callers never receive a binding
    // with a missing view and fail at bind time instead of on later use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
