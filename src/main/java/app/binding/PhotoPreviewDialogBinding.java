/*
 * Binds the photo_preview_dialog layout, a LinearLayout root with four required child views: a
 * close button card, its icon, a preview image and a preview container card. The inflate overloads
 * build the tree and hand the root to bind. bind resolves each view by id in a fixed order and
 * throws a NullPointerException naming the first id it could not find. It returns a binding only
 * when all four are present.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBindings;

public final class PhotoPreviewDialogBinding {
  private final LinearLayout rootView;

  public final MaterialCardView closePhotoPreviewButton;

  public final ImageView closePhotoPreviewIcon;

  public final ImageView photoPreview;

  public final MaterialCardView photoPreviewContainer;

  private PhotoPreviewDialogBinding(LinearLayout rootView,
      MaterialCardView closePhotoPreviewButton,
      ImageView closePhotoPreviewIcon, ImageView photoPreview,
      MaterialCardView photoPreviewContainer) {
    this.rootView = rootView;
    this.closePhotoPreviewButton = closePhotoPreviewButton;
    this.closePhotoPreviewIcon = closePhotoPreviewIcon;
    this.photoPreview = photoPreview;
    this.photoPreviewContainer = photoPreviewContainer;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout attributes get no container to produce layout params from,
   * and the caller must attach the root itself.
   */
  public static PhotoPreviewDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PhotoPreviewDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return the layout root instead of the parent; attachment happens by
    // hand below.
    View root = inflater.inflate(R.layout.photo_preview_dialog, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set to true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  public static PhotoPreviewDialogBinding bind(View rootView) {
    // Each lookup records its id so a missing view can be reported by name
    int id;
    missingId: {
      // Checked first, so when several views are absent the close button's id is the one reported.
      id = R.id.close_photo_preview_button;
      MaterialCardView closePhotoPreviewButton = ViewBindings.findChildViewById(rootView, id);
      if (closePhotoPreviewButton == null) {
        break missingId;
      }

      id = R.id.close_photo_preview_icon;
      ImageView closePhotoPreviewIcon = ViewBindings.findChildViewById(rootView, id);
      if (closePhotoPreviewIcon == null) {
        break missingId;
      }

      id = R.id.photo_preview;
      ImageView photoPreview = ViewBindings.findChildViewById(rootView, id);
      if (photoPreview == null) {
        break missingId;
      }

      id = R.id.photo_preview_container;
      MaterialCardView photoPreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (photoPreviewContainer == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after all lookups
      // succeeded.
      return new PhotoPreviewDialogBinding((LinearLayout) rootView, closePhotoPreviewButton,
          closePhotoPreviewIcon, photoPreview, photoPreviewContainer);
    }
    // id still holds the last id tried, which is the one that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
