/*
 * Binds the activity_upload_success layout: two cards (back to home and see post), a Lottie
 * animation and a ConstraintLayout container beneath a RelativeLayout root. The inflate methods
 * create the tree and pass its root to bind. bind resolves the four children in alphabetical id
 * order and throws a NullPointerException that names the first one it cannot find. Only a complete
 * set of views reaches the private constructor, so no public field is ever null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

public final class UploadSuccessBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialCardView backToHomeButton;

  @NonNull
  public final MaterialCardView seePostButton;

  @NonNull
  public final LottieAnimationView successAnimation;

  @NonNull
  public final ConstraintLayout successContainer;

  /**
   * The two MaterialCardView parameters sit next to each other, so keep their order in step with
   * bind; otherwise the home and see-post cards would swap fields without a compile error.
   */
  private UploadSuccessBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialCardView backToHomeButton, @NonNull MaterialCardView seePostButton,
      @NonNull LottieAnimationView successAnimation,
      @NonNull ConstraintLayout successContainer) {
    this.rootView = rootView;
    this.backToHomeButton = backToHomeButton;
    this.seePostButton = seePostButton;
    this.successAnimation = successAnimation;
    this.successContainer = successContainer;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UploadSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation; parent only provides layout params, and addView below
    // attaches the root, which needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_upload_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadSuccessBinding bind(@NonNull View rootView) {
    // Leaving this block early means a required view is missing; id holds its resource id.
    int id;
    missingId: {
      id = R.id.backToHomeButton;
      MaterialCardView backToHomeButton = ViewBindings.findChildViewById(rootView, id);
      if (backToHomeButton == null) {
        break missingId;
      }

      // An example of the first-miss rule: with backToHomeButton present and seePostButton absent,
      // id already equals R.id.seePostButton when the block is left, so the message names
      // seePostButton.
      id = R.id.seePostButton;
      MaterialCardView seePostButton = ViewBindings.findChildViewById(rootView, id);
      if (seePostButton == null) {
        break missingId;
      }

      id = R.id.successAnimation;
      LottieAnimationView successAnimation = ViewBindings.findChildViewById(rootView, id);
      if (successAnimation == null) {
        break missingId;
      }

      id = R.id.successContainer;
      ConstraintLayout successContainer = ViewBindings.findChildViewById(rootView, id);
      if (successContainer == null) {
        break missingId;
      }

      // The cast expects a RelativeLayout root; another root type throws ClassCastException here
      // instead of the missing-view exception.
      return new UploadSuccessBinding((RelativeLayout) rootView, backToHomeButton, seePostButton,
          successAnimation, successContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
