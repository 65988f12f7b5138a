/*
 * Holds typed references to every view of the wallet confirmation bottom sheet layout, so callers
 * reach each named child directly. Both inflate overloads end in bind, which fetches each child by
 * id in a fixed order and builds the immutable holder only once all nineteen are found. The first
 * id not found stops the search and becomes the name in a NullPointerException, so a binding is
 * either complete or never created.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

public final class WalletConfirmationBottomSheetBinding {
  /**
   * Kept private and exposed only through getRoot. bind fills it with the same view it was given,
   * cast to MaterialCardView.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final LinearLayout accNameField;

  @NonNull
  public final TextView accNameContent;

  @NonNull
  public final TextView accNameText;

  @NonNull
  public final LinearLayout accNumberField;

  @NonNull
  public final TextView accNumberContent;

  @NonNull
  public final TextView accNumberText;

  @NonNull
  public final MaterialCardView cancelButton;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final MaterialCardView confirmButton;

  @NonNull
  public final TextView confirmText;

  @NonNull
  public final TextView dialogTitle;

  /**
   * Typed as plain View, so a widget of any class carrying the divider id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout summaryContent;

  @NonNull
  public final LinearLayout totalField;

  @NonNull
  public final TextView totalContent;

  @NonNull
  public final TextView totalText;

  @NonNull
  public final TextView withdrawMethodContent;

  @NonNull
  public final LinearLayout withdrawMethodField;

  @NonNull
  public final TextView withdrawMethodText;

  /**
   * Private, so instances come only from bind, which passes only references it has already checked
   * for null.
   */
  private WalletConfirmationBottomSheetBinding(@NonNull MaterialCardView rootView,
      @NonNull LinearLayout accNameField, @NonNull TextView accNameContent,
      @NonNull TextView accNameText, @NonNull LinearLayout accNumberField,
      @NonNull TextView accNumberContent, @NonNull TextView accNumberText,
      @NonNull MaterialCardView cancelButton, @NonNull TextView cancelText,
      @NonNull MaterialCardView confirmButton, @NonNull TextView confirmText,
      @NonNull TextView dialogTitle, @NonNull View divider, @NonNull LinearLayout summaryContent,
      @NonNull LinearLayout totalField, @NonNull TextView totalContent, @NonNull TextView totalText,
      @NonNull TextView withdrawMethodContent, @NonNull LinearLayout withdrawMethodField,
      @NonNull TextView withdrawMethodText) {
    this.rootView = rootView;
    this.accNameField = accNameField;
    this.accNameContent = accNameContent;
    this.accNameText = accNameText;
    this.accNumberField = accNumberField;
    this.accNumberContent = accNumberContent;
    this.accNumberText = accNumberText;
    this.cancelButton = cancelButton;
    this.cancelText = cancelText;
    this.confirmButton = confirmButton;
    this.confirmText = confirmText;
    this.dialogTitle = dialogTitle;
    this.divider = divider;
    this.summaryContent = summaryContent;
    this.totalField = totalField;
    this.totalContent = totalContent;
    this.totalText = totalText;
    this.withdrawMethodContent = withdrawMethodContent;
    this.withdrawMethodField = withdrawMethodField;
    this.withdrawMethodText = withdrawMethodText;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static WalletConfirmationBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WalletConfirmationBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets LayoutInflater build layout params from the
    // parent without adding the view. Attaching happens separately below, so the inflated root,
    // not the parent, is what gets bound.
    View root = inflater.inflate(R.layout.sestyc_wallet_confirmation_bottomsheet, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, this call throws NullPointerException, so
      // callers must pass a parent whenever they ask for attachment.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WalletConfirmationBottomSheetBinding bind(@NonNull View rootView) {
    // id always holds the last id tried, so after a break it names the view that was missing.
    int id;
    // Labeled block: any null lookup breaks out to the throw below. Falling off the end of the
    // block cannot happen because it ends in a return.
    missingId: {
      id = R.id.acc_name;
      LinearLayout accNameField = ViewBindings.findChildViewById(rootView, id);
      if (accNameField == null) {
        break missingId;
      }

      // Lookups run in this order. With acc_name present but acc_name_content absent, the break
      // leaves id at R.id.acc_name_content, and only that name reaches the message, even if later
      // ids are missing too.
      id = R.id.acc_name_content;
      TextView accNameContent = ViewBindings.findChildViewById(rootView, id);
      if (accNameContent == null) {
        break missingId;
      }

      id = R.id.acc_name_text;
      TextView accNameText = ViewBindings.findChildViewById(rootView, id);
      if (accNameText == null) {
        break missingId;
      }

      id = R.id.acc_number;
      LinearLayout accNumberField = ViewBindings.findChildViewById(rootView, id);
      if (accNumberField == null) {
        break missingId;
      }

      id = R.id.acc_number_content;
      TextView accNumberContent = ViewBindings.findChildViewById(rootView, id);
      if (accNumberContent == null) {
        break missingId;
      }

      id = R.id.acc_number_text;
      TextView accNumberText = ViewBindings.findChildViewById(rootView, id);
      if (accNumberText == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      MaterialCardView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cancel_text;
      TextView cancelText = ViewBindings.findChildViewById(rootView, id);
      if (cancelText == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      MaterialCardView confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.confirm_text;
      TextView confirmText = ViewBindings.findChildViewById(rootView, id);
      if (confirmText == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Container views such as summary_content are checked like any other child; a missing
      // container aborts the bind even when its inner text views exist elsewhere in the tree.
      id = R.id.summary_content;
      LinearLayout summaryContent = ViewBindings.findChildViewById(rootView, id);
      if (summaryContent == null) {
        break missingId;
      }

      id = R.id.total;
      LinearLayout totalField = ViewBindings.findChildViewById(rootView, id);
      if (totalField == null) {
        break missingId;
      }

      id = R.id.total_content;
      TextView totalContent = ViewBindings.findChildViewById(rootView, id);
      if (totalContent == null) {
        break missingId;
      }

      id = R.id.total_text;
      TextView totalText = ViewBindings.findChildViewById(rootView, id);
      if (totalText == null) {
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

      // The cast assumes the layout root is a MaterialCardView. Calling bind on any other view
      // that holds all these children throws ClassCastException here.
      return new WalletConfirmationBottomSheetBinding((MaterialCardView) rootView, accNameField,
          accNameContent, accNameText, accNumberField, accNumberContent, accNumberText, cancelButton,
          cancelText, confirmButton, confirmText, dialogTitle, divider, summaryContent, totalField,
          totalContent, totalText, withdrawMethodContent, withdrawMethodField, withdrawMethodText);
    }
    // getResourceName maps the numeric id back to its package:type/entry string, so the message
    // names the view's id as written in the layout rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
