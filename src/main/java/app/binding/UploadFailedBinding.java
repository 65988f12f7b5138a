/*
 * Binds the activity_upload_failed layout: a cancel card, a Lottie animation view and a
 * ConstraintLayout container under a RelativeLayout root. The inflate methods create the tree and
 * pass its root to bind. bind checks the three children in order and throws a NullPointerException
 * naming the first missing id; otherwise it builds the immutable binding.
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

public final class UploadFailedBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialCardView cancelButton;

  @NonNull
  public final LottieAnimationView failedAnimation;

  @NonNull
  public final ConstraintLayout failedContainer;

  /**
   * Reachable only from bind, so all three child fields are non-null once an instance exists.
   */
  private UploadFailedBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialCardView cancelButton,
      @NonNull LottieAnimationView failedAnimation,
      @NonNull ConstraintLayout failedContainer) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.failedAnimation = failedAnimation;
    this.failedContainer = failedContainer;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadFailedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UploadFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so parent only lends layout params; addView below does the
    // attaching and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_upload_failed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadFailedBinding bind(@NonNull View rootView) {
    // Leaving this block early means a required view is missing; id holds its resource id.
    int id;
    missingId: {
      id = R.id.cancelButton;
      MaterialCardView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.failedAnimation;
      // The generic lookup casts to the variable's type, so a view with this id whose class is not
      // LottieAnimationView fails with ClassCastException on this assignment.
      LottieAnimationView failedAnimation = ViewBindings.findChildViewById(rootView, id);
      if (failedAnimation == null) {
        break missingId;
      }

      id = R.id.failedContainer;
      ConstraintLayout failedContainer = ViewBindings.findChildViewById(rootView, id);
      if (failedContainer == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here, after the three child
      // lookups have already passed.
      return new UploadFailedBinding((RelativeLayout) rootView, cancelButton, failedAnimation,
          failedContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
