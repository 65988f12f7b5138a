/*
 * Holds typed references to the views of the account deletion confirmation layout: an action bar
 * with a card used for going back, a radio group with five answer buttons, a password edit text
 * and its TextInputLayout, a confirm card, a text view, a progress bar and a linear layout. A
 * binding is created through inflate, which builds the tree without attaching and then calls bind,
 * or directly through bind on an existing tree. bind checks the fourteen children in a fixed order
 * and either returns a complete binding or throws, so no field of a returned binding is null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;

public final class ActivityDeleteAccountConfirmationBinding {
  /**
   * Root of the tree; unlike the public fields it is reached only through getRoot.
   */
  private final ConstraintLayout rootView;

  public final RelativeLayout actionBar;

  public final MaterialCardView actionBarBack;

  public final RadioButton answer1;

  public final RadioButton answer2;

  public final RadioButton answer3;

  public final RadioButton answer4;

  public final RadioButton answer5;

  /**
   * The five answer buttons are bound separately from this group, so callers can read either the
   * group's checked id or each button directly.
   */
  public final RadioGroup answerGroup;

  public final TextInputEditText currentPasswordInput;

  public final TextInputLayout currentPasswordInputLayout;

  public final MaterialCardView deleteAccountConfirmButton;

  public final TextView deleteAccountTextButton;

  public final LinearLayout linearLayout7;

  public final ProgressBar loadingLogout;

  private ActivityDeleteAccountConfirmationBinding(ConstraintLayout rootView,
      RelativeLayout actionBar, MaterialCardView actionBarBack,
      RadioButton answer1, RadioButton answer2, RadioButton answer3,
      RadioButton answer4, RadioButton answer5, RadioGroup answerGroup,
      TextInputEditText currentPasswordInput,
      TextInputLayout currentPasswordInputLayout,
      MaterialCardView deleteAccountConfirmButton,
      TextView deleteAccountTextButton, LinearLayout linearLayout7,
      ProgressBar loadingLogout) {
    // Only bind calls this, after every argument has been checked against null.
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.actionBarBack = actionBarBack;
    this.answer1 = answer1;
    this.answer2 = answer2;
    this.answer3 = answer3;
    this.answer4 = answer4;
    this.answer5 = answer5;
    this.answerGroup = answerGroup;
    this.currentPasswordInput = currentPasswordInput;
    this.currentPasswordInputLayout = currentPasswordInputLayout;
    this.deleteAccountConfirmButton = deleteAccountConfirmButton;
    this.deleteAccountTextButton = deleteAccountTextButton;
    this.linearLayout7 = linearLayout7;
    this.loadingLogout = loadingLogout;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent, so nothing is attached and the inflater has no
   * parent to build layout params from.
   */
  public static ActivityDeleteAccountConfirmationBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityDeleteAccountConfirmationBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root, not the parent, comes back, while the parent
    // still shapes its layout params.
    View root = inflater.inflate(R.layout.activity_delete_account_confirmation, parent, false);
    // When attaching, parent must be non-null or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityDeleteAccountConfirmationBinding bind(View rootView) {
    // Looks up every required child; the first one missing is reported by its resource name.
    int id;
    // Lookups run in the order of the checks below and stop at the first miss. For example, with
    // both answer3 and loadingLogout absent, only answer3's id reaches the message.
    missingId: {
      id = R.id.actionBar;
      RelativeLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.actionBarBack;
      MaterialCardView actionBarBack = ViewBindings.findChildViewById(rootView, id);
      if (actionBarBack == null) {
        break missingId;
      }

      id = R.id.answer1;
      RadioButton answer1 = ViewBindings.findChildViewById(rootView, id);
      if (answer1 == null) {
        break missingId;
      }

      id = R.id.answer2;
      RadioButton answer2 = ViewBindings.findChildViewById(rootView, id);
      if (answer2 == null) {
        break missingId;
      }

      id = R.id.answer3;
      RadioButton answer3 = ViewBindings.findChildViewById(rootView, id);
      if (answer3 == null) {
        break missingId;
      }

      id = R.id.answer4;
      RadioButton answer4 = ViewBindings.findChildViewById(rootView, id);
      if (answer4 == null) {
        break missingId;
      }

      id = R.id.answer5;
      RadioButton answer5 = ViewBindings.findChildViewById(rootView, id);
      if (answer5 == null) {
        break missingId;
      }

      id = R.id.answerGroup;
      RadioGroup answerGroup = ViewBindings.findChildViewById(rootView, id);
      if (answerGroup == null) {
        break missingId;
      }

      id = R.id.currentPasswordInput;
      TextInputEditText currentPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (currentPasswordInput == null) {
        break missingId;
      }

      id = R.id.currentPasswordInputLayout;
      TextInputLayout currentPasswordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (currentPasswordInputLayout == null) {
        break missingId;
      }

      id = R.id.deleteAccountConfirmButton;
      MaterialCardView deleteAccountConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountConfirmButton == null) {
        break missingId;
      }

      id = R.id.deleteAccountTextButton;
      TextView deleteAccountTextButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountTextButton == null) {
        break missingId;
      }

      id = R.id.linearLayout7;
      LinearLayout linearLayout7 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout7 == null) {
        break missingId;
      }

      id = R.id.loadingLogout;
      ProgressBar loadingLogout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLogout == null) {
        break missingId;
      }

      // This line is reached only when all fourteen lookups succeeded. The cast requires the
      // layout's top view to be a ConstraintLayout.
      return new ActivityDeleteAccountConfirmationBinding((ConstraintLayout) rootView, actionBar,
          actionBarBack, answer1, answer2, answer3, answer4, answer5, answerGroup,
          currentPasswordInput, currentPasswordInputLayout, deleteAccountConfirmButton,
          deleteAccountTextButton, linearLayout7, loadingLogout);
    }
    // id is the last value assigned before the break, which is the missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
