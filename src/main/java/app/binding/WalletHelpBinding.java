/*
 * Gives typed access to the wallet help screen's toolbar, back icon, title, FAQ list and loading
 * indicator. The two inflate overloads inflate activity_sestyc_wallet_help and hand the result to
 * bind. bind looks up five children in turn and throws NullPointerException naming the first one
 * absent; otherwise it returns a holder whose fields never change.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

import com.daltetec.sestyc.R;
import com.google.android.material.appbar.MaterialToolbar;

public final class WalletHelpBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backNav;

  @NonNull
  public final ProgressBar faqLoading;

  @NonNull
  public final RecyclerView faqList;

  @NonNull
  public final TextView titleWallet;

  @NonNull
  public final MaterialToolbar toolbar;

  private WalletHelpBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backNav,
      @NonNull ProgressBar faqLoading, @NonNull RecyclerView faqList,
      @NonNull TextView titleWallet, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.backNav = backNav;
    this.faqLoading = faqLoading;
    this.faqList = faqList;
    this.titleWallet = titleWallet;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WalletHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WalletHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here, and the view is added afterwards if requested. A
    // null parent with attachToParent true fails on addView.
    View root = inflater.inflate(R.layout.activity_sestyc_wallet_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WalletHelpBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.back_nav;
      ImageView backNav = ViewBindings.findChildViewById(rootView, id);
      if (backNav == null) {
        break missingId;
      }

      id = R.id.faq_loading;
      ProgressBar faqLoading = ViewBindings.findChildViewById(rootView, id);
      if (faqLoading == null) {
        break missingId;
      }

      // The field is faqList but the layout id is rv_faq, so a search for the field name will not
      // find the XML entry.
      id = R.id.rv_faq;
      RecyclerView faqList = ViewBindings.findChildViewById(rootView, id);
      if (faqList == null) {
        break missingId;
      }

      id = R.id.title_wallet;
      TextView titleWallet = ViewBindings.findChildViewById(rootView, id);
      if (titleWallet == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; another root type throws
      // ClassCastException.
      return new WalletHelpBinding((ConstraintLayout) rootView, backNav, faqLoading, faqList,
          titleWallet, toolbar);
    }
    // id still holds the lookup that failed, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
