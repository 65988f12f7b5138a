/*
 * Binds the views of the daily spin prize dialog layout: two close cards, a dialog progress bar,
 * prize description and total text, a share card with its own progress bar and label, a content
 * container and a Lottie illustration. inflate builds the tree under a RelativeLayout root and
 * passes it to bind, which resolves all ten children or throws. getRoot gives back that root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBindings;

public final class DailySpinClaimDialogBinding {
  /**
   * Top RelativeLayout of the dialog; the cast in bind fixes this type.
   */
  private final RelativeLayout rootView;

  /**
   * Bound from the layout id close_dialog, so a missing view is reported under that name rather
   * than this field's.
   */
  public final MaterialCardView closeDialogButton;

  /**
   * Likewise bound from closePrizeDialog, which lacks the Button suffix of the field name.
   */
  public final MaterialCardView closePrizeDialogButton;

  public final ProgressBar dialogLoadIndicator;

  public final TextView prizeDescription;

  public final TextView prizeTotal;

  /**
   * Separate from dialogLoadIndicator; each is looked up by its own id and both are required.
   */
  public final ProgressBar shareLoadIndicator;

  public final MaterialCardView shareToFacebookButton;

  public final TextView shareToFacebookText;

  public final LinearLayout spinPrizeContentContainer;

  public final LottieAnimationView spinPrizeIllustration;

  private DailySpinClaimDialogBinding(RelativeLayout rootView,
      MaterialCardView closeDialogButton,
      MaterialCardView closePrizeDialogButton, ProgressBar dialogLoadIndicator,
      TextView prizeDescription, TextView prizeTotal,
      ProgressBar shareLoadIndicator, MaterialCardView shareToFacebookButton,
      TextView shareToFacebookText,
      LinearLayout spinPrizeContentContainer,
      LottieAnimationView spinPrizeIllustration) {
    this.rootView = rootView;
    this.closeDialogButton = closeDialogButton;
    this.closePrizeDialogButton = closePrizeDialogButton;
    this.dialogLoadIndicator = dialogLoadIndicator;
    this.prizeDescription = prizeDescription;
    this.prizeTotal = prizeTotal;
    this.shareLoadIndicator = shareLoadIndicator;
    this.shareToFacebookButton = shareToFacebookButton;
    this.shareToFacebookText = shareToFacebookText;
    this.spinPrizeContentContainer = spinPrizeContentContainer;
    this.spinPrizeIllustration = spinPrizeIllustration;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static DailySpinClaimDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DailySpinClaimDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params; attaching happens below, so the inflated root is what
    // gets bound rather than the parent.
    View root = inflater.inflate(R.layout.daily_spin_claim_dialog, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DailySpinClaimDialogBinding bind(View rootView) {
    // Looks up every required child; the first one missing is reported by its resource name.
    int id;
    // The label lets any miss jump straight to the error path. The first missing view in the order
    // below ends the search, so later ones are never looked up.
    missingId: {
      id = R.id.close_dialog;
      MaterialCardView closeDialogButton = ViewBindings.findChildViewById(rootView, id);
      if (closeDialogButton == null) {
        break missingId;
      }

      id = R.id.closePrizeDialog;
      MaterialCardView closePrizeDialogButton = ViewBindings.findChildViewById(rootView, id);
      if (closePrizeDialogButton == null) {
        break missingId;
      }

      id = R.id.dialogLoadIndicator;
      ProgressBar dialogLoadIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dialogLoadIndicator == null) {
        break missingId;
      }

      id = R.id.prizeDescription;
      TextView prizeDescription = ViewBindings.findChildViewById(rootView, id);
      if (prizeDescription == null) {
        break missingId;
      }

      id = R.id.prizeTotal;
      TextView prizeTotal = ViewBindings.findChildViewById(rootView, id);
      if (prizeTotal == null) {
        break missingId;
      }

      id = R.id.shareLoadIndicator;
      ProgressBar shareLoadIndicator = ViewBindings.findChildViewById(rootView, id);
      if (shareLoadIndicator == null) {
        break missingId;
      }

      id = R.id.shareToFacebookButton;
      MaterialCardView shareToFacebookButton = ViewBindings.findChildViewById(rootView, id);
      if (shareToFacebookButton == null) {
        break missingId;
      }

      id = R.id.shareToFacebookText;
      TextView shareToFacebookText = ViewBindings.findChildViewById(rootView, id);
      if (shareToFacebookText == null) {
        break missingId;
      }

      id = R.id.spinPrizeContentContainer;
      LinearLayout spinPrizeContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (spinPrizeContentContainer == null) {
        break missingId;
      }

      id = R.id.spinPrizeIllustration;
      LottieAnimationView spinPrizeIllustration = ViewBindings.findChildViewById(rootView, id);
      if (spinPrizeIllustration == null) {
        break missingId;
      }

      // All ten children were found; a root that is not a RelativeLayout throws ClassCastException
      // here.
      return new DailySpinClaimDialogBinding((RelativeLayout) rootView, closeDialogButton,
          closePrizeDialogButton, dialogLoadIndicator, prizeDescription, prizeTotal,
          shareLoadIndicator, shareToFacebookButton, shareToFacebookText,
          spinPrizeContentContainer, spinPrizeIllustration);
    }
    // For example, without close_dialog in the layout the message ends with id/close_dialog, not
    // closeDialogButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
