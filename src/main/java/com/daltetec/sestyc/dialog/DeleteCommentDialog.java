package com.daltetec.sestyc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.daltetec.sestyc.R;

/**
 * Yes/no prompt with a title and a message, used for deleting a comment and for the other
 * "are you sure" questions (leave, discard, share, block). The host context must implement
 * DeleteCommentListener: confirming calls onExitConfirmed, any other close calls
 * onDialogDismissed.
 */
public class DeleteCommentDialog extends Dialog {

    final String title;
    final String message;
    final DeleteCommentListener listener;
    boolean confirmed = false;
    boolean reported = false;

    public DeleteCommentDialog(Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
        // The context must implement DeleteCommentListener, or construction throws
        // ClassCastException.
        this.listener = (DeleteCommentListener) context;
    }

    private void onConfirmClick(View view) {
        // Set before dismiss so the dismiss override does not report a cancel as well.
        confirmed = true;
        dismiss();
        listener.onExitConfirmed();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    // Cancel, back and a tap outside all come through here and count as a dismissal.
    @Override
    public void dismiss() {
        super.dismiss();
        // Reported once, however many times dismiss runs.
        if (!confirmed && !reported) {
            reported = true;
            listener.onDialogDismissed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.delete_comment_dialog);

        TextView titleText = findViewById(R.id.dialog_title);
        TextView messageText = findViewById(R.id.dialog_message);
        TextView confirmButton = findViewById(R.id.confirm);
        TextView cancelButton = findViewById(R.id.cancel);

        titleText.setText(title);
        messageText.setText(message);

        confirmButton.setOnClickListener(this::onConfirmClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    public interface DeleteCommentListener {
        void onExitConfirmed();

        /**
         * Called when the prompt closes without confirming. Most hosts have nothing to undo.
         */
        default void onDialogDismissed() {
        }
    }
}
