/*
 * Binds the withdraw success layout, which has twenty-six child views beneath a ConstraintLayout
 * root. They are a Lottie animation, two MaterialCardViews, seven LinearLayouts and sixteen
 * TextViews. The inflate methods build the tree and pass its root to bind, which resolves every
 * child in alphabetical id order and stops at the first missing one with a NullPointerException
 * naming it. The private constructor runs only after all twenty-six lookups succeed, so each
 * public field is non-null and fixed for the life of the instance. The binding sets no text or
 * state on any view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

public final class WithdrawSuccessBinding {
  /**
   * Kept private and exposed through getRoot; it is the same object bind received, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView accountNameContent;

  @NonNull
  public final TextView accountNameText;

  @NonNull
  public final LinearLayout accountOwnerField;

  @NonNull
  public final TextView adminFeeContent;

  @NonNull
  public final LinearLayout adminFeeField;

  @NonNull
  public final TextView adminFeeText;

  @NonNull
  public final MaterialCardView backToHomeButton;

  @NonNull
  public final TextView backToHomeText;

  @NonNull
  public final LinearLayout contentView;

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
  public final MaterialCardView seeHistoryButton;

  @NonNull
  public final TextView seeHistoryText;

  @NonNull
  public final LottieAnimationView successAnim;

  @NonNull
  public final TextView successSubtitle;

  @NonNull
  public final TextView successTitle;

  @NonNull
  public final TextView totalContent;

  @NonNull
  public final LinearLayout totalField;

  @NonNull
  public final TextView totalText;

  @NonNull
  public final LinearLayout withdrawAmountField;

  @NonNull
  public final TextView withdrawMethodContent;

  @NonNull
  public final LinearLayout withdrawMethodField;

  @NonNull
  public final TextView withdrawMethodText;

  /**
   * Twenty-seven parameters, sixteen of them TextView, so the compiler cannot catch a reordering;
   * keep this order identical to the argument list in bind, or text would land in the wrong
   * fields.
   */
  private WithdrawSuccessBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView accountNameContent, @NonNull TextView accountNameText,
      @NonNull LinearLayout accountOwnerField, @NonNull TextView adminFeeContent,
      @NonNull LinearLayout adminFeeField, @NonNull TextView adminFeeText,
      @NonNull MaterialCardView backToHomeButton, @NonNull TextView backToHomeText,
      @NonNull LinearLayout contentView, @NonNull TextView nominalAmountContent,
      @NonNull TextView nominalAmountText, @NonNull TextView numberContent,
      @NonNull LinearLayout numberField, @NonNull TextView numberText,
      @NonNull MaterialCardView seeHistoryButton, @NonNull TextView seeHistoryText,
      @NonNull LottieAnimationView successAnim, @NonNull TextView successSubtitle,
      @NonNull TextView successTitle, @NonNull TextView totalContent,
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
    this.backToHomeButton = backToHomeButton;
    this.backToHomeText = backToHomeText;
    this.contentView = contentView;
    this.nominalAmountContent = nominalAmountContent;
    this.nominalAmountText = nominalAmountText;
    this.numberContent = numberContent;
    this.numberField = numberField;
    this.numberText = numberText;
    this.seeHistoryButton = seeHistoryButton;
    this.seeHistoryText = seeHistoryText;
    this.successAnim = successAnim;
    this.successSubtitle = successSubtitle;
    this.successTitle = successTitle;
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
  public static WithdrawSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation, the same as a null parent with attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WithdrawSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so parent only supplies layout params for the root; the addView below
    // does the attaching and throws if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.activity_sestyc_wallet_withdraw_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WithdrawSuccessBinding bind(@NonNull View rootView) {
    // Leaving this block early means a required view is missing; id holds its resource id.
    int id;
    missingId: {
      // Resource ids are snake_case and fields camelCase, so account_name_content fills
      // accountNameContent. Renaming an id in the layout removes its R constant, and this line
      // stops compiling until it is updated.
      id = R.id.account_name_content;
      TextView accountNameContent = ViewBindings.findChildViewById(rootView, id);
      if (accountNameContent == null) {
        break missingId;
      }

      id = R.id.account_name_text;
      TextView accountNameText = ViewBindings.findChildViewById(rootView, id);
      if (accountNameText == null) {
        break missingId;
      }

      // The generic lookup casts to the variable type, so if the view with this id is not a
      // LinearLayout, the assignment throws ClassCastException rather than yielding null.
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

      // backToHomeButton and backToHomeText are separate lookups; a layout that keeps the card but
      // drops back_to_home_text still fails, naming that id.
      id = R.id.back_to_home_button;
      MaterialCardView backToHomeButton = ViewBindings.findChildViewById(rootView, id);
      if (backToHomeButton == null) {
        break missingId;
      }

      id = R.id.back_to_home_text;
      TextView backToHomeText = ViewBindings.findChildViewById(rootView, id);
      if (backToHomeText == null) {
        break missingId;
      }

      // contentView is a LinearLayout found by id below the root, not the root itself, which only
      // getRoot returns.
      id = R.id.content_view;
      LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      // Lookups follow alphabetical id order, so in each content/text pair the content id is
      // checked first; if both nominal_amount ids are missing, nominal_amount_content is the one
      // reported.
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

      id = R.id.see_history_button;
      MaterialCardView seeHistoryButton = ViewBindings.findChildViewById(rootView, id);
      if (seeHistoryButton == null) {
        break missingId;
      }

      id = R.id.see_history_text;
      TextView seeHistoryText = ViewBindings.findChildViewById(rootView, id);
      if (seeHistoryText == null) {
        break missingId;
      }

      // bind only obtains this LottieAnimationView reference; it does not start or configure the
      // animation.
      id = R.id.success_anim;
      LottieAnimationView successAnim = ViewBindings.findChildViewById(rootView, id);
      if (successAnim == null) {
        break missingId;
      }

      id = R.id.success_subtitle;
      TextView successSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (successSubtitle == null) {
        break missingId;
      }

      id = R.id.success_title;
      TextView successTitle = ViewBindings.findChildViewById(rootView, id);
      if (successTitle == null) {
        break missingId;
      }

      // A worked case of the first-miss rule: if every view up to success_title exists but
      // total_content and total_field are both absent, the block is left here with id equal to
      // R.id.total_content, and total_field is never checked.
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

      // This is the last lookup; reaching the return below means all twenty-six children were
      // found.
      id = R.id.withdraw_method_text;
      TextView withdrawMethodText = ViewBindings.findChildViewById(rootView, id);
      if (withdrawMethodText == null) {
        break missingId;
      }

      // The root cast runs only after every child lookup has passed, so a layout whose root is not
      // a ConstraintLayout fails with ClassCastException here, not with the missing-view
      // exception.
      return new WithdrawSuccessBinding((ConstraintLayout) rootView, accountNameContent,
          accountNameText, accountOwnerField, adminFeeContent, adminFeeField, adminFeeText,
          backToHomeButton, backToHomeText, contentView, nominalAmountContent, nominalAmountText,
          numberContent, numberField, numberText, seeHistoryButton, seeHistoryText, successAnim,
          successSubtitle, successTitle, totalContent, totalField, totalText, withdrawAmountField,
          withdrawMethodContent, withdrawMethodField, withdrawMethodText);
    }
    // Turns the numeric id into its package:type/entry name for the message, e.g.
    // "com.daltetec.sestyc:id/success_title".
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported, and bind never returns a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
