/*
 * Binds the activity_upload_loading layout, whose ConstraintLayout root holds a RelativeLayout
 * banner container, a cancel card with its text, and a Lottie loading animation. The inflate
 * methods build the tree and hand its root to bind. bind looks up four children and throws a
 * NullPointerException naming the first missing id. The fifth field, rootContainer, is not looked
 * up at all: it is the root itself, so it and getRoot return the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

public final class UploadLoadingBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout bannerAdContainer;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final MaterialCardView cancelUploadButton;

  @NonNull
  public final LottieAnimationView loadingBarAnimation;

  @NonNull
  public final ConstraintLayout rootContainer;

  /**
   * Called only by bind after the four lookups have succeeded; rootView and rootContainer receive
   * the same instance.
   */
  private UploadLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout bannerAdContainer, @NonNull TextView cancelText,
      @NonNull MaterialCardView cancelUploadButton,
      @NonNull LottieAnimationView loadingBarAnimation,
      @NonNull ConstraintLayout rootContainer) {
    this.rootView = rootView;
    this.bannerAdContainer = bannerAdContainer;
    this.cancelText = cancelText;
    this.cancelUploadButton = cancelUploadButton;
    this.loadingBarAnimation = loadingBarAnimation;
    this.rootContainer = rootContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UploadLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, so parent, if present, only provides layout params;
    // attachToParent true with a null parent throws there.
    View root = inflater.inflate(R.layout.activity_upload_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadLoadingBinding bind(@NonNull View rootView) {
    // Leaving this block early means a required view is missing; id holds its resource id.
    int id;
    missingId: {
      id = R.id.bannerAdContainer;
      RelativeLayout bannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdContainer == null) {
        break missingId;
      }

      id = R.id.cancelText;
      TextView cancelText = ViewBindings.findChildViewById(rootView, id);
      if (cancelText == null) {
        break missingId;
      }

      id = R.id.cancelUploadButton;
      MaterialCardView cancelUploadButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelUploadButton == null) {
        break missingId;
      }

      id = R.id.loadingBarAnimation;
      LottieAnimationView loadingBarAnimation = ViewBindings.findChildViewById(rootView, id);
      if (loadingBarAnimation == null) {
        break missingId;
      }

      // The root is taken by cast rather than by lookup, so no id check applies to it; a root that
      // is not a ConstraintLayout fails here with ClassCastException.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      return new UploadLoadingBinding((ConstraintLayout) rootView, bannerAdContainer, cancelText,
          cancelUploadButton, loadingBarAnimation, rootContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
