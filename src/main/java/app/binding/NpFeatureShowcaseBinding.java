/*
 * Resolves the twenty required child views of the activity_np_feature_showcase layout once and
 * keeps them in public final fields. A caller either inflates the layout through inflate, which
 * passes the new root to bind, or hands an existing root straight to bind. bind checks each id in
 * a fixed order and builds the object only after all are found, so every field is non-null for the
 * life of an instance; otherwise it throws naming the first absent id. getRoot returns the root as
 * the ConstraintLayout that bind cast it to.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBindings;

public final class NpFeatureShowcaseBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout actionBar;

  /**
   * Declared as plain View, so any view class under this id is accepted; the same holds for the
   * three fields ending in ButtonDim.
   */
  @NonNull
  public final View dimContainer;

  @NonNull
  public final ImageView distanceBubbleDialog;

  @NonNull
  public final View distanceButtonDim;

  @NonNull
  public final MaterialCardView distanceButtonShowcased;

  @NonNull
  public final ConstraintLayout distanceShowcaseDialog;

  @NonNull
  public final MaterialCardView finishButton;

  @NonNull
  public final ImageView friendBubbleDialog;

  @NonNull
  public final View friendButtonDim;

  @NonNull
  public final MaterialCardView friendButtonShowcased;

  @NonNull
  public final ConstraintLayout friendShowcaseDialog;

  @NonNull
  public final MaterialCardView goToStepThreeButton;

  @NonNull
  public final MaterialCardView goToStepTwoButton;

  @NonNull
  public final LinearLayout mainContainer;

  @NonNull
  public final RelativeLayout nearbyPeopleContainer;

  @NonNull
  public final ImageView radar;

  @NonNull
  public final ImageView refreshBubbleDialog;

  @NonNull
  public final View refreshButtonDim;

  @NonNull
  public final MaterialCardView refreshButtonShowcased;

  @NonNull
  public final ConstraintLayout refreshShowcaseDialog;

  /**
   * Private, so instances come only from bind; several arguments share a type, so swapping two of
   * them would compile and silently put views in the wrong fields.
   */
  private NpFeatureShowcaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout actionBar, @NonNull View dimContainer,
      @NonNull ImageView distanceBubbleDialog, @NonNull View distanceButtonDim,
      @NonNull MaterialCardView distanceButtonShowcased,
      @NonNull ConstraintLayout distanceShowcaseDialog, @NonNull MaterialCardView finishButton,
      @NonNull ImageView friendBubbleDialog, @NonNull View friendButtonDim,
      @NonNull MaterialCardView friendButtonShowcased,
      @NonNull ConstraintLayout friendShowcaseDialog,
      @NonNull MaterialCardView goToStepThreeButton,
      @NonNull MaterialCardView goToStepTwoButton, @NonNull LinearLayout mainContainer,
      @NonNull RelativeLayout nearbyPeopleContainer, @NonNull ImageView radar,
      @NonNull ImageView refreshBubbleDialog, @NonNull View refreshButtonDim,
      @NonNull MaterialCardView refreshButtonShowcased,
      @NonNull ConstraintLayout refreshShowcaseDialog) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.dimContainer = dimContainer;
    this.distanceBubbleDialog = distanceBubbleDialog;
    this.distanceButtonDim = distanceButtonDim;
    this.distanceButtonShowcased = distanceButtonShowcased;
    this.distanceShowcaseDialog = distanceShowcaseDialog;
    this.finishButton = finishButton;
    this.friendBubbleDialog = friendBubbleDialog;
    this.friendButtonDim = friendButtonDim;
    this.friendButtonShowcased = friendButtonShowcased;
    this.friendShowcaseDialog = friendShowcaseDialog;
    this.goToStepThreeButton = goToStepThreeButton;
    this.goToStepTwoButton = goToStepTwoButton;
    this.mainContainer = mainContainer;
    this.nearbyPeopleContainer = nearbyPeopleContainer;
    this.radar = radar;
    this.refreshBubbleDialog = refreshBubbleDialog;
    this.refreshButtonDim = refreshButtonDim;
    this.refreshButtonShowcased = refreshButtonShowcased;
    this.refreshShowcaseDialog = refreshShowcaseDialog;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so no container supplies layout parameters for the root while it is
   * inflated, and nothing is attached.
   */
  @NonNull
  public static NpFeatureShowcaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpFeatureShowcaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so LayoutInflater returns the inflated root rather than
    // the parent; a non-null parent still supplies layout parameters, and attaching is left to
    // addView below.
    View root = inflater.inflate(R.layout.activity_np_feature_showcase, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, otherwise this call throws
      // NullPointerException; the one-argument overload passes null with false and never reaches
      // it.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Stops at the first absent id instead of collecting all of them, so the order of the lookups
   * below decides which absence is reported when several are missing.
   */
  @NonNull
  public static NpFeatureShowcaseBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.actionBar;
      // findChildViewById is generic, so a view found under this id but of another class fails
      // with ClassCastException on this assignment instead of breaking out; the same applies to
      // every typed lookup below.
      RelativeLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.dimContainer;
      View dimContainer = ViewBindings.findChildViewById(rootView, id);
      if (dimContainer == null) {
        break missingId;
      }

      id = R.id.distanceBubbleDialog;
      ImageView distanceBubbleDialog = ViewBindings.findChildViewById(rootView, id);
      if (distanceBubbleDialog == null) {
        break missingId;
      }

      id = R.id.distanceButtonDim;
      View distanceButtonDim = ViewBindings.findChildViewById(rootView, id);
      if (distanceButtonDim == null) {
        break missingId;
      }

      id = R.id.distanceButtonShowcased;
      MaterialCardView distanceButtonShowcased = ViewBindings.findChildViewById(rootView, id);
      if (distanceButtonShowcased == null) {
        break missingId;
      }

      id = R.id.distanceShowcaseDialog;
      ConstraintLayout distanceShowcaseDialog = ViewBindings.findChildViewById(rootView, id);
      if (distanceShowcaseDialog == null) {
        break missingId;
      }

      id = R.id.finishButton;
      MaterialCardView finishButton = ViewBindings.findChildViewById(rootView, id);
      if (finishButton == null) {
        break missingId;
      }

      id = R.id.friendBubbleDialog;
      ImageView friendBubbleDialog = ViewBindings.findChildViewById(rootView, id);
      if (friendBubbleDialog == null) {
        break missingId;
      }

      id = R.id.friendButtonDim;
      View friendButtonDim = ViewBindings.findChildViewById(rootView, id);
      if (friendButtonDim == null) {
        break missingId;
      }

      id = R.id.friendButtonShowcased;
      MaterialCardView friendButtonShowcased = ViewBindings.findChildViewById(rootView, id);
      if (friendButtonShowcased == null) {
        break missingId;
      }

      id = R.id.friendShowcaseDialog;
      ConstraintLayout friendShowcaseDialog = ViewBindings.findChildViewById(rootView, id);
      if (friendShowcaseDialog == null) {
        break missingId;
      }

      // The resource id is goToStepThree while the field is goToStepThreeButton, and likewise
      // goToStepTwo below; renaming a field leaves the looked-up id unchanged.
      id = R.id.goToStepThree;
      MaterialCardView goToStepThreeButton = ViewBindings.findChildViewById(rootView, id);
      if (goToStepThreeButton == null) {
        break missingId;
      }

      id = R.id.goToStepTwo;
      MaterialCardView goToStepTwoButton = ViewBindings.findChildViewById(rootView, id);
      if (goToStepTwoButton == null) {
        break missingId;
      }

      id = R.id.mainContainer;
      LinearLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.nearbyPeopleContainer;
      RelativeLayout nearbyPeopleContainer = ViewBindings.findChildViewById(rootView, id);
      if (nearbyPeopleContainer == null) {
        break missingId;
      }

      id = R.id.radar;
      ImageView radar = ViewBindings.findChildViewById(rootView, id);
      if (radar == null) {
        break missingId;
      }

      id = R.id.refreshBubbleDialog;
      ImageView refreshBubbleDialog = ViewBindings.findChildViewById(rootView, id);
      if (refreshBubbleDialog == null) {
        break missingId;
      }

      id = R.id.refreshButtonDim;
      View refreshButtonDim = ViewBindings.findChildViewById(rootView, id);
      if (refreshButtonDim == null) {
        break missingId;
      }

      id = R.id.refreshButtonShowcased;
      MaterialCardView refreshButtonShowcased = ViewBindings.findChildViewById(rootView, id);
      if (refreshButtonShowcased == null) {
        break missingId;
      }

      id = R.id.refreshShowcaseDialog;
      ConstraintLayout refreshShowcaseDialog = ViewBindings.findChildViewById(rootView, id);
      if (refreshShowcaseDialog == null) {
        break missingId;
      }

      // Reached only after all twenty lookups returned non-null; the root itself is cast last, so
      // a root that is not a ConstraintLayout throws ClassCastException only once every child was
      // found.
      return new NpFeatureShowcaseBinding((ConstraintLayout) rootView, actionBar, dimContainer,
          distanceBubbleDialog, distanceButtonDim, distanceButtonShowcased, distanceShowcaseDialog,
          finishButton, friendBubbleDialog, friendButtonDim, friendButtonShowcased,
          friendShowcaseDialog, goToStepThreeButton, goToStepTwoButton, mainContainer,
          nearbyPeopleContainer, radar, refreshBubbleDialog, refreshButtonDim,
          refreshButtonShowcased, refreshShowcaseDialog);
    }
    // Example: a layout lacking only refreshShowcaseDialog passes the first nineteen checks,
    // breaks with id equal to R.id.refreshShowcaseDialog, and the message ends with its name in
    // package:id/refreshShowcaseDialog form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
