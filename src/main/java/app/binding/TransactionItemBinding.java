/*
 * Binds the views of one transaction row. bind looks up five child ids under a ConstraintLayout
 * root in a fixed order and builds an instance only when all are present; otherwise it throws a
 * NullPointerException naming the first missing id. Only bind is offered, so the caller inflates
 * the row and passes its root in.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.daltetec.sestyc.R;

public final class TransactionItemBinding {
	private final ConstraintLayout rootView;
	/**
	 * Named divider but filled from R.id.div_line, so the row layout must give this view the id
	 * div_line; an element with the id divider would not satisfy the check.
	 */
	public final View divider;
	public final TextView transactionAmount;
	public final LinearLayout transactionContent;
	public final TextView transactionDate;
	public final TextView transactionTitle;
	private TransactionItemBinding(ConstraintLayout rootView, View divider,
			TextView transactionAmount, LinearLayout transactionContent,
			TextView transactionDate, TextView transactionTitle) {
		this.rootView = rootView;
		this.divider = divider;
		this.transactionAmount = transactionAmount;
		this.transactionContent = transactionContent;
		this.transactionDate = transactionDate;
		this.transactionTitle = transactionTitle;
	}
	/**
	 * The cast of the root to ConstraintLayout happens after all lookups, so a row whose root has
	 * another type fails with ClassCastException rather than with the missing-view error.
	 */
	public static TransactionItemBinding bind(View view) {
		int id;
		// Leaving this block means a required view is missing; id holds the one not found.
		missingId: {
			id = R.id.div_line;
			View divider = ViewBindings.findChildViewById(view, id);
			if (divider == null) {
				break missingId;
			}
			id = R.id.transaction_amount;
			TextView transactionAmount = ViewBindings.findChildViewById(view, id);
			if (transactionAmount == null) {
				break missingId;
			}
			id = R.id.transaction_content;
			LinearLayout transactionContent = ViewBindings.findChildViewById(view, id);
			if (transactionContent == null) {
				break missingId;
			}
			id = R.id.transaction_date;
			TextView transactionDate = ViewBindings.findChildViewById(view, id);
			if (transactionDate == null) {
				break missingId;
			}
			id = R.id.transaction_title;
			TextView transactionTitle = ViewBindings.findChildViewById(view, id);
			if (transactionTitle == null) {
				break missingId;
			}
			return new TransactionItemBinding((ConstraintLayout) view, divider, transactionAmount,
					transactionContent, transactionDate, transactionTitle);
		}
		String missingId = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
