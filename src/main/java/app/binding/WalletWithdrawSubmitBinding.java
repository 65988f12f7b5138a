/*
 * Holds typed references to the views of the activity_sestyc_wallet_withdraw_submit layout so
 * callers can reach them without repeated ID lookups. A caller either calls inflate, which
 * inflates the layout and then hands its root to bind, or calls bind directly on a root it already
 * has. bind looks up every expected child ID in a fixed order and builds the object only if all of
 * them are found. If any is missing it throws a NullPointerException naming the first absent ID.
 * Once built, the object only exposes these references through final fields and getRoot; it keeps
 * no other state.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.daltetec.sestyc.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Instances come only from bind, since the constructor is private, so every object of this class
 * has passed the full null check of its views.
 */
public final class WalletWithdrawSubmitBinding {

   /**
    * Kept private and exposed through getRoot; bind casts the supplied root to ConstraintLayout,
    * so the layout's top-level element must be of that type.
    */
   private final ConstraintLayout rootView;

   /**
    * Each public view field is the child found under the root by its matching R.id, for example
    * accountNumText by R.id.account_num_text; bind rejects the root if any lookup returns null, so
    * no field is ever null.
    */
   public final TextView accountNumText;

   /**
    * accountNumberInput, userAccountInput and nominalInput are edit fields, each looked up
    * separately from the TextInputLayout with the matching name, so both IDs must exist in the
    * layout.
    */
   public final TextInputEditText accountNumberInput;

   public final TextInputLayout accountNumberLayout;

   public final TextView accountUserText;

   public final TextView adminFeeAmount;

   public final TextView adminFeeText;

   public final ImageView backNav;

   public final ImageView bankArrow;

   public final ImageView bankLogo;

   public final TextView bankNameText;

   /**
    * divider and dividerHorizontal are typed as plain View, so bind only needs each ID to exist
    * and accepts any view class for it.
    */
   public final View divider;

   public final View dividerHorizontal;

   /**
    * The card fields with a Nominal suffix and the TextView fields with the same prefix and a Text
    * suffix are found by separate IDs, and each ID of every pair is checked on its own.
    */
   public final MaterialCardView fiftyKNominal;

   public final TextView fiftyKText;

   public final MaterialCardView fivehundredKNominal;

   public final TextView fivehundredKText;

   /**
    * Typed as ScrollView, so the view found under form_view must be a ScrollView or a subclass; a
    * view of another type there fails the assignment with a ClassCastException rather than the
    * missing-ID exception.
    */
   public final ScrollView formView;

   public final TextView lotunaiAmount;

   public final TextView lotunaiPendingAmount;

   public final TextView lotunaiPendingText;

   public final TextView lotunaiText;

   public final TextInputEditText nominalInput;

   public final TextInputLayout nominalLayout;

   public final MaterialCardView onehundredKNominal;

   public final TextView onehundredKText;

   public final TextView orText;

   public final MaterialCardView tenKNominal;

   public final TextView tenKText;

   public final TextView titleWallet;

   /**
    * Typed as MaterialToolbar, so the view with R.id.toolbar must be that Material class and not
    * only a platform Toolbar.
    */
   public final MaterialToolbar toolbar;

   public final TextView totalAmount;

   public final TextView totalText;

   public final MaterialCardView twentyKNominal;

   public final TextView twentyKText;

   public final MaterialCardView twohundredKNominal;

   public final TextView twohundredKText;

   public final TextInputEditText userAccountInput;

   public final TextInputLayout userAccountLayout;

   public final MaterialCardView walletCard;

   public final TextView withdrawAmount;

   public final TextView withdrawAmountText;

   /**
    * withdrawButton and withdrawMethodCard are cards, not Button views, so any click handling is
    * attached to the card itself.
    */
   public final MaterialCardView withdrawButton;

   public final TextView withdrawButtonText;

   public final MaterialCardView withdrawMethodCard;

   public final TextView withdrawMethodText;

   public final TextView withdrawMinimumText;

   public final TextView withdrawNominalMessage;

   public final TextView withdrawNominalText;

   public final TextView withdrawSummaryText;

