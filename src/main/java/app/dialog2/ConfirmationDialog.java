/*
 * Shows a two-button confirmation dialog and reports the result to a ConfirmationListener. Confirm
 * calls onConfirmed and cancel calls onCancelled. Any other dismissal also calls onCancelled,
 * through the dismiss override. The three-argument constructor needs the Context to implement the
 * listener; the four-argument one takes the listener directly.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.daltetec.sestyc.R;

public class ConfirmationDialog extends Dialog {

    final String title;
    final String message;

    final ConfirmationListener listener;
    final Context context;
    /**
     * When true, dismiss reports a cancellation. The button handlers clear it first, so their own
     * dismiss call does not report the result a second time.
     */
    boolean notifyOnDismiss = true;

    public ConfirmationDialog(Context context, String title, String message) {
        super(context);
        this.context = context;
        this.title = title;
        this.message = message;
        // Throws ClassCastException if the context does not implement ConfirmationListener.
        this.listener = (ConfirmationListener) context;
    }

    private void onConfirmButtonClick(View view) {
        // The flag is cleared before dismiss, so a confirm gives only onConfirmed and never a
        // cancellation too.
        notifyOnDismiss = false;
        listener.onConfirmed();
        dismiss();
    }

    private void onCancelButtonClick(View view) {
        notifyOnDismiss = false;
        listener.onCancelled();
        dismiss();
    }


    // Any dismissal other than confirming is reported as a cancellation
    @Override
    public void dismiss() {
        // Android's Dialog.cancel, used for back presses and outside touches, ends in dismiss.
        // Those paths reach onCancelled here.
        if (notifyOnDismiss) {
            listener.onCancelled();
        }

        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirmation_dialog);

        TextView confirmButton = findViewById(R.id.confirm);
        TextView cancelButton = findViewById(R.id.cancel);
        TextView titleText = findViewById(com.applovin.sdk.R.id.title);
        TextView titleText2 = findViewById(R.id.title2);

        titleText.setText(title);
        titleText2.setText(message);

        confirmButton.setOnClickListener(this::onConfirmButtonClick);
        cancelButton.setOnClickListener(this::onCancelButtonClick);

    }

    /**
     * Use this form when the context is not the listener, such as a fragment or helper that
     * handles the result.
     */
    public ConfirmationDialog(Context context, String title, String message, ConfirmationListener listener) {
        super(context);
        this.context = context;
        this.title = title;
        this.message = message;
        this.listener = listener;
    }

    public interface ConfirmationListener {
        void onConfirmed();

        void onCancelled();
    }
}
