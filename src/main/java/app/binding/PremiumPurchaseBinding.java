/*
 * Resolves the nineteen required child views of the activity_sestyc_premium_purchase layout once
 * and keeps them in public final fields. Callers reach it through either inflate overload, both of
 * which funnel the new root into bind, or by calling bind on an existing root. bind checks each id
 * in a fixed order and builds the object only when all are present, so no field is null on an
 * instance; otherwise it throws naming the first absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBindings;

public final class PremiumPurchaseBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout actionBar;

  @NonNull
  public final ImageView actionBarBack;

  /**
   * Filled from id checked1, as checkedIcon2 and checkedIcon3 come from checked2 and checked3; the
   * fields carry an Icon infix the ids lack.
   */
  @NonNull
  public final ImageView checkedIcon1;

  @NonNull
  public final ImageView checkedIcon2;

  @NonNull
  public final ImageView checkedIcon3;

  @NonNull
  public final MaterialCardView halfYearSubs;

  @NonNull
  public final TextView halfYearSubsPrice;

  @NonNull
  public final TextView halfYearSubsTitle;

  @NonNull
  public final LinearLayout mainContainer;

  @NonNull
  public final MaterialCardView monthlySubs;

  @NonNull
  public final TextView monthlySubsPrice;

  @NonNull
  public final TextView monthlySubsTitle;

  /**
   * Shares the id progressBar with SestycPremiumBinding; each lookup searches only beneath the
   * root passed to bind, so each binding sees only views in the hierarchy it was given.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialCardView purchasePremiumSubsButton;

  @NonNull
  public final TextView purchasePremiumSubsText;

  @NonNull
  public final LinearLayout woiloPremiumBenefit;

  @NonNull
  public final MaterialCardView yearlySubs;

  @NonNull
  public final TextView yearlySubsPrice;

  @NonNull
  public final TextView yearlySubsTitle;

  /**
   * Private, so only bind creates instances; many arguments are TextView or MaterialCardView, so a
   * swapped pair would compile and bind a price text to a title field without any error.
   */
  private PremiumPurchaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout actionBar, @NonNull ImageView actionBarBack,
      @NonNull ImageView checkedIcon1, @NonNull ImageView checkedIcon2,
      @NonNull ImageView checkedIcon3, @NonNull MaterialCardView halfYearSubs,
      @NonNull TextView halfYearSubsPrice, @NonNull TextView halfYearSubsTitle,
      @NonNull LinearLayout mainContainer, @NonNull MaterialCardView monthlySubs,
      @NonNull TextView monthlySubsPrice, @NonNull TextView monthlySubsTitle,
      @NonNull ProgressBar progressBar, @NonNull MaterialCardView purchasePremiumSubsButton,
      @NonNull TextView purchasePremiumSubsText, @NonNull LinearLayout woiloPremiumBenefit,
      @NonNull MaterialCardView yearlySubs, @NonNull TextView yearlySubsPrice,
      @NonNull TextView yearlySubsTitle) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.actionBarBack = actionBarBack;
    this.checkedIcon1 = checkedIcon1;
    this.checkedIcon2 = checkedIcon2;
    this.checkedIcon3 = checkedIcon3;
    this.halfYearSubs = halfYearSubs;
    this.halfYearSubsPrice = halfYearSubsPrice;
    this.halfYearSubsTitle = halfYearSubsTitle;
    this.mainContainer = mainContainer;
    this.monthlySubs = monthlySubs;
    this.monthlySubsPrice = monthlySubsPrice;
    this.monthlySubsTitle = monthlySubsTitle;
    this.progressBar = progressBar;
    this.purchasePremiumSubsButton = purchasePremiumSubsButton;
    this.purchasePremiumSubsText = purchasePremiumSubsText;
    this.woiloPremiumBenefit = woiloPremiumBenefit;
    this.yearlySubs = yearlySubs;
    this.yearlySubsPrice = yearlySubsPrice;
    this.yearlySubsTitle = yearlySubsTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with false, so the root is inflated without a container's layout
    // parameters and is never attached here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PremiumPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so LayoutInflater returns the inflated root, which bind needs,
    // rather than the parent; a non-null parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_sestyc_premium_purchase, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks nineteen child ids from top to bottom and stops at the first absent one, so inserting
   * or moving a lookup changes which absence is reported when several are missing.
   */
  @NonNull
  public static PremiumPurchaseBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.actionBar;
      RelativeLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.actionBarBack;
      // The generic lookup casts to the declared type, so a view under actionBarBack that is not
      // an ImageView throws ClassCastException here rather than breaking out.
      ImageView actionBarBack = ViewBindings.findChildViewById(rootView, id);
      if (actionBarBack == null) {
        break missingId;
      }

      id = R.id.checked1;
      ImageView checkedIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (checkedIcon1 == null) {
        break missingId;
      }

      id = R.id.checked2;
      ImageView checkedIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (checkedIcon2 == null) {
        break missingId;
      }

      id = R.id.checked3;
      ImageView checkedIcon3 = ViewBindings.findChildViewById(rootView, id);
      if (checkedIcon3 == null) {
        break missingId;
      }

      id = R.id.halfYearSubs;
      MaterialCardView halfYearSubs = ViewBindings.findChildViewById(rootView, id);
      if (halfYearSubs == null) {
        break missingId;
      }

      id = R.id.halfYearSubsPrice;
      TextView halfYearSubsPrice = ViewBindings.findChildViewById(rootView, id);
      if (halfYearSubsPrice == null) {
        break missingId;
      }

      id = R.id.halfYearSubsTitle;
      TextView halfYearSubsTitle = ViewBindings.findChildViewById(rootView, id);
      if (halfYearSubsTitle == null) {
        break missingId;
      }

      id = R.id.mainContainer;
      LinearLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.monthlySubs;
      MaterialCardView monthlySubs = ViewBindings.findChildViewById(rootView, id);
      if (monthlySubs == null) {
        break missingId;
      }

      id = R.id.monthlySubsPrice;
      TextView monthlySubsPrice = ViewBindings.findChildViewById(rootView, id);
      if (monthlySubsPrice == null) {
        break missingId;
      }

      id = R.id.monthlySubsTitle;
      TextView monthlySubsTitle = ViewBindings.findChildViewById(rootView, id);
      if (monthlySubsTitle == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.purchasePremiumSubsButton;
      MaterialCardView purchasePremiumSubsButton = ViewBindings.findChildViewById(rootView, id);
      if (purchasePremiumSubsButton == null) {
        break missingId;
      }

      id = R.id.purchasePremiumSubsText;
      TextView purchasePremiumSubsText = ViewBindings.findChildViewById(rootView, id);
      if (purchasePremiumSubsText == null) {
        break missingId;
      }

      id = R.id.woiloPremiumBenefit;
      LinearLayout woiloPremiumBenefit = ViewBindings.findChildViewById(rootView, id);
      if (woiloPremiumBenefit == null) {
        break missingId;
      }

      id = R.id.yearlySubs;
      MaterialCardView yearlySubs = ViewBindings.findChildViewById(rootView, id);
      if (yearlySubs == null) {
        break missingId;
      }

      id = R.id.yearlySubsPrice;
      TextView yearlySubsPrice = ViewBindings.findChildViewById(rootView, id);
      if (yearlySubsPrice == null) {
        break missingId;
      }

      id = R.id.yearlySubsTitle;
      TextView yearlySubsTitle = ViewBindings.findChildViewById(rootView, id);
      if (yearlySubsTitle == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeeded; the root cast comes last, so a
      // non-ConstraintLayout root throws ClassCastException only after the children were all
      // found.
      return new PremiumPurchaseBinding((ConstraintLayout) rootView, actionBar, actionBarBack,
          checkedIcon1, checkedIcon2, checkedIcon3, halfYearSubs, halfYearSubsPrice,
          halfYearSubsTitle, mainContainer, monthlySubs, monthlySubsPrice, monthlySubsTitle,
          progressBar, purchasePremiumSubsButton, purchasePremiumSubsText, woiloPremiumBenefit,
          yearlySubs, yearlySubsPrice, yearlySubsTitle);
    }
    // Example: with checked1 present and checked2 absent, the break leaves id equal to
    // R.id.checked2, so the message reports checked2 in package:id/checked2 form even if later
    // views are also missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
