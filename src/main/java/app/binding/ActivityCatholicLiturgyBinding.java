/*
 * Wraps the views of the liturgy screen layout in typed final fields: an action bar with back and
 * calendar image views, a Lottie animation and two text views. Either inflate overload builds the
 * layout tree and hands it to bind, which looks up each child by id and passes them to the private
 * constructor. bind can also be called directly on a tree inflated elsewhere. getRoot returns the
 * top ConstraintLayout so callers can attach the whole tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.daltetec.sestyc.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityCatholicLiturgyBinding {
  /**
   * Top of the inflated tree, kept private and exposed only through getRoot.
   */
  private final ConstraintLayout root;

  public final RelativeLayout actionBar;

  public final ImageView actionBarBack;

  public final ImageView calendarButton;

  public final LottieAnimationView underConstructionIllustration;

  public final TextView underConstructionMsg;

  public final TextView underConstructionSubmsg;

  private ActivityCatholicLiturgyBinding(ConstraintLayout root,
      RelativeLayout actionBar, ImageView actionBarBack,
      ImageView calendarButton,
      LottieAnimationView underConstructionIllustration,
      TextView underConstructionMsg, TextView underConstructionSubmsg) {
    this.root = root;
    this.actionBar = actionBar;
    this.actionBarBack = actionBarBack;
    this.calendarButton = calendarButton;
    this.underConstructionIllustration = underConstructionIllustration;
    this.underConstructionMsg = underConstructionMsg;
    this.underConstructionSubmsg = underConstructionSubmsg;
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  public static ActivityCatholicLiturgyBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityCatholicLiturgyBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for it. Attaching is done
    // separately so this call returns the inflated root, not the parent, which inflate returns
    // when it attaches.
    View root = inflater.inflate(R.layout.activity_catholic_liturgy, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityCatholicLiturgyBinding bind(View rootView) {
    // Looks up every required child; the first one missing is reported by its resource name.
    int id;
    // Each failed lookup breaks out of this labeled block and skips the return, so id still holds
    // the id that was not found.
    missingId: {
      id = R.id.actionBar;
      RelativeLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.actionBarBack;
      ImageView actionBarBack = ViewBindings.findChildViewById(rootView, id);
      if (actionBarBack == null) {
        break missingId;
      }

      id = R.id.calendarButton;
      ImageView calendarButton = ViewBindings.findChildViewById(rootView, id);
      if (calendarButton == null) {
        break missingId;
      }

      id = R.id.under_construction_illustration;
      LottieAnimationView underConstructionIllustration = ViewBindings.findChildViewById(rootView, id);
      if (underConstructionIllustration == null) {
        break missingId;
      }

      id = R.id.under_construction_msg;
      TextView underConstructionMsg = ViewBindings.findChildViewById(rootView, id);
      if (underConstructionMsg == null) {
        break missingId;
      }

      id = R.id.under_construction_submsg;
      TextView underConstructionSubmsg = ViewBindings.findChildViewById(rootView, id);
      if (underConstructionSubmsg == null) {
        break missingId;
      }

      // The root is cast without a check, so a layout whose top view is not a ConstraintLayout
      // fails here with ClassCastException.
      return new ActivityCatholicLiturgyBinding((ConstraintLayout) rootView, actionBar,
          actionBarBack, calendarButton, underConstructionIllustration, underConstructionMsg,
          underConstructionSubmsg);
    }
    // getResourceName yields a full name such as package:id/calendarButton, so the message names
    // the layout id, not the field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
