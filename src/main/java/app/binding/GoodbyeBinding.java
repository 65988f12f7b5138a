/*
 * Binds the activity_goodbye layout, a ConstraintLayout root with four required child views: a
 * message, a sign-out container, a sign-out card and its text. inflate builds the tree and passes
 * the root to bind. bind resolves the four views by id in order and returns a binding only when
 * all of them are found; otherwise it throws a NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBindings;

public final class GoodbyeBinding {
  private final ConstraintLayout rootView;

  public final TextView goodbyeMessage;

  /**
   * Filled from the id linearLayout6, so an error for this view names linearLayout6, not
   * signOutContainer.
   */
  public final LinearLayout signOutContainer;

  public final MaterialCardView signOutButton;

  public final TextView signOutButtonText;

  private GoodbyeBinding(ConstraintLayout rootView, TextView goodbyeMessage,
      LinearLayout signOutContainer, MaterialCardView signOutButton,
      TextView signOutButtonText) {
    this.rootView = rootView;
    this.goodbyeMessage = goodbyeMessage;
    this.signOutContainer = signOutContainer;
    this.signOutButton = signOutButton;
    this.signOutButtonText = signOutButtonText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static GoodbyeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static GoodbyeBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so the returned view is the layout root that bind
    // expects rather than the parent.
    View root = inflater.inflate(R.layout.activity_goodbye, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a ConstraintLayout, or the final cast throws after all four lookups have
   * passed.
   */
  public static GoodbyeBinding bind(View rootView) {
    // Each lookup records its id so a missing view can be reported by name
    int id;
    missingId: {
      id = R.id.goodbyeMessage;
      TextView goodbyeMessage = ViewBindings.findChildViewById(rootView, id);
      if (goodbyeMessage == null) {
        break missingId;
      }

      id = R.id.linearLayout6;
      LinearLayout signOutContainer = ViewBindings.findChildViewById(rootView, id);
      if (signOutContainer == null) {
        break missingId;
      }

      id = R.id.signOutButton;
      MaterialCardView signOutButton = ViewBindings.findChildViewById(rootView, id);
      if (signOutButton == null) {
        break missingId;
      }

      id = R.id.signOutButtonText;
      TextView signOutButtonText = ViewBindings.findChildViewById(rootView, id);
      if (signOutButtonText == null) {
        break missingId;
      }

      // Reached only when all four lookups returned views, so no field of the new binding is null.
      return new GoodbyeBinding((ConstraintLayout) rootView, goodbyeMessage, signOutContainer,
          signOutButton, signOutButtonText);
    }
    // Turns the failing id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
