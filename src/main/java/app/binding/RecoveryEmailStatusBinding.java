/*
 * Binds the recovery email status dialog to typed fields: a close card, a Lottie animation view
 * and two text views under a RelativeLayout root. inflate creates dialog_recovery_email_status and
 * hands its root to bind. bind finds the four children by ID, throws naming the first missing one,
 * and otherwise builds the instance with final fields.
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

import com.airbnb.lottie.LottieAnimationView;
import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

public final class RecoveryEmailStatusBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialCardView closeButton;

  /**
   * The view under the lottieAnim ID must be a LottieAnimationView, or the typed assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final LottieAnimationView lottieAnim;

  @NonNull
  public final TextView statusMessage;

  @NonNull
  public final TextView statusTitle;

  private RecoveryEmailStatusBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialCardView closeButton, @NonNull LottieAnimationView lottieAnim,
      @NonNull TextView statusMessage, @NonNull TextView statusTitle) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.lottieAnim = lottieAnim;
    this.statusMessage = statusMessage;
    this.statusTitle = statusTitle;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecoveryEmailStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecoveryEmailStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters, so bind always gets this layout's root;
    // attachment happens below.
    View root = inflater.inflate(R.layout.dialog_recovery_email_status, parent, false);
    // With a true flag, parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecoveryEmailStatusBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // Leaving early keeps the failed ID in id for the message built after the block.
    missingId: {
      id = R.id.closeButton;
      MaterialCardView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.lottieAnim;
      LottieAnimationView lottieAnim = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnim == null) {
        break missingId;
      }

      id = R.id.statusMessage;
      TextView statusMessage = ViewBindings.findChildViewById(rootView, id);
      if (statusMessage == null) {
        break missingId;
      }

      id = R.id.statusTitle;
      TextView statusTitle = ViewBindings.findChildViewById(rootView, id);
      if (statusTitle == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or this cast throws ClassCastException.
      return new RecoveryEmailStatusBinding((RelativeLayout) rootView, closeButton, lottieAnim,
          statusMessage, statusTitle);
    }
    // A missing status title, for instance, produces a message ending in a name of the form
    // package:id/statusTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
