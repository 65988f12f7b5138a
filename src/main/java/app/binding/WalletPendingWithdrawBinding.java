/*
 * Collects typed references to the pending-withdraw display: title, subtitle, hourglass icon,
 * close card, and the rows for account, admin fee, amount, number, total and withdraw method.
 * inflate builds activity_sestyc_wallet_pending_withdraw_display and passes its root to bind. bind
 * resolves twenty-four children one id at a time in alphabetical id order. A single absent id
 * aborts the whole bind with a NullPointerException carrying that id's resource name, so bind
 * never returns a half-filled holder.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

public final class WalletPendingWithdrawBinding {
  /**
   * Reachable only through getRoot. It is the same view passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView accountNameContent;

  @NonNull
  public final TextView accountNameText;

  /**
   * Its id is account_owner_field, while the two text views above use account_name_*. Layout edits
   * must keep that exact id or bind fails.
   */
  @NonNull
  public final LinearLayout accountOwnerField;

  @NonNull
  public final TextView adminFeeContent;

  @NonNull
  public final LinearLayout adminFeeField;

  @NonNull
  public final TextView adminFeeText;

  @NonNull
  public final MaterialCardView closeButton;

  @NonNull
  public final TextView closeText;

  @NonNull
  public final LinearLayout contentView;

  @NonNull
  public final ImageView hourglassIcon;

  /**
   * nominal_amount_* has text and content views but no *_field container in this binding, unlike
   * the admin fee, number, total and withdraw method rows.
   */
  @NonNull
  public final TextView nominalAmountContent;

  @NonNull
  public final TextView nominalAmountText;

  @NonNull
  public final TextView numberContent;

  @NonNull
  public final LinearLayout numberField;

  @NonNull
  public final TextView numberText;

  @NonNull
  public final TextView pendingWithdrawSubtitle;

  @NonNull
  public final TextView pendingWithdrawTitle;

  @NonNull
  public final TextView totalContent;

  @NonNull
  public final LinearLayout totalField;

  @NonNull
  public final TextView totalText;

  /**
   * withdraw_amount_field is bound as a container only. This binding looks up no text or content
   * view with a withdraw_amount prefix.
   */
  @NonNull
  public final LinearLayout withdrawAmountField;

  @NonNull
  public final TextView withdrawMethodContent;

  @NonNull
  public final LinearLayout withdrawMethodField;

  @NonNull
  public final TextView withdrawMethodText;

  /**
   * Private, so bind is the only constructor caller, and every argument has passed its null check
   * first.
   */
  private WalletPendingWithdrawBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView accountNameContent, @NonNull TextView accountNameText,
      @NonNull LinearLayout accountOwnerField, @NonNull TextView adminFeeContent,
      @NonNull LinearLayout adminFeeField, @NonNull TextView adminFeeText,
      @NonNull MaterialCardView closeButton, @NonNull TextView closeText,
      @NonNull LinearLayout contentView, @NonNull ImageView hourglassIcon,
      @NonNull TextView nominalAmountContent, @NonNull TextView nominalAmountText,
      @NonNull TextView numberContent, @NonNull LinearLayout numberField,
      @NonNull TextView numberText, @NonNull TextView pendingWithdrawSubtitle,
      @NonNull TextView pendingWithdrawTitle, @NonNull TextView totalContent,
      @NonNull LinearLayout totalField, @NonNull TextView totalText,
      @NonNull LinearLayout withdrawAmountField, @NonNull TextView withdrawMethodContent,
      @NonNull LinearLayout withdrawMethodField, @NonNull TextView withdrawMethodText) {
    this.rootView = rootView;
    this.accountNameContent = accountNameContent;
    this.accountNameText = accountNameText;
    this.accountOwnerField = accountOwnerField;
    this.adminFeeContent = adminFeeContent;
    this.adminFeeField = adminFeeField;
    this.adminFeeText = adminFeeText;
    this.closeButton = closeButton;
    this.closeText = closeText;
    this.contentView = contentView;
    this.hourglassIcon = hourglassIcon;
    this.nominalAmountContent = nominalAmountContent;
    this.nominalAmountText = nominalAmountText;
    this.numberContent = numberContent;
    this.numberField = numberField;
    this.numberText = numberText;
    this.pendingWithdrawSubtitle = pendingWithdrawSubtitle;
    this.pendingWithdrawTitle = pendingWithdrawTitle;
    this.totalContent = totalContent;
    this.totalField = totalField;
    this.totalText = totalText;
    this.withdrawAmountField = withdrawAmountField;
    this.withdrawMethodContent = withdrawMethodContent;
    this.withdrawMethodField = withdrawMethodField;
    this.withdrawMethodText = withdrawMethodText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WalletPendingWithdrawBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WalletPendingWithdrawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is the layout root itself and not the
    // parent, which bind requires.
    View root = inflater.inflate(R.layout.activity_sestyc_wallet_pending_withdraw_display, parent, false);
    // Attachment is done by hand. It throws NullPointerException if attachToParent is true while
    // parent is null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WalletPendingWithdrawBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup jumps past the return to the throw below. The variable id is what carries
    // the failing id across the break.
    missingId: {
      id = R.id.account_name_content;
      TextView accountNameContent = ViewBindings.findChildViewById(rootView, id);
      // Example: if account_name_content is present but account_name_text is absent, the break
      // happens here with id set to R.id.account_name_text. Later ids are never checked.
      if (accountNameContent == null) {
        break missingId;
      }

      id = R.id.account_name_text;
      TextView accountNameText = ViewBindings.findChildViewById(rootView, id);
      if (accountNameText == null) {
        break missingId;
      }

      id = R.id.account_owner_field;
      LinearLayout accountOwnerField = ViewBindings.findChildViewById(rootView, id);
      if (accountOwnerField == null) {
        break missingId;
      }

      id = R.id.admin_fee_content;
      TextView adminFeeContent = ViewBindings.findChildViewById(rootView, id);
      if (adminFeeContent == null) {
        break missingId;
      }

      id = R.id.admin_fee_field;
      LinearLayout adminFeeField = ViewBindings.findChildViewById(rootView, id);
      if (adminFeeField == null) {
        break missingId;
      }

      id = R.id.admin_fee_text;
      TextView adminFeeText = ViewBindings.findChildViewById(rootView, id);
      if (adminFeeText == null) {
        break missingId;
      }

      id = R.id.close_button;
      MaterialCardView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.close_text;
      TextView closeText = ViewBindings.findChildViewById(rootView, id);
      if (closeText == null) {
        break missingId;
      }

      // content_view is looked up like a leaf view, so it must exist under the root even though
      // other fields may sit inside it.
      id = R.id.content_view;
      LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.hourglass_icon;
      ImageView hourglassIcon = ViewBindings.findChildViewById(rootView, id);
      if (hourglassIcon == null) {
        break missingId;
      }

      id = R.id.nominal_amount_content;
      TextView nominalAmountContent = ViewBindings.findChildViewById(rootView, id);
      if (nominalAmountContent == null) {
        break missingId;
      }

      id = R.id.nominal_amount_text;
      TextView nominalAmountText = ViewBindings.findChildViewById(rootView, id);
      if (nominalAmountText == null) {
        break missingId;
      }

      id = R.id.number_content;
      TextView numberContent = ViewBindings.findChildViewById(rootView, id);
      if (numberContent == null) {
        break missingId;
      }

      id = R.id.number_field;
      LinearLayout numberField = ViewBindings.findChildViewById(rootView, id);
      if (numberField == null) {
        break missingId;
      }

      id = R.id.number_text;
      TextView numberText = ViewBindings.findChildViewById(rootView, id);
      if (numberText == null) {
        break missingId;
      }

      id = R.id.pending_withdraw_subtitle;
      TextView pendingWithdrawSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (pendingWithdrawSubtitle == null) {
        break missingId;
      }

      id = R.id.pending_withdraw_title;
      TextView pendingWithdrawTitle = ViewBindings.findChildViewById(rootView, id);
      if (pendingWithdrawTitle == null) {
        break missingId;
      }

      id = R.id.total_content;
      TextView totalContent = ViewBindings.findChildViewById(rootView, id);
      if (totalContent == null) {
        break missingId;
      }

      id = R.id.total_field;
      LinearLayout totalField = ViewBindings.findChildViewById(rootView, id);
      if (totalField == null) {
        break missingId;
      }

      id = R.id.total_text;
      TextView totalText = ViewBindings.findChildViewById(rootView, id);
      if (totalText == null) {
        break missingId;
      }

      id = R.id.withdraw_amount_field;
      LinearLayout withdrawAmountField = ViewBindings.findChildViewById(rootView, id);
      if (withdrawAmountField == null) {
        break missingId;
      }

      id = R.id.withdraw_method_content;
      TextView withdrawMethodContent = ViewBindings.findChildViewById(rootView, id);
      if (withdrawMethodContent == null) {
        break missingId;
      }

      id = R.id.withdraw_method_field;
      LinearLayout withdrawMethodField = ViewBindings.findChildViewById(rootView, id);
      if (withdrawMethodField == null) {
        break missingId;
      }

      id = R.id.withdraw_method_text;
      TextView withdrawMethodText = ViewBindings.findChildViewById(rootView, id);
      if (withdrawMethodText == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root throws
      // ClassCastException after all lookups succeed.
      return new WalletPendingWithdrawBinding((ConstraintLayout) rootView, accountNameContent,
          accountNameText, accountOwnerField, adminFeeContent, adminFeeField, adminFeeText,
          closeButton, closeText, contentView, hourglassIcon, nominalAmountContent,
          nominalAmountText, numberContent, numberField, numberText, pendingWithdrawSubtitle,
          pendingWithdrawTitle, totalContent, totalField, totalText, withdrawAmountField,
          withdrawMethodContent, withdrawMethodField, withdrawMethodText);
    }
    // Only the first missing id is reported, so fixing it may reveal the next one on the following
    // run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