   /**
    * Only stores the references it is given and does no checking of its own; bind must run its
    * lookups first, and the argument order has to match the parameter order exactly because many
    * neighbouring parameters share a type and a swap would still compile.
    */
   private WalletWithdrawSubmitBinding(ConstraintLayout rootView,
       TextView accountNumText, TextInputEditText accountNumberInput,
       TextInputLayout accountNumberLayout, TextView accountUserText,
       TextView adminFeeAmount, TextView adminFeeText, ImageView backNav,
       ImageView bankArrow, ImageView bankLogo, TextView bankNameText,
       View divider, View dividerHorizontal,
       MaterialCardView fiftyKNominal, TextView fiftyKText,
       MaterialCardView fivehundredKNominal, TextView fivehundredKText,
       ScrollView formView, TextView lotunaiAmount,
       TextView lotunaiPendingAmount, TextView lotunaiPendingText,
       TextView lotunaiText, TextInputEditText nominalInput,
       TextInputLayout nominalLayout, MaterialCardView onehundredKNominal,
       TextView onehundredKText, TextView orText,
       MaterialCardView tenKNominal, TextView tenKText,
       TextView titleWallet, MaterialToolbar toolbar, TextView totalAmount,
       TextView totalText, MaterialCardView twentyKNominal,
       TextView twentyKText, MaterialCardView twohundredKNominal,
       TextView twohundredKText, TextInputEditText userAccountInput,
       TextInputLayout userAccountLayout, MaterialCardView walletCard,
       TextView withdrawAmount, TextView withdrawAmountText,
       MaterialCardView withdrawButton, TextView withdrawButtonText,
       MaterialCardView withdrawMethodCard, TextView withdrawMethodText,
       TextView withdrawMinimumText, TextView withdrawNominalMessage,
       TextView withdrawNominalText, TextView withdrawSummaryText) {
    // The root is stored first and the children follow in the same order as the parameter list.
    this.rootView = rootView;
    this.accountNumText = accountNumText;
    this.accountNumberInput = accountNumberInput;
    this.accountNumberLayout = accountNumberLayout;
    this.accountUserText = accountUserText;
    this.adminFeeAmount = adminFeeAmount;
    this.adminFeeText = adminFeeText;
    this.backNav = backNav;
    this.bankArrow = bankArrow;
    this.bankLogo = bankLogo;
    this.bankNameText = bankNameText;
    this.divider = divider;
    this.dividerHorizontal = dividerHorizontal;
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
    this.onehundredKNominal = onehundredKNominal;
    this.onehundredKText = onehundredKText;
    this.orText = orText;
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
    this.userAccountInput = userAccountInput;
    this.userAccountLayout = userAccountLayout;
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
   * Returns the root supplied to bind, which is the view a caller would pass to setContentView or
   * return as a screen's content.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root receives no layout parameters from a
   * parent container and is returned detached.
   */
  public static WalletWithdrawSubmitBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because this method calls parent.addView
   * itself; with attachToParent false, parent may be null and, if given, is only used while
   * inflating.
   */
  public static WalletWithdrawSubmitBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater's own attach flag is always false because with it set to true LayoutInflater
    // returns the parent instead of the inflated view, and bind needs the layout's own
    // ConstraintLayout root; passing parent still lets the inflater build matching layout
    // parameters for that root.
    View root = inflater.inflate(R.layout.activity_sestyc_wallet_withdraw_submit, parent, false);
    // Attaching here, after inflation, keeps the return value pointing at the inflated root while
    // still giving the caller the same result as an attached inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attaching, so a missing ID still throws even though the root may
    // already have been added to parent.
    return bind(root);
  }

