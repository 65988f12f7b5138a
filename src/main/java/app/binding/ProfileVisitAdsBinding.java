/*
 * Gives typed access to the profile-visit ads dialog, whose layout root is a MaterialCardView.
 * inflate creates dialog_profile_visit_ads and passes its root to bind. bind finds nine required
 * children by ID, throws naming the first missing one, and otherwise fills the private
 * constructor. The root card is exposed twice, through getRoot and the public rootCard field, and
 * both refer to the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

public final class ProfileVisitAdsBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Same object as rootView; bind fills it by casting the root rather than by an ID lookup.
   */
  @NonNull
  public final MaterialCardView rootCard;

  /**
   * Found under the snake_case layout ID content_container, as are the dialog message, title and
   * illustration fields, so their XML names differ from the field names.
   */
  @NonNull
  public final LinearLayout contentContainer;

  /**
   * Typed as a plain View, so bind accepts any view class under the glareEffect ID.
   */
  @NonNull
  public final View glareEffect;

  @NonNull
  public final MaterialCardView premiumOfferButton;

  @NonNull
  public final TextView premiumOfferText;

  @NonNull
  public final TextView watchAdText;

  @NonNull
  public final MaterialCardView watchAdsButton;

  @NonNull
  public final TextView watchAdsDialogMessage;

  @NonNull
  public final TextView watchAdsDialogTitle;

  @NonNull
  public final ImageView watchAdsIllustration;

  private ProfileVisitAdsBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView rootCard, @NonNull LinearLayout contentContainer,
      @NonNull View glareEffect, @NonNull MaterialCardView premiumOfferButton,
      @NonNull TextView premiumOfferText, @NonNull TextView watchAdText,
      @NonNull MaterialCardView watchAdsButton, @NonNull TextView watchAdsDialogMessage,
      @NonNull TextView watchAdsDialogTitle, @NonNull ImageView watchAdsIllustration) {
    this.rootView = rootView;
    this.rootCard = rootCard;
    this.contentContainer = contentContainer;
    this.glareEffect = glareEffect;
    this.premiumOfferButton = premiumOfferButton;
    this.premiumOfferText = premiumOfferText;
    this.watchAdText = watchAdText;
    this.watchAdsButton = watchAdsButton;
    this.watchAdsDialogMessage = watchAdsDialogMessage;
    this.watchAdsDialogTitle = watchAdsDialogTitle;
    this.watchAdsIllustration = watchAdsIllustration;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileVisitAdsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileVisitAdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters; attaching is done below so bind always gets the card
    // root itself.
    View root = inflater.inflate(R.layout.dialog_profile_visit_ads, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileVisitAdsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // Every null check breaks out of this block with id holding the failed lookup; success
    // requires all nine views.
    missingId: {
      id = R.id.content_container;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.glareEffect;
      View glareEffect = ViewBindings.findChildViewById(rootView, id);
      if (glareEffect == null) {
        break missingId;
      }

      id = R.id.premiumOfferButton;
      MaterialCardView premiumOfferButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumOfferButton == null) {
        break missingId;
      }

      id = R.id.premiumOfferText;
      TextView premiumOfferText = ViewBindings.findChildViewById(rootView, id);
      if (premiumOfferText == null) {
        break missingId;
      }

      id = R.id.watchAdText;
      TextView watchAdText = ViewBindings.findChildViewById(rootView, id);
      if (watchAdText == null) {
        break missingId;
      }

      id = R.id.watchAdsButton;
      MaterialCardView watchAdsButton = ViewBindings.findChildViewById(rootView, id);
      if (watchAdsButton == null) {
        break missingId;
      }

      id = R.id.watch_ads_dialog_message;
      TextView watchAdsDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (watchAdsDialogMessage == null) {
        break missingId;
      }

      id = R.id.watch_ads_dialog_title;
      TextView watchAdsDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (watchAdsDialogTitle == null) {
        break missingId;
      }

      id = R.id.watch_ads_illustration;
      ImageView watchAdsIllustration = ViewBindings.findChildViewById(rootView, id);
      if (watchAdsIllustration == null) {
        break missingId;
      }

      // findChildViewById searches beneath the root, not the root itself, so the root card is
      // taken from rootView directly. This cast and the one below throw ClassCastException if the
      // root is not a MaterialCardView.
      MaterialCardView rootCard = (MaterialCardView) rootView;

      return new ProfileVisitAdsBinding((MaterialCardView) rootView, rootCard, contentContainer,
          glareEffect, premiumOfferButton, premiumOfferText, watchAdText, watchAdsButton,
          watchAdsDialogMessage, watchAdsDialogTitle, watchAdsIllustration);
    }
    // For example, if watch_ads_illustration is missing, the thrown message ends with a resource
    // name of the form package:id/watch_ads_illustration.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
