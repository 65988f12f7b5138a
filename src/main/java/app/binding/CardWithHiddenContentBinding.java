/*
 * Resolves the required children of an already-inflated card hierarchy once and exposes them as
 * final fields, so callers skip repeated lookups. bind is the only way to get an instance. It
 * checks six child ids in a fixed order, takes the card itself from the root by cast, and builds
 * the object only if every lookup succeeded. Otherwise it throws a NullPointerException naming the
 * first id it could not find, so every public field is non-null on any instance.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.daltetec.sestyc.R;

import androidx.viewbinding.ViewBindings;

public final class CardWithHiddenContentBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView arrowIcon;

  /**
   * Refers to the same object as rootView and getRoot(), since bind fills it by casting the root
   * instead of searching for it.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView hiddenContent;

  @NonNull
  public final ConstraintLayout hiddenLayout;

  @NonNull
  public final LinearLayout mainContainer;

  @NonNull
  public final ConstraintLayout primaryLayout;

  @NonNull
  public final TextView titleText;

  private CardWithHiddenContentBinding(@NonNull CardView rootView, @NonNull ImageView arrowIcon,
      @NonNull CardView cardView, @NonNull TextView hiddenContent,
      @NonNull ConstraintLayout hiddenLayout, @NonNull LinearLayout mainContainer,
      @NonNull ConstraintLayout primaryLayout, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.arrowIcon = arrowIcon;
    this.cardView = cardView;
    this.hiddenContent = hiddenContent;
    this.hiddenLayout = hiddenLayout;
    this.mainContainer = mainContainer;
    this.primaryLayout = primaryLayout;
    this.titleText = titleText;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardWithHiddenContentBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.arrow_icon;
      ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      // The card is the root itself, so it is cast rather than looked up; a root that is not a
      // CardView throws ClassCastException here, after arrow_icon has already been checked.
      CardView cardView = (CardView) rootView;

      id = R.id.hidden_content;
      TextView hiddenContent = ViewBindings.findChildViewById(rootView, id);
      if (hiddenContent == null) {
        break missingId;
      }

      id = R.id.hidden_layout;
      ConstraintLayout hiddenLayout = ViewBindings.findChildViewById(rootView, id);
      if (hiddenLayout == null) {
        break missingId;
      }

      id = R.id.main_container;
      LinearLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.primary_layout;
      ConstraintLayout primaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (primaryLayout == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new CardWithHiddenContentBinding((CardView) rootView, arrowIcon, cardView,
          hiddenContent, hiddenLayout, mainContainer, primaryLayout, titleText);
    }
    // Example: with arrow_icon present and hidden_content absent, id still holds
    // R.id.hidden_content after the break, so the message ends with that entry's full name in
    // package:id/hidden_content form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
