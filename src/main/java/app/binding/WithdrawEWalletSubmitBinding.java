/*
 * Gives a screen typed access to every child of one withdrawal form layout so it need not look
 * each view up by id itself. A caller gets an instance from inflate, which builds the layout from
 * its resource, or from bind, when a matching hierarchy already exists; inflate ends in bind. bind
 * looks up each expected child by id in a fixed order and hands them all to the private
 * constructor. The object holds only the root and these view references, all in final fields. A
 * successful bind means every field is non-null; a missing child stops it with an exception
 * instead.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.daltetec.sestyc.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Final with a private constructor, so the static methods are the only way to get an instance; a
 * layout with more or fewer views needs this class changed, not subclassed.
 */
public final class WithdrawEWalletSubmitBinding {
  /**
   * Private and exposed only through getRoot; it is typed ConstraintLayout because bind casts the
   * given root to that class, so a layout whose top element is another class fails in bind with a
   * ClassCastException, but only after every child lookup has passed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView adminFeeAmount;

  @NonNull
  public final TextView adminFeeText;

  @NonNull
  public final ImageView arrowImage;

  @NonNull
  public final ImageView backNav;

  /**
   * Declared as plain View, so bind accepts whatever view class carries this id, unlike the typed
   * fields, which require the found view to be of their class.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final View dividerHorizontal;

  @NonNull
  public final ImageView eWalletLogo;

  @NonNull
  public final TextView eWalletNameText;

  @NonNull
  public final MaterialCardView fiftyKNominal;

  @NonNull
  public final TextView fiftyKText;

  @NonNull
  public final MaterialCardView fivehundredKNominal;

  @NonNull
  public final TextView fivehundredKText;

  @NonNull
  public final ScrollView formView;

  @NonNull
  public final TextView lotunaiAmount;

  @NonNull
  public final TextView lotunaiPendingAmount;

  @NonNull
  public final TextView lotunaiPendingText;

  @NonNull
  public final TextView lotunaiText;

  @NonNull
  public final TextInputEditText nominalInput;

  @NonNull
  public final TextInputLayout nominalLayout;

  @NonNull
  public final TextView numberText;

  @NonNull
  public final MaterialCardView onehundredKNominal;

  @NonNull
  public final TextView onehundredKText;

  @NonNull
  public final TextView orText;

  @NonNull
  public final TextInputEditText phoneNumberInput;

  @NonNull
  public final TextInputLayout phoneNumberLayout;

  @NonNull
  public final MaterialCardView tenKNominal;

  @NonNull
  public final TextView tenKText;

  @NonNull
  public final TextView titleWallet;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView totalAmount;

  @NonNull
  public final TextView totalText;

  @NonNull
  public final MaterialCardView twentyKNominal;

  @NonNull
  public final TextView twentyKText;

  @NonNull
  public final MaterialCardView twohundredKNominal;

  @NonNull
  public final TextView twohundredKText;

  @NonNull
  public final MaterialCardView walletCard;

  @NonNull
  public final TextView withdrawAmount;

  @NonNull
  public final TextView withdrawAmountText;

  @NonNull
  public final MaterialCardView withdrawButton;

  @NonNull
  public final TextView withdrawButtonText;

  @NonNull
  public final MaterialCardView withdrawMethodCard;

  @NonNull
  public final TextView withdrawMethodText;

  @NonNull
  public final TextView withdrawMinimumText;

  @NonNull
  public final TextView withdrawNominalMessage;

  @NonNull
  public final TextView withdrawNominalText;

  @NonNull
  public final TextView withdrawSummaryText;

  /**
   * The parameters are positional and most share the TextView type, so passing two in swapped
   * order still compiles and silently binds each field to the other's view; keep this list, the
   * field list and the argument list in bind in the same order. Each argument is stored as given,
   * with no checks here, since bind has already rejected nulls.
   */
  private WithdrawEWalletSubmitBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView adminFeeAmount, @NonNull TextView adminFeeText,
      @NonNull ImageView arrowImage, @NonNull ImageView backNav, @NonNull View divider,
      @NonNull View dividerHorizontal, @NonNull ImageView eWalletLogo,
      @NonNull TextView eWalletNameText, @NonNull MaterialCardView fiftyKNominal,
      @NonNull TextView fiftyKText, @NonNull MaterialCardView fivehundredKNominal,
      @NonNull TextView fivehundredKText, @NonNull ScrollView formView,
      @NonNull TextView lotunaiAmount, @NonNull TextView lotunaiPendingAmount,
      @NonNull TextView lotunaiPendingText, @NonNull TextView lotunaiText,
      @NonNull TextInputEditText nominalInput, @NonNull TextInputLayout nominalLayout,
      @NonNull TextView numberText, @NonNull MaterialCardView onehundredKNominal,
      @NonNull TextView onehundredKText, @NonNull TextView orText,
      @NonNull TextInputEditText phoneNumberInput, @NonNull TextInputLayout phoneNumberLayout,
      @NonNull MaterialCardView tenKNominal, @NonNull TextView tenKText,
      @NonNull TextView titleWallet, @NonNull MaterialToolbar toolbar,
      @NonNull TextView totalAmount, @NonNull TextView totalText,
      @NonNull MaterialCardView twentyKNominal, @NonNull TextView twentyKText,
      @NonNull MaterialCardView twohundredKNominal, @NonNull TextView twohundredKText,
      @NonNull MaterialCardView walletCard, @NonNull TextView withdrawAmount,
      @NonNull TextView withdrawAmountText, @NonNull MaterialCardView withdrawButton,
      @NonNull TextView withdrawButtonText, @NonNull MaterialCardView withdrawMethodCard,
      @NonNull TextView withdrawMethodText, @NonNull TextView withdrawMinimumText,
      @NonNull TextView withdrawNominalMessage, @NonNull TextView withdrawNominalText,
      @NonNull TextView withdrawSummaryText) {
    this.rootView = rootView;
    this.adminFeeAmount = adminFeeAmount;
    this.adminFeeText = adminFeeText;
    this.arrowImage = arrowImage;
    this.backNav = backNav;
    this.divider = divider;
    this.dividerHorizontal = dividerHorizontal;
    this.eWalletLogo = eWalletLogo;
    this.eWalletNameText = eWalletNameText;
    this.fiftyKNominal = fiftyKNominal;
    this.fiftyKText = fiftyKText;
    this.fivehundredKNominal = fivehundredKNominal;
    this.fivehundredKText = fivehundredKText;
    this.formView = formView;
    this.lotunaiAmount = lotunaiAmount;
    this.lotunaiPendingAmount = lotunaiPendingAmount;
    this.lotunaiPendingText = lotunaiPendingText;
    this.lotunaiText = lotunaiText;
    this.nominalInput = nominalInput;
    this.nominalLayout = nominalLayout;
    this.numberText = numberText;
    this.onehundredKNominal = onehundredKNominal;
    this.onehundredKText = onehundredKText;
    this.orText = orText;
    this.phoneNumberInput = phoneNumberInput;
    this.phoneNumberLayout = phoneNumberLayout;
    this.tenKNominal = tenKNominal;
    this.tenKText = tenKText;
    this.titleWallet = titleWallet;
    this.toolbar = toolbar;
    this.totalAmount = totalAmount;
    this.totalText = totalText;
    this.twentyKNominal = twentyKNominal;
    this.twentyKText = twentyKText;
    this.twohundredKNominal = twohundredKNominal;
    this.twohundredKText = twohundredKText;
    this.walletCard = walletCard;
    this.withdrawAmount = withdrawAmount;
    this.withdrawAmountText = withdrawAmountText;
    this.withdrawButton = withdrawButton;
    this.withdrawButtonText = withdrawButtonText;
    this.withdrawMethodCard = withdrawMethodCard;
    this.withdrawMethodText = withdrawMethodText;
    this.withdrawMinimumText = withdrawMinimumText;
    this.withdrawNominalMessage = withdrawNominalMessage;
    this.withdrawNominalText = withdrawNominalText;
    this.withdrawSummaryText = withdrawSummaryText;
  }

  /**
   * Returns the same object that inflate produced from the layout resource, or that was passed to
   * bind, seen as its ConstraintLayout type.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for the three-argument form with no parent and no attaching, so the new hierarchy
   * belongs to no view group until the caller places it.
   */
  @NonNull
  public static WithdrawEWalletSubmitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent set to true requires a non-null parent, because the parent is dereferenced
   * without a check and a null one throws a NullPointerException. When given, the parent also
   * supplies layout parameters to the new root even if it is not attached.
   */
  @NonNull
  public static WithdrawEWalletSubmitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root; with true, LayoutInflater
    // would return the parent instead, and bind would then search and cast the wrong view, so
    // attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_sestyc_wallet_withdraw_e_wallet_submit, parent, false);
    // The root is added as the parent's last child; when false, the caller is responsible for
    // adding it to a view group.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attaching, so if a required child is missing the exception is thrown
    // with the root already inside the parent.
    return bind(root);
  }

  /**
   * Can be called on any view whose children carry the expected ids, not only one made by inflate;
   * each call runs every lookup again and returns a new instance, and nothing is cached between
   * calls.
   */
  @NonNull
  public static WithdrawEWalletSubmitBinding bind(@NonNull View rootView) {
    // Every child view is required; the first one not found is reported by its resource name.
    int id;
    // Labeled block: each failed lookup breaks out of it, skipping the return, to the code after
    // the block, while id still holds the value of the lookup that failed; a successful run never
    // leaves the block except through the return.
    missingId: {
      // id is set before each lookup, not after, so that on a break it names exactly the view that
      // was not found.
      id = R.id.admin_fee_amount;
      // findChildViewById is generic in its return type, so the cast to the declared class happens
      // at this assignment; a view that has the right id but a different class throws a
      // ClassCastException here rather than being reported as missing.
      TextView adminFeeAmount = ViewBindings.findChildViewById(rootView, id);
      if (adminFeeAmount == null) {
        break missingId;
      }

      id = R.id.admin_fee_text;
      TextView adminFeeText = ViewBindings.findChildViewById(rootView, id);
      if (adminFeeText == null) {
        break missingId;
      }

      // The resource id and the field name differ here, so an error message names arrow_img, not
      // arrowImage; search the layout by the id shown in the message.
      id = R.id.arrow_img;
      ImageView arrowImage = ViewBindings.findChildViewById(rootView, id);
      if (arrowImage == null) {
        break missingId;
      }

      id = R.id.back_nav;
      ImageView backNav = ViewBindings.findChildViewById(rootView, id);
      if (backNav == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider_horizontal;
      View dividerHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (dividerHorizontal == null) {
        break missingId;
      }

      id = R.id.e_wallet_logo;
      ImageView eWalletLogo = ViewBindings.findChildViewById(rootView, id);
      if (eWalletLogo == null) {
        break missingId;
      }

      id = R.id.e_wallet_name_text;
      TextView eWalletNameText = ViewBindings.findChildViewById(rootView, id);
      if (eWalletNameText == null) {
        break missingId;
      }

      // The amount cards and their text views are looked up as separate ids, so a layout that
      // keeps a card but renames its label still fails at the label's lookup.
      id = R.id.fiftyK_nominal;
      MaterialCardView fiftyKNominal = ViewBindings.findChildViewById(rootView, id);
      if (fiftyKNominal == null) {
        break missingId;
      }

      id = R.id.fiftyK_text;
      TextView fiftyKText = ViewBindings.findChildViewById(rootView, id);
      if (fiftyKText == null) {
        break missingId;
      }

      id = R.id.fivehundredK_nominal;
      MaterialCardView fivehundredKNominal = ViewBindings.findChildViewById(rootView, id);
      if (fivehundredKNominal == null) {
        break missingId;
      }

      id = R.id.fivehundredK_text;
      TextView fivehundredKText = ViewBindings.findChildViewById(rootView, id);
      if (fivehundredKText == null) {
        break missingId;
      }

      id = R.id.form_view;
      ScrollView formView = ViewBindings.findChildViewById(rootView, id);
      if (formView == null) {
        break missingId;
      }

      id = R.id.lotunai_amount;
      TextView lotunaiAmount = ViewBindings.findChildViewById(rootView, id);
      if (lotunaiAmount == null) {
        break missingId;
      }

      id = R.id.lotunai_pending_amount;
      TextView lotunaiPendingAmount = ViewBindings.findChildViewById(rootView, id);
      if (lotunaiPendingAmount == null) {
        break missingId;
      }

      id = R.id.lotunai_pending_text;
      TextView lotunaiPendingText = ViewBindings.findChildViewById(rootView, id);
      if (lotunaiPendingText == null) {
        break missingId;
      }

      id = R.id.lotunai_text;
      TextView lotunaiText = ViewBindings.findChildViewById(rootView, id);
      if (lotunaiText == null) {
        break missingId;
      }

      // Input and layout are separate lookups; if both ids were absent, only the input would be
      // reported, because the block is left at the first failure.
      id = R.id.nominal_input;
      TextInputEditText nominalInput = ViewBindings.findChildViewById(rootView, id);
      if (nominalInput == null) {
        break missingId;
      }

      id = R.id.nominal_layout;
      TextInputLayout nominalLayout = ViewBindings.findChildViewById(rootView, id);
      if (nominalLayout == null) {
        break missingId;
      }

      id = R.id.number_text;
      TextView numberText = ViewBindings.findChildViewById(rootView, id);
      if (numberText == null) {
        break missingId;
      }

      id = R.id.onehundredK_nominal;
      MaterialCardView onehundredKNominal = ViewBindings.findChildViewById(rootView, id);
      if (onehundredKNominal == null) {
        break missingId;
      }

      id = R.id.onehundredK_text;
      TextView onehundredKText = ViewBindings.findChildViewById(rootView, id);
      if (onehundredKText == null) {
        break missingId;
      }

      id = R.id.or_text;
      TextView orText = ViewBindings.findChildViewById(rootView, id);
      if (orText == null) {
        break missingId;
      }

      id = R.id.phone_number_input;
      TextInputEditText phoneNumberInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberInput == null) {
        break missingId;
      }

      id = R.id.phone_number_layout;
      TextInputLayout phoneNumberLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberLayout == null) {
        break missingId;
      }

      id = R.id.tenK_nominal;
      MaterialCardView tenKNominal = ViewBindings.findChildViewById(rootView, id);
      if (tenKNominal == null) {
        break missingId;
      }

      id = R.id.tenK_text;
      TextView tenKText = ViewBindings.findChildViewById(rootView, id);
      if (tenKText == null) {
        break missingId;
      }

      id = R.id.title_wallet;
      TextView titleWallet = ViewBindings.findChildViewById(rootView, id);
      if (titleWallet == null) {
        break missingId;
      }

      // Found like any other child; nothing here attaches the toolbar to an activity's action bar,
      // which is left to the caller.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.total_amount;
      TextView totalAmount = ViewBindings.findChildViewById(rootView, id);
      if (totalAmount == null) {
        break missingId;
      }

      id = R.id.total_text;
      TextView totalText = ViewBindings.findChildViewById(rootView, id);
      if (totalText == null) {
        break missingId;
      }

      id = R.id.twentyK_nominal;
      MaterialCardView twentyKNominal = ViewBindings.findChildViewById(rootView, id);
      if (twentyKNominal == null) {
        break missingId;
      }

      id = R.id.twentyK_text;
      TextView twentyKText = ViewBindings.findChildViewById(rootView, id);
      if (twentyKText == null) {
        break missingId;
      }

      id = R.id.twohundredK_nominal;
      MaterialCardView twohundredKNominal = ViewBindings.findChildViewById(rootView, id);
      if (twohundredKNominal == null) {
        break missingId;
      }

      id = R.id.twohundredK_text;
      TextView twohundredKText = ViewBindings.findChildViewById(rootView, id);
      if (twohundredKText == null) {
        break missingId;
      }

      id = R.id.wallet_card;
      MaterialCardView walletCard = ViewBindings.findChildViewById(rootView, id);
      if (walletCard == null) {
        break missingId;
      }

      id = R.id.withdraw_amount;
      TextView withdrawAmount = ViewBindings.findChildViewById(rootView, id);
      if (withdrawAmount == null) {
        break missingId;
      }

      id = R.id.withdraw_amount_text;
      TextView withdrawAmountText = ViewBindings.findChildViewById(rootView, id);
      if (withdrawAmountText == null) {
        break missingId;
      }

      id = R.id.withdraw_button;
      MaterialCardView withdrawButton = ViewBindings.findChildViewById(rootView, id);
      if (withdrawButton == null) {
        break missingId;
      }

      id = R.id.withdraw_button_text;
      TextView withdrawButtonText = ViewBindings.findChildViewById(rootView, id);
      if (withdrawButtonText == null) {
        break missingId;
      }

      id = R.id.withdraw_method_card;
      MaterialCardView withdrawMethodCard = ViewBindings.findChildViewById(rootView, id);
      if (withdrawMethodCard == null) {
        break missingId;
      }

      id = R.id.withdraw_method_text;
      TextView withdrawMethodText = ViewBindings.findChildViewById(rootView, id);
      if (withdrawMethodText == null) {
        break missingId;
      }

      id = R.id.withdraw_minimum_text;
      TextView withdrawMinimumText = ViewBindings.findChildViewById(rootView, id);
      if (withdrawMinimumText == null) {
        break missingId;
      }

      id = R.id.withdraw_nominal_message;
      TextView withdrawNominalMessage = ViewBindings.findChildViewById(rootView, id);
      if (withdrawNominalMessage == null) {
        break missingId;
      }

      id = R.id.withdraw_nominal_text;
      TextView withdrawNominalText = ViewBindings.findChildViewById(rootView, id);
      if (withdrawNominalText == null) {
        break missingId;
      }

      // The last lookup; once it succeeds every view the constructor needs is in hand, so control
      // can only reach the return below.
      id = R.id.withdraw_summary_text;
      TextView withdrawSummaryText = ViewBindings.findChildViewById(rootView, id);
      if (withdrawSummaryText == null) {
        break missingId;
      }

      // The cast of the root happens only here, after all lookups, so a layout with a missing
      // child and a root of the wrong class is reported as a missing view.
      return new WithdrawEWalletSubmitBinding((ConstraintLayout) rootView, adminFeeAmount,
          adminFeeText, arrowImage, backNav, divider, dividerHorizontal, eWalletLogo,
          eWalletNameText, fiftyKNominal, fiftyKText, fivehundredKNominal, fivehundredKText,
          formView, lotunaiAmount, lotunaiPendingAmount, lotunaiPendingText, lotunaiText,
          nominalInput, nominalLayout, numberText, onehundredKNominal, onehundredKText, orText,
          phoneNumberInput, phoneNumberLayout, tenKNominal, tenKText, titleWallet, toolbar,
          totalAmount, totalText, twentyKNominal, twentyKText, twohundredKNominal, twohundredKText,
          walletCard, withdrawAmount, withdrawAmountText, withdrawButton, withdrawButtonText,
          withdrawMethodCard, withdrawMethodText, withdrawMinimumText, withdrawNominalMessage,
          withdrawNominalText, withdrawSummaryText);
    }
    // Reached only through a break. For example, if the layout lacks lotunai_amount, the thirteen
    // lookups from admin_fee_amount through form_view succeed, id stays at R.id.lotunai_amount,
    // and getResourceName gives the full name in the package:id/lotunai_amount form. Only the
    // first missing view is named; after that one is added, a later missing view can still fail
    // the next run.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException carrying the resource name, thrown instead of returning a binding
    // that has a null field; callers that catch it get no partial binding, since the views found
    // so far are only locals in the block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
