/*
 * Gathers the views of the bs_delete_post layout into one object with a typed, non-null field per
 * view, so callers reach the two cards, the two texts, the progress bar and the title without
 * searching the tree themselves. Both inflate methods build the tree and hand its root to bind.
 * bind looks up each required child in a fixed order and either returns a filled binding or throws
 * on the first one it cannot find. An instance never changes after construction, and its fields
 * point at the same view objects that live in the tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

public final class BsDeletePostBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialCardView cancelButton;

  @NonNull
  public final MaterialCardView deleteButton;

  @NonNull
  public final TextView deleteText;

  @NonNull
  public final TextView helperText;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final TextView title;

  /**
   * Private, so bind is the only way in, and bind calls this only after every lookup has
   * succeeded; that is what lets all six view fields be declared non-null.
   */
  private BsDeletePostBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialCardView cancelButton, @NonNull MaterialCardView deleteButton,
      @NonNull TextView deleteText, @NonNull TextView helperText,
      @NonNull ProgressBar loadingProgress, @NonNull TextView title) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.deleteButton = deleteButton;
    this.deleteText = deleteText;
    this.helperText = helperText;
    this.loadingProgress = loadingProgress;
    this.title = title;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BsDeletePostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BsDeletePostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater uses parent only to build layout params for the root; attaching
    // happens in the explicit addView below, which throws if attachToParent is true while parent
    // is null.
    View root = inflater.inflate(R.layout.bs_delete_post, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BsDeletePostBinding bind(@NonNull View rootView) {
    // Leaving this block early means a required view is missing; id holds its resource id.
    int id;
    missingId: {
      id = R.id.cancelButton;
      MaterialCardView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      MaterialCardView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.deleteText;
      TextView deleteText = ViewBindings.findChildViewById(rootView, id);
      if (deleteText == null) {
        break missingId;
      }

      id = R.id.helper_text;
      TextView helperText = ViewBindings.findChildViewById(rootView, id);
      if (helperText == null) {
        break missingId;
      }

      id = R.id.loadingProgress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      // This id constant is read from com.applovin.sdk.R rather than the app's R class;
      // findChildViewById only compares its integer value.
      id = com.applovin.sdk.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast expects the layout root to be a RelativeLayout; any other root type throws
      // ClassCastException here, after all six lookups have passed.
      return new BsDeletePostBinding((RelativeLayout) rootView, cancelButton, deleteButton,
          deleteText, helperText, loadingProgress, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
