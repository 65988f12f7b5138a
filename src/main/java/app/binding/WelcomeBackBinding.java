/*
 * Binds the welcome-back dialog layout, a RelativeLayout holding a close card and one text view,
 * to typed fields. inflate creates dialog_welcome_back and passes its root to bind, which resolves
 * both children by ID or throws naming the missing one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

public final class WelcomeBackBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialCardView closeButton;

  @NonNull
  public final TextView welcomeBackText;

  private WelcomeBackBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialCardView closeButton, @NonNull TextView welcomeBackText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.welcomeBackText = welcomeBackText;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeBackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelcomeBackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes layout parameters; attaching is done below, so bind sees this layout's
    // root and not the parent.
    View root = inflater.inflate(R.layout.dialog_welcome_back, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeBackBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // If closeButton is missing, id still holds its ID after the break, so the message names
    // closeButton rather than welcomeBackText.
    missingId: {
      id = R.id.closeButton;
      MaterialCardView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.welcomeBackText;
      TextView welcomeBackText = ViewBindings.findChildViewById(rootView, id);
      if (welcomeBackText == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, otherwise this cast throws ClassCastException.
      return new WelcomeBackBinding((RelativeLayout) rootView, closeButton, welcomeBackText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
