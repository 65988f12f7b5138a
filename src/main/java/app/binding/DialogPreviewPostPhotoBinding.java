/*
 * Gives typed access to the post preview card layout. It covers the author picture and name, like,
 * comment and share cards with their icons, a Lottie like animation, a photo container with post
 * and progress images, and a video container with an ExoPlayer StyledPlayerView and a progress
 * bar. inflate creates the tree under a MaterialCardView root and calls bind, which resolves all
 * fifteen children or throws NullPointerException naming the first missing id. Both the photo and
 * the video containers are required, so the layout must hold both whatever is displayed.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.daltetec.sestyc.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.card.MaterialCardView;

import de.hdodenhof.circleimageview.CircleImageView;

import androidx.viewbinding.ViewBindings;

public final class DialogPreviewPostPhotoBinding {
  /**
   * The root and the three action cards share the MaterialCardView type, so only the field tells
   * them apart.
   */
  private final MaterialCardView rootView;

  public final MaterialCardView commentButton;

  public final ImageView commentIcon;

  /**
   * The lookup is typed to CircleImageView, so a plain ImageView under this id would fail with
   * ClassCastException at the assignment in bind.
   */
  public final CircleImageView displayPicture;

  public final TextView displayUserName;

  public final LottieAnimationView likeAnimation;

  public final MaterialCardView likeButton;

  public final ImageView likeIcon;

  public final RelativeLayout photosContainer;

  /**
   * ExoPlayer's styled player view; this class only holds the reference and attaches no player.
   */
  public final StyledPlayerView playerView;

  public final ImageView postImage;

  public final ImageView progressImage;

  public final MaterialCardView shareButton;

  public final ImageView shareIcon;

  public final ProgressBar videoProgressBar;

  public final ConstraintLayout videosContainer;

  private DialogPreviewPostPhotoBinding(MaterialCardView rootView,
      MaterialCardView commentButton, ImageView commentIcon,
      CircleImageView displayPicture, TextView displayUserName,
      LottieAnimationView likeAnimation, MaterialCardView likeButton,
      ImageView likeIcon, RelativeLayout photosContainer,
      StyledPlayerView playerView, ImageView postImage,
      ImageView progressImage, MaterialCardView shareButton,
      ImageView shareIcon, ProgressBar videoProgressBar,
      ConstraintLayout videosContainer) {
    this.rootView = rootView;
    this.commentButton = commentButton;
    this.commentIcon = commentIcon;
    this.displayPicture = displayPicture;
    this.displayUserName = displayUserName;
    this.likeAnimation = likeAnimation;
    this.likeButton = likeButton;
    this.likeIcon = likeIcon;
    this.photosContainer = photosContainer;
    this.playerView = playerView;
    this.postImage = postImage;
    this.progressImage = progressImage;
    this.shareButton = shareButton;
    this.shareIcon = shareIcon;
    this.videoProgressBar = videoProgressBar;
    this.videosContainer = videosContainer;
  }

  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent and no attaching.
   */
  public static DialogPreviewPostPhotoBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogPreviewPostPhotoBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated card is returned, while the parent still supplies
    // layout params.
    View root = inflater.inflate(R.layout.dialog_preview_post_photo, parent, false);
    // A true attachToParent requires a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogPreviewPostPhotoBinding bind(View rootView) {
    // Looks up every required child; the first one missing is reported by its resource name.
    int id;
    // Checks run top to bottom and stop at the first miss. For example, with playerView and
    // videosContainer both absent, playerView is reported.
    missingId: {
      id = R.id.commentButton;
      MaterialCardView commentButton = ViewBindings.findChildViewById(rootView, id);
      if (commentButton == null) {
        break missingId;
      }

      id = R.id.commentIcon;
      ImageView commentIcon = ViewBindings.findChildViewById(rootView, id);
      if (commentIcon == null) {
        break missingId;
      }

      id = R.id.displayPicture;
      CircleImageView displayPicture = ViewBindings.findChildViewById(rootView, id);
      if (displayPicture == null) {
        break missingId;
      }

      id = R.id.displayUserName;
      TextView displayUserName = ViewBindings.findChildViewById(rootView, id);
      if (displayUserName == null) {
        break missingId;
      }

      id = R.id.likeAnimation;
      LottieAnimationView likeAnimation = ViewBindings.findChildViewById(rootView, id);
      if (likeAnimation == null) {
        break missingId;
      }

      id = R.id.likeButton;
      MaterialCardView likeButton = ViewBindings.findChildViewById(rootView, id);
      if (likeButton == null) {
        break missingId;
      }

      id = R.id.likeIcon;
      ImageView likeIcon = ViewBindings.findChildViewById(rootView, id);
      if (likeIcon == null) {
        break missingId;
      }

      id = R.id.photosContainer;
      RelativeLayout photosContainer = ViewBindings.findChildViewById(rootView, id);
      if (photosContainer == null) {
        break missingId;
      }

      id = R.id.playerView;
      StyledPlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.postImage;
      ImageView postImage = ViewBindings.findChildViewById(rootView, id);
      if (postImage == null) {
        break missingId;
      }

      id = R.id.progressImage;
      ImageView progressImage = ViewBindings.findChildViewById(rootView, id);
      if (progressImage == null) {
        break missingId;
      }

      id = R.id.shareButton;
      MaterialCardView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.shareIcon;
      ImageView shareIcon = ViewBindings.findChildViewById(rootView, id);
      if (shareIcon == null) {
        break missingId;
      }

      id = R.id.videoProgressBar;
      ProgressBar videoProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (videoProgressBar == null) {
        break missingId;
      }

      id = R.id.videosContainer;
      ConstraintLayout videosContainer = ViewBindings.findChildViewById(rootView, id);
      if (videosContainer == null) {
        break missingId;
      }

      // All fifteen lookups succeeded. Casting requires the layout's top view to be a
      // MaterialCardView.
      return new DialogPreviewPostPhotoBinding((MaterialCardView) rootView, commentButton,
          commentIcon, displayPicture, displayUserName, likeAnimation, likeButton, likeIcon,
          photosContainer, playerView, postImage, progressImage, shareButton, shareIcon,
          videoProgressBar, videosContainer);
    }
    // id is whatever was assigned just before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
