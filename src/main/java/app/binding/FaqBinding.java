/*
 * Binds the FAQ screen's layout to typed fields: inflate creates activity_faq and hands its root
 * to bind. bind finds five required children by ID and throws on the first one missing. The root
 * is cast to LinearLayout before the private constructor runs, so an instance always has every
 * field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

import com.daltetec.sestyc.R;

public final class FaqBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout actionBar;

  @NonNull
  public final ImageView actionBarBack;

  @NonNull
  public final TextView actionBarTitle;

  /**
   * Looked up under the layout ID faq_loading, which differs from the field name, so renaming
   * either side means changing the lookup in bind as well.
   */
  @NonNull
  public final ProgressBar faqLoading;

  /**
   * Looked up under the layout ID rv_faq; searching the XML for the field name will not find this
   * view.
   */
  @NonNull
  public final RecyclerView faqList;

  private FaqBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout actionBar,
      @NonNull ImageView actionBarBack, @NonNull TextView actionBarTitle,
      @NonNull ProgressBar faqLoading, @NonNull RecyclerView faqList) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.actionBarBack = actionBarBack;
    this.actionBarTitle = actionBarTitle;
    this.faqLoading = faqLoading;
    this.faqList = faqList;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FaqBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FaqBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent serves only for layout parameters; attachment happens below, so bind receives this
    // layout's root, never the parent.
    View root = inflater.inflate(R.layout.activity_faq, parent, false);
    // Requires a non-null parent; a true flag with a null parent throws NullPointerException at
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaqBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // Breaking out leaves id set to the lookup that failed, and the code after the block turns
    // that ID into its resource name for the exception.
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

      id = R.id.actionBarTitle;
      TextView actionBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (actionBarTitle == null) {
        break missingId;
      }

      id = R.id.faq_loading;
      ProgressBar faqLoading = ViewBindings.findChildViewById(rootView, id);
      if (faqLoading == null) {
        break missingId;
      }

      id = R.id.rv_faq;
      RecyclerView faqList = ViewBindings.findChildViewById(rootView, id);
      if (faqList == null) {
        break missingId;
      }

      // A root of any type other than LinearLayout throws ClassCastException here, even after all
      // five children were found.
      return new FaqBinding((LinearLayout) rootView, actionBar, actionBarBack, actionBarTitle,
          faqLoading, faqList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
