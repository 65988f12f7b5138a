/*
 * Binds a collapsible card section whose root view is itself a MaterialCardView, resolving its
 * arrow icon, hidden content, two containers and title by id. bind is the only way to build an
 * instance. Unlike the other bindings here it has no inflate and no getRoot, so the caller
 * supplies an already inflated root and reaches it again through the card field.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBindings;

public final class CollapsibleSectionBinding {
  private final MaterialCardView rootView;

  public final ImageView arrowIcon;

  /**
   * Same object as rootView; it has no id lookup of its own.
   */
  public final MaterialCardView card;

  public final TextView hiddenContent;

  public final LinearLayout hiddenLayout;

  public final LinearLayout mainContainer;

  public final TextView titleText;

  private CollapsibleSectionBinding(MaterialCardView rootView, ImageView arrowIcon,
      MaterialCardView card, TextView hiddenContent,
      LinearLayout hiddenLayout, LinearLayout mainContainer,
      TextView titleText) {
    this.rootView = rootView;
    this.arrowIcon = arrowIcon;
    this.card = card;
    this.hiddenContent = hiddenContent;
    this.hiddenLayout = hiddenLayout;
    this.mainContainer = mainContainer;
    this.titleText = titleText;
  }

  /**
   * Lookups run in order, and only the first missing id is reported.
   */
  public static CollapsibleSectionBinding bind(View rootView) {
    // Each lookup records its id so a missing view can be reported by name
    int id;
    missingId: {
      // arrow_icon is checked before the root is cast, so a missing arrow is reported even when
      // the root has the wrong class.
      id = R.id.arrow_icon;
      ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      // The root view itself is also exposed as the card
      MaterialCardView card = (MaterialCardView) rootView;

      id = R.id.hidden_content;
      TextView hiddenContent = ViewBindings.findChildViewById(rootView, id);
      if (hiddenContent == null) {
        break missingId;
      }

      id = R.id.hidden_layout;
      LinearLayout hiddenLayout = ViewBindings.findChildViewById(rootView, id);
      if (hiddenLayout == null) {
        break missingId;
      }

      id = R.id.main_container;
      LinearLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Passing rootView twice, as the root and as card, leaves both fields pointing at the one
      // MaterialCardView.
      return new CollapsibleSectionBinding((MaterialCardView) rootView, arrowIcon, card,
          hiddenContent, hiddenLayout, mainContainer, titleText);
    }
    // Reached only through a break; id then holds the snake_case id that was absent, such as
    // title_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
