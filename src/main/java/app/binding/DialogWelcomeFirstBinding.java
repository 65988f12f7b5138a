/*
 * Defines a view-binding holder for the dialog_welcome_first layout, whose root must be a
 * RelativeLayout. It also gives typed, final references to nine views that must exist in that
 * layout. The inflate overloads build the view tree and hand it to bind. bind looks up every
 * required child, throws if any is missing, and only then builds the immutable holder. Callers
 * keep one instance per inflated tree and reach the top view through getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBindings;

public final class DialogWelcomeFirstBinding {
  /**
   * Held privately so the top view is reached only through getRoot, typed as the layout's
   * RelativeLayout root.
   */
  private final RelativeLayout rootView;

  public final MaterialCardView closeDialogMedia;

  public final LinearLayout contentContainer;

  public final MaterialCardView firstIntroExploreButton;

  public final TextView firstIntroExploreText;

  public final TextView firstTimeDescText;

  public final TextView firstTimeTitleText;

  public final MaterialCardView skipFirstIntroButton;

  public final TextView skipFirstIntroText;

  public final TextView usernameWelcome;

  /**
   * Private, so bind is the only way to create an instance, after it has checked that every view
   * is present.
   */
  private DialogWelcomeFirstBinding(RelativeLayout rootView,
      MaterialCardView closeDialogMedia, LinearLayout contentContainer,
      MaterialCardView firstIntroExploreButton, TextView firstIntroExploreText,
      TextView firstTimeDescText, TextView firstTimeTitleText,
      MaterialCardView skipFirstIntroButton, TextView skipFirstIntroText,
      TextView usernameWelcome) {
    this.rootView = rootView;
    this.closeDialogMedia = closeDialogMedia;
    this.contentContainer = contentContainer;
    this.firstIntroExploreButton = firstIntroExploreButton;
    this.firstIntroExploreText = firstIntroExploreText;
    this.firstTimeDescText = firstTimeDescText;
    this.firstTimeTitleText = firstTimeTitleText;
    this.skipFirstIntroButton = skipFirstIntroButton;
    this.skipFirstIntroText = skipFirstIntroText;
    this.usernameWelcome = usernameWelcome;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static DialogWelcomeFirstBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes false to the inflater and calls addView itself. The parent still supplies layout params
   * for the root, while attaching stays under this flag. If attachToParent is true, parent must be
   * non-null or addView fails.
   */
  public static DialogWelcomeFirstBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_welcome_first, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any already-inflated view tree, such as a dialog's content view, and needs no
   * inflater.
   */
  public static DialogWelcomeFirstBinding bind(View rootView) {
    int id;
    // Each lookup stores its id in the outer variable before searching. When a lookup comes back
    // null, the break leaves the block with id still naming that view, so the error message can
    // report the first missing one.
    missingId: {
      id = R.id.close_dialog_media;
      MaterialCardView closeDialogMedia = ViewBindings.findChildViewById(rootView, id);
      if (closeDialogMedia == null) {
        break missingId;
      }

      id = R.id.content_container;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.first_intro_explore_button;
      MaterialCardView firstIntroExploreButton = ViewBindings.findChildViewById(rootView, id);
      if (firstIntroExploreButton == null) {
        break missingId;
      }

      id = R.id.first_intro_explore_text;
      TextView firstIntroExploreText = ViewBindings.findChildViewById(rootView, id);
      if (firstIntroExploreText == null) {
        break missingId;
      }

      id = R.id.first_time_desc_text;
      TextView firstTimeDescText = ViewBindings.findChildViewById(rootView, id);
      if (firstTimeDescText == null) {
        break missingId;
      }

      id = R.id.first_time_title_text;
      TextView firstTimeTitleText = ViewBindings.findChildViewById(rootView, id);
      if (firstTimeTitleText == null) {
        break missingId;
      }

      id = R.id.skip_first_intro_button;
      MaterialCardView skipFirstIntroButton = ViewBindings.findChildViewById(rootView, id);
      if (skipFirstIntroButton == null) {
        break missingId;
      }

      id = R.id.skip_first_intro_text;
      TextView skipFirstIntroText = ViewBindings.findChildViewById(rootView, id);
      if (skipFirstIntroText == null) {
        break missingId;
      }

      id = R.id.username_welcome;
      TextView usernameWelcome = ViewBindings.findChildViewById(rootView, id);
      if (usernameWelcome == null) {
        break missingId;
      }

      // The cast runs only after all nine lookups succeed. A root that is not a RelativeLayout
      // fails here with a ClassCastException, not with the missing-view message.
      return new DialogWelcomeFirstBinding((RelativeLayout) rootView, closeDialogMedia,
          contentContainer, firstIntroExploreButton, firstIntroExploreText, firstTimeDescText,
          firstTimeTitleText, skipFirstIntroButton, skipFirstIntroText, usernameWelcome);
    }
    // Turns the numeric id back into its full resource name. For example, if every view but
    // username_welcome is found, the message ends in the id/username_welcome resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
