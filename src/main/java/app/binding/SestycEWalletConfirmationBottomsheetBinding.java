/*
 * Binds the sestyc_e_wallet_confirmation_bottomsheet layout, whose root is a MaterialCardView
 * rather than a ConstraintLayout. inflate builds the tree and passes it to bind, which resolves
 * twelve child ids in a fixed order. bind throws a NullPointerException naming the first missing
 * id, and otherwise builds an instance whose fields are all non-null. getRootView returns the card
 * root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

public final class SestycEWalletConfirmationBottomsheetBinding {
	/**
	 * Typed as MaterialCardView because bind casts the root to that class. Passing a view with
	 * another root type fails with ClassCastException, but only after all twelve lookups have
	 * passed.
	 */
	private final MaterialCardView rootView;
	public final MaterialCardView cancelButton;
	public final TextView cancelText;
	public final MaterialCardView confirmButton;
	public final TextView confirmText;
	public final TextView dialogTitle;
	public final View divider;
	public final TextView numberContent;
	public final TextView numberText;
	public final TextView totalContent;
	public final TextView totalText;
	public final TextView withdrawMethodContent;
	public final TextView withdrawMethodText;
	private SestycEWalletConfirmationBottomsheetBinding(MaterialCardView rootView,
			MaterialCardView cancelButton, TextView cancelText, MaterialCardView confirmButton,
			TextView confirmText, TextView dialogTitle, View divider, TextView numberContent,
			TextView numberText, TextView totalContent, TextView totalText,
			TextView withdrawMethodContent, TextView withdrawMethodText) {
		this.rootView = rootView;
		this.cancelButton = cancelButton;
		this.cancelText = cancelText;
		this.confirmButton = confirmButton;
		this.confirmText = confirmText;
		this.dialogTitle = dialogTitle;
		this.divider = divider;
		this.numberContent = numberContent;
		this.numberText = numberText;
		this.totalContent = totalContent;
		this.totalText = totalText;
		this.withdrawMethodContent = withdrawMethodContent;
		this.withdrawMethodText = withdrawMethodText;
	}
	/**
	 * Checks run in this fixed order and the first break skips the rest. For example, if both
	 * confirm_text and total_text are absent, only confirm_text is named in the exception.
	 */
	public static SestycEWalletConfirmationBottomsheetBinding bind(View view) {
		int id;
		// Leaving this block means a required view is missing; id holds the one not found.
		missingId: {
			id = R.id.cancel_button;
			MaterialCardView cancelButton = ViewBindings.findChildViewById(view, id);
			if (cancelButton == null) {
				break missingId;
			}
			id = R.id.cancel_text;
			TextView cancelText = ViewBindings.findChildViewById(view, id);
			if (cancelText == null) {
				break missingId;
			}
			id = R.id.confirm_button;
			MaterialCardView confirmButton = ViewBindings.findChildViewById(view, id);
			if (confirmButton == null) {
				break missingId;
			}
			id = R.id.confirm_text;
			TextView confirmText = ViewBindings.findChildViewById(view, id);
			if (confirmText == null) {
				break missingId;
			}
			id = R.id.dialog_title;
			TextView dialogTitle = ViewBindings.findChildViewById(view, id);
			if (dialogTitle == null) {
				break missingId;
			}
			// The wallet screen binds the same divider id, but findChildViewById searches only
			// inside the given view, so the two bindings do not pick up each other's views.
			id = R.id.divider;
			View divider = ViewBindings.findChildViewById(view, id);
			if (divider == null) {
				break missingId;
			}
			id = R.id.number_content;
			TextView numberContent = ViewBindings.findChildViewById(view, id);
			if (numberContent == null) {
				break missingId;
			}
			id = R.id.number_text;
			TextView numberText = ViewBindings.findChildViewById(view, id);
			if (numberText == null) {
				break missingId;
			}
			id = R.id.total_content;
			TextView totalContent = ViewBindings.findChildViewById(view, id);
			if (totalContent == null) {
				break missingId;
			}
			id = R.id.total_text;
			TextView totalText = ViewBindings.findChildViewById(view, id);
			if (totalText == null) {
				break missingId;
			}
			id = R.id.withdraw_method_content;
			TextView withdrawMethodContent = ViewBindings.findChildViewById(view, id);
			if (withdrawMethodContent == null) {
				break missingId;
			}
			id = R.id.withdraw_method_text;
			TextView withdrawMethodText = ViewBindings.findChildViewById(view, id);
			if (withdrawMethodText == null) {
				break missingId;
			}
			return new SestycEWalletConfirmationBottomsheetBinding((MaterialCardView) view,
					cancelButton, cancelText, confirmButton, confirmText, dialogTitle, divider,
					numberContent, numberText, totalContent, totalText, withdrawMethodContent,
					withdrawMethodText);
		}
		// getResourceName converts the stored numeric id back to its package:id/entry form for the
		// message. The thrown NullPointerException takes the place of any partly built binding.
		String missingId = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
	public static SestycEWalletConfirmationBottomsheetBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}
	public static SestycEWalletConfirmationBottomsheetBinding inflate(LayoutInflater inflater,
			ViewGroup parent, boolean attachToParent) {
		// Inflates without attaching so that bind gets the card root itself. addView below
		// performs the attachment when requested and needs a non-null parent in that case.
		View view = inflater.inflate(R.layout.sestyc_e_wallet_confirmation_bottomsheet, parent, false);
		if (attachToParent) {
			parent.addView(view);
		}
		return bind(view);
	}
	/**
	 * Returns the same card that bind received and cast.
	 */
	public MaterialCardView getRootView() {
		return rootView;
	}
}
