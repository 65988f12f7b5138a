/*
 * Wraps an already-inflated item view so callers reach its title text and its card without
 * repeated lookups. bind is the only way to build one here, and it needs the root itself to be a
 * MaterialCardView.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

public final class FontTypeItemBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView fontTypeTitle;

  @NonNull
  public final MaterialCardView card;

  private FontTypeItemBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView fontTypeTitle, @NonNull MaterialCardView card) {
    this.rootView = rootView;
    this.fontTypeTitle = fontTypeTitle;
    this.card = card;
  }

  @NonNull
  public static FontTypeItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fontTypeTitle;
      TextView fontTypeTitle = ViewBindings.findChildViewById(rootView, id);
      if (fontTypeTitle == null) {
        break missingId;
      }

      // The root view itself is the card
      MaterialCardView card = (MaterialCardView) rootView;

      // The same card object fills both the private root and the public card field, so both refer
      // to one view. A root that is not a MaterialCardView fails at the cast above with
      // ClassCastException.
      return new FontTypeItemBinding(card, fontTypeTitle, card);
    }
    // Reached only when the title lookup returned null. getResourceName turns the numeric id into
    // its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
