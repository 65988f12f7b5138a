/*
 * Gathers the twelve child views of the bs_report_post layout, plus its RelativeLayout root, into
 * one immutable object: a close card, a progress bar, four cards each paired with a RadioButton,
 * and a report card with its label. The inflate methods create the tree and pass its root to bind.
 * bind resolves the children in alphabetical id order and throws a NullPointerException naming the
 * first id it cannot find. The binding only holds references; it does not group the radio buttons
 * or handle clicks, so any single-choice behaviour among the four selectors is up to the caller.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

public final class BsReportPostBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialCardView closeButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialCardView report1;

  @NonNull
  public final RadioButton report1Selector;

  @NonNull
  public final MaterialCardView report2;

  @NonNull
  public final RadioButton report2Selector;

  @NonNull
  public final MaterialCardView report3;

  @NonNull
  public final RadioButton report3Selector;

  @NonNull
  public final MaterialCardView report4;

  @NonNull
  public final RadioButton report4Selector;

  @NonNull
  public final MaterialCardView reportButton;

  @NonNull
  public final TextView reportButtonText;

  /**
   * Parameter order must match the argument order in bind. Several neighbours share the
   * MaterialCardView or RadioButton type, so a swap would still compile yet put views into the
   * wrong fields.
   */
  private BsReportPostBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialCardView closeButton, @NonNull ProgressBar progressBar,
      @NonNull MaterialCardView report1, @NonNull RadioButton report1Selector,
      @NonNull MaterialCardView report2, @NonNull RadioButton report2Selector,
      @NonNull MaterialCardView report3, @NonNull RadioButton report3Selector,
      @NonNull MaterialCardView report4, @NonNull RadioButton report4Selector,
      @NonNull MaterialCardView reportButton, @NonNull TextView reportButtonText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.progressBar = progressBar;
    this.report1 = report1;
    this.report1Selector = report1Selector;
    this.report2 = report2;
    this.report2Selector = report2Selector;
    this.report3 = report3;
    this.report3Selector = report3Selector;
    this.report4 = report4;
    this.report4Selector = report4Selector;
    this.reportButton = reportButton;
    this.reportButtonText = reportButtonText;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BsReportPostBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached tree: the same as passing a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BsReportPostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that parent, when given, only supplies layout params for the root;
    // addView below does the attaching, which needs a non-null parent.
    View root = inflater.inflate(R.layout.bs_report_post, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BsReportPostBinding bind(@NonNull View rootView) {
    // Leaving this block early means a required view is missing; id holds its resource id.
    int id;
    missingId: {
      // Only the first miss is reported. If the layout lacks both report2Selector and report4, the
      // check for report2Selector runs first and breaks out, so the message names report2Selector
      // and report4 is never looked up.
      id = R.id.closeButton;
      MaterialCardView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.report1;
      MaterialCardView report1 = ViewBindings.findChildViewById(rootView, id);
      if (report1 == null) {
        break missingId;
      }

      id = R.id.report1Selector;
      // The generic lookup casts to the declared variable type. A view with this id that is not a
      // RadioButton therefore fails with ClassCastException on this assignment instead of yielding
      // null.
      RadioButton report1Selector = ViewBindings.findChildViewById(rootView, id);
      if (report1Selector == null) {
        break missingId;
      }

      id = R.id.report2;
      MaterialCardView report2 = ViewBindings.findChildViewById(rootView, id);
      if (report2 == null) {
        break missingId;
      }

      id = R.id.report2Selector;
      RadioButton report2Selector = ViewBindings.findChildViewById(rootView, id);
      if (report2Selector == null) {
        break missingId;
      }

      id = R.id.report3;
      MaterialCardView report3 = ViewBindings.findChildViewById(rootView, id);
      if (report3 == null) {
        break missingId;
      }

      id = R.id.report3Selector;
      RadioButton report3Selector = ViewBindings.findChildViewById(rootView, id);
      if (report3Selector == null) {
        break missingId;
      }

      id = R.id.report4;
      MaterialCardView report4 = ViewBindings.findChildViewById(rootView, id);
      if (report4 == null) {
        break missingId;
      }

      id = R.id.report4Selector;
      RadioButton report4Selector = ViewBindings.findChildViewById(rootView, id);
      if (report4Selector == null) {
        break missingId;
      }

      id = R.id.reportButton;
      MaterialCardView reportButton = ViewBindings.findChildViewById(rootView, id);
      if (reportButton == null) {
        break missingId;
      }

      id = R.id.reportButtonText;
      TextView reportButtonText = ViewBindings.findChildViewById(rootView, id);
      if (reportButtonText == null) {
        break missingId;
      }

      // The root cast expects a RelativeLayout; any other root type throws ClassCastException only
      // after all twelve child lookups have already succeeded.
      return new BsReportPostBinding((RelativeLayout) rootView, closeButton, progressBar, report1,
          report1Selector, report2, report2Selector, report3, report3Selector, report4,
          report4Selector, reportButton, reportButtonText);
    }
    // Gives a readable name for the failing id, e.g. "com.daltetec.sestyc:id/reportButton".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
