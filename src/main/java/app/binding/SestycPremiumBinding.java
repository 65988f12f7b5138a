/*
 * Resolves the fourteen required child views of the activity_sestyc_premium layout once and keeps
 * them in public final fields. Both inflate overloads end in bind, which can also be called
 * directly on an existing root. bind checks each id in a fixed order and constructs the object
 * only when all fourteen were found, otherwise throwing with the first absent id's name. Because
 * of that, every public field is non-null for the life of an instance, and getRoot hands back the
 * root as the ConstraintLayout it was cast to.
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

public final class SestycPremiumBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout actionBar;

  @NonNull
  public final ImageView actionBarBack;

  /**
   * Field and id are both dayLeftTitle, singular, unlike daysLeft and daysLeftIcon beside it.
   */
  @NonNull
  public final TextView dayLeftTitle;

  @NonNull
  public final TextView daysLeft;

  @NonNull
  public final ImageView daysLeftIcon;

  @NonNull
  public final TextView expirationDate;

  @NonNull
  public final TextView expirationTitle;

  @NonNull
  public final TextView extendOrGetPremiumText;

  @NonNull
  public final MaterialCardView extendPremiumSubsButton;

  @NonNull
  public final LinearLayout mainContainer;

  @NonNull
  public final ImageView premiumFaqButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView subsExpirationDateIcon;

  @NonNull
  public final LinearLayout woiloPremiumBenefit;

  /**
   * Private, so bind is the only caller; every argument must be the view bind found for the
   * matching field, and same-typed ones such as the TextViews can be swapped without a compile
   * error.
   */
  private SestycPremiumBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout actionBar, @NonNull ImageView actionBarBack,
      @NonNull TextView dayLeftTitle, @NonNull TextView daysLeft, @NonNull ImageView daysLeftIcon,
      @NonNull TextView expirationDate, @NonNull TextView expirationTitle,
      @NonNull TextView extendOrGetPremiumText,
      @NonNull MaterialCardView extendPremiumSubsButton, @NonNull LinearLayout mainContainer,
      @NonNull ImageView premiumFaqButton, @NonNull ProgressBar progressBar,
      @NonNull ImageView subsExpirationDateIcon, @NonNull LinearLayout woiloPremiumBenefit) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.actionBarBack = actionBarBack;
    this.dayLeftTitle = dayLeftTitle;
    this.daysLeft = daysLeft;
    this.daysLeftIcon = daysLeftIcon;
    this.expirationDate = expirationDate;
    this.expirationTitle = expirationTitle;
    this.extendOrGetPremiumText = extendOrGetPremiumText;
    this.extendPremiumSubsButton = extendPremiumSubsButton;
    this.mainContainer = mainContainer;
    this.premiumFaqButton = premiumFaqButton;
    this.progressBar = progressBar;
    this.subsExpirationDateIcon = subsExpirationDateIcon;
    this.woiloPremiumBenefit = woiloPremiumBenefit;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SestycPremiumBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent with false: the root is inflated without any container's layout parameters and
    // is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SestycPremiumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflated root, not the parent, is returned and passed to
    // bind; the parent, when given, only supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_sestyc_premium, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Several ids here, such as actionBar, mainContainer and progressBar, are also looked up by
   * PremiumPurchaseBinding; each lookup searches only beneath the rootView passed in, so each
   * binding sees only its own hierarchy.
   */
  @NonNull
  public static SestycPremiumBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.actionBar;
      // A view under this id that is not a RelativeLayout fails with ClassCastException on
      // assignment, since the generic lookup casts to the declared type.
      RelativeLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.actionBarBack;
      ImageView actionBarBack = ViewBindings.findChildViewById(rootView, id);
      if (actionBarBack == null) {
        break missingId;
      }

      id = R.id.dayLeftTitle;
      TextView dayLeftTitle = ViewBindings.findChildViewById(rootView, id);
      if (dayLeftTitle == null) {
        break missingId;
      }

      id = R.id.daysLeft;
      TextView daysLeft = ViewBindings.findChildViewById(rootView, id);
      if (daysLeft == null) {
        break missingId;
      }

      id = R.id.daysLeftIcon;
      ImageView daysLeftIcon = ViewBindings.findChildViewById(rootView, id);
      if (daysLeftIcon == null) {
        break missingId;
      }

      id = R.id.expirationDate;
      TextView expirationDate = ViewBindings.findChildViewById(rootView, id);
      if (expirationDate == null) {
        break missingId;
      }

      id = R.id.expirationTitle;
      TextView expirationTitle = ViewBindings.findChildViewById(rootView, id);
      if (expirationTitle == null) {
        break missingId;
      }

      id = R.id.extendOrGetPremiumText;
      TextView extendOrGetPremiumText = ViewBindings.findChildViewById(rootView, id);
      if (extendOrGetPremiumText == null) {
        break missingId;
      }

      id = R.id.extendPremiumSubsButton;
      MaterialCardView extendPremiumSubsButton = ViewBindings.findChildViewById(rootView, id);
      if (extendPremiumSubsButton == null) {
        break missingId;
      }

      id = R.id.mainContainer;
      LinearLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.premiumFaqButton;
      ImageView premiumFaqButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumFaqButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.subsExpirationDateIcon;
      ImageView subsExpirationDateIcon = ViewBindings.findChildViewById(rootView, id);
      if (subsExpirationDateIcon == null) {
        break missingId;
      }

      id = R.id.woiloPremiumBenefit;
      LinearLayout woiloPremiumBenefit = ViewBindings.findChildViewById(rootView, id);
      if (woiloPremiumBenefit == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups returned non-null; the root is cast last, so a
      // root of another class throws ClassCastException rather than the missing-view error.
      return new SestycPremiumBinding((ConstraintLayout) rootView, actionBar, actionBarBack,
          dayLeftTitle, daysLeft, daysLeftIcon, expirationDate, expirationTitle,
          extendOrGetPremiumText, extendPremiumSubsButton, mainContainer, premiumFaqButton,
          progressBar, subsExpirationDateIcon, woiloPremiumBenefit);
    }
    // Example: if expirationTitle is absent, the six earlier checks pass, id stays
    // R.id.expirationTitle after the break, and the message ends with expirationTitle in
    // package:id/expirationTitle form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