  /**
   * Checks the required views one at a time in a fixed order and stops at the first one that is
   * absent. For example, if the layout lacks bank_logo, the first eight lookups succeed, the ninth
   * returns null, and the later IDs are never looked up.
   */
  public static WalletWithdrawSubmitBinding bind(View rootView) {
    // Declared before the labelled block so that, after a break, it still holds the ID whose
    // lookup failed and the error message can name it.
    int id;
    // The labelled block lets every failed lookup jump straight to the shared error code after the
    // block, while a full pass through the block ends in the return and never reaches that code.
    missingId: {
      // Each ID is stored in id before its lookup; without this step, a break would report
      // whatever ID was stored by the lookup before it.
      id = R.id.account_num_text;
      // findChildViewById searches only the descendants of rootView through their findViewById,
      // not rootView itself, and returns null when rootView is not a ViewGroup, so a childless
      // root fails at this first lookup.
      TextView accountNumText = ViewBindings.findChildViewById(rootView, id);
      // Any null here or below means the layout is missing the ID or has a different view under
      // it, and bind refuses to build a partly filled object.
      if (accountNumText == null) {
        break missingId;
      }

      id = R.id.account_number_input;
      TextInputEditText accountNumberInput = ViewBindings.findChildViewById(rootView, id);
      if (accountNumberInput == null) {
        break missingId;
      }

      id = R.id.account_number_layout;
      TextInputLayout accountNumberLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountNumberLayout == null) {
        break missingId;
      }

      id = R.id.account_user_text;
      TextView accountUserText = ViewBindings.findChildViewById(rootView, id);
      if (accountUserText == null) {
        break missingId;
      }

      id = R.id.admin_fee_amount;
      TextView adminFeeAmount = ViewBindings.findChildViewById(rootView, id);
      if (adminFeeAmount == null) {
        break missingId;
      }

      id = R.id.admin_fee_text;
      TextView adminFeeText = ViewBindings.findChildViewById(rootView, id);
      if (adminFeeText == null) {
        break missingId;
      }

      id = R.id.back_nav;
      ImageView backNav = ViewBindings.findChildViewById(rootView, id);
      if (backNav == null) {
        break missingId;
      }

      id = R.id.bank_arrow;
      ImageView bankArrow = ViewBindings.findChildViewById(rootView, id);
      if (bankArrow == null) {
        break missingId;
      }

      id = R.id.bank_logo;
      ImageView bankLogo = ViewBindings.findChildViewById(rootView, id);
      if (bankLogo == null) {
        break missingId;
      }

      id = R.id.bank_name_text;
      TextView bankNameText = ViewBindings.findChildViewById(rootView, id);
      if (bankNameText == null) {
        break missingId;
      }

      // The declared type here is View, so the generic lookup returns whatever view has this ID
      // without narrowing it.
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

      // The lookup casts its result to the declared type of the variable, so a view of the wrong
      // class under this ID fails with a ClassCastException here, not through the missing-ID path.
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

      // The lookup searches the whole tree below the root, so form_view is found wherever it is
      // nested, and views inside it can be found the same way.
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

      // If two views share the toolbar ID, the lookup returns whichever one it reaches first, and
      // this object binds only that one.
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

      id = R.id.user_account_input;
      TextInputEditText userAccountInput = ViewBindings.findChildViewById(rootView, id);
      if (userAccountInput == null) {
        break missingId;
      }

      id = R.id.user_account_layout;
      TextInputLayout userAccountLayout = ViewBindings.findChildViewById(rootView, id);
      if (userAccountLayout == null) {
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

      // This is the last check; passing it means every required ID was found, so the constructor
      // below receives no nulls.
      id = R.id.withdraw_summary_text;
      TextView withdrawSummaryText = ViewBindings.findChildViewById(rootView, id);
      if (withdrawSummaryText == null) {
        break missingId;
      }

      // The cast is safe only when the root is a ConstraintLayout; a root of another type throws
      // ClassCastException here even though every child was found.
      return new WalletWithdrawSubmitBinding((ConstraintLayout) rootView, accountNumText,
          accountNumberInput, accountNumberLayout, accountUserText, adminFeeAmount, adminFeeText,
          backNav, bankArrow, bankLogo, bankNameText, divider, dividerHorizontal, fiftyKNominal,
          fiftyKText, fivehundredKNominal, fivehundredKText, formView, lotunaiAmount,
          lotunaiPendingAmount, lotunaiPendingText, lotunaiText, nominalInput, nominalLayout,
          onehundredKNominal, onehundredKText, orText, tenKNominal, tenKText, titleWallet, toolbar,
          totalAmount, totalText, twentyKNominal, twentyKText, twohundredKNominal, twohundredKText,
          userAccountInput, userAccountLayout, walletCard, withdrawAmount, withdrawAmountText,
          withdrawButton, withdrawButtonText, withdrawMethodCard, withdrawMethodText,
          withdrawMinimumText, withdrawNominalMessage, withdrawNominalText, withdrawSummaryText);
    }
    // Reached only by a break; getResourceName gives the full name in the form package:id/entry,
    // for example ending in id/bank_logo when that view was the first one missing.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is used so callers see the same failure type as a null view, with the
    // missing resource name appended to a fixed prefix by concat.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
