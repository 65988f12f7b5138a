/*
 * Binds the withdraw-method screen: a toolbar with back icon and title, a RecyclerView of banks, a
 * loading ProgressBar, and a choose card with its label. inflate builds
 * activity_sestyc_wallet_withdraw, optionally adds it to a parent, and delegates to bind. bind
 * resolves seven children in a fixed order, stops at the first missing id with a
 * NullPointerException naming it, and otherwise returns a holder whose references stay fixed for
 * its lifetime.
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
import com.google.android.material.card.MaterialCardView;

public final class WalletWithdrawBinding {
  /**
   * Exposed only through getRoot. It is the view given to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backNav;

  @NonNull
  public final MaterialCardView chooseButton;

  @NonNull
  public final TextView chooseText;

  /**
   * The field is bankList but its layout id is rv_bank; match by the id when editing XML.
   */
  @NonNull
  public final RecyclerView bankList;

  @NonNull
  public final TextView titleWallet;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ProgressBar withdrawMethodLoading;

  /**
   * Private, so only bind creates instances, after each reference has passed its null check.
   */
  private WalletWithdrawBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backNav,
      @NonNull MaterialCardView chooseButton, @NonNull TextView chooseText,
      @NonNull RecyclerView bankList, @NonNull TextView titleWallet,
      @NonNull MaterialToolbar toolbar, @NonNull ProgressBar withdrawMethodLoading) {
    this.rootView = rootView;
    this.backNav = backNav;
    this.chooseButton = chooseButton;
    this.chooseText = chooseText;
    this.bankList = bankList;
    this.titleWallet = titleWallet;
    this.toolbar = toolbar;
    this.withdrawMethodLoading = withdrawMethodLoading;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WalletWithdrawBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached: no parent supplies layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WalletWithdrawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the layout root rather than the parent, which
    // bind needs. parent still shapes the root's layout params.
    View root = inflater.inflate(R.layout.activity_sestyc_wallet_withdraw, parent, false);
    // Attachment is manual. A null parent with attachToParent true throws NullPointerException on
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WalletWithdrawBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks here to the throw, with id left at the failing id. The block itself
    // always returns if every lookup succeeds.
    missingId: {
      id = R.id.back_nav;
      ImageView backNav = ViewBindings.findChildViewById(rootView, id);
      if (backNav == null) {
        break missingId;
      }

      id = R.id.choose_button;
      MaterialCardView chooseButton = ViewBindings.findChildViewById(rootView, id);
      if (chooseButton == null) {
        break missingId;
      }

      id = R.id.choose_text;
      TextView chooseText = ViewBindings.findChildViewById(rootView, id);
      if (chooseText == null) {
        break missingId;
      }

      // Lookups follow this order, so if both rv_bank and toolbar are missing, only rv_bank is
      // reported.
      id = R.id.rv_bank;
      RecyclerView bankList = ViewBindings.findChildViewById(rootView, id);
      if (bankList == null) {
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

      id = R.id.withdraw_method_loading;
      ProgressBar withdrawMethodLoading = ViewBindings.findChildViewById(rootView, id);
      if (withdrawMethodLoading == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root; a different root type throws ClassCastException
      // after all seven lookups succeed.
      return new WalletWithdrawBinding((ConstraintLayout) rootView, backNav, chooseButton,
          chooseText, bankList, titleWallet, toolbar, withdrawMethodLoading);
    }
    // getResourceName turns the failing numeric id into its package:type/entry name for a readable
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
