/*
 * Asks the user to confirm or cancel an action in a bottom sheet and reports the choice through a
 * ConfirmationListener. Callers chain newInstance with the optional setListener, setDestructive
 * and setPositiveText, then call showDialog. The setters must run before the sheet is set up,
 * because setupDialog reads those fields once when it binds the layout. Either button notifies the
 * listener, if one is set, and then dismisses the sheet.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ConfirmationDialog extends BottomSheetDialogFragment {
    /**
     * When true, the positive button is drawn in the red color instead of the primary blue; it can
     * only be switched on, never back off.
     */
    private boolean destructive = false;
    private Context context;
    private String message;
    private ConfirmationListener listener;
    private String positiveText;

    public ConfirmationDialog() {

    }

    /**
     * The listener is notified before dismiss is requested; with no listener the click only closes
     * the sheet.
     */
    private void onPositiveClicked(View view) {
        if (listener != null) listener.onConfirm();
        dismiss();
    }

    private void onCancelClicked(View view) {
        if (listener != null) listener.onCanceled();
        dismiss();
    }

    public static ConfirmationDialog newInstance(Context context, String message) {
        return new ConfirmationDialog(context, message);
    }

    public ConfirmationDialog setListener(ConfirmationListener listener) {
        this.listener = listener;
        return this;
    }

    public ConfirmationDialog setDestructive() {
        destructive = true;
        return this;
    }

    public ConfirmationDialog setPositiveText(String action) {
        positiveText = action;
        return this;
    }

    /**
     * Any exception from show is printed and ignored, so a failed show leaves no sheet on screen
     * and no callback is ever made.
     */
    public void showDialog(FragmentManager fm) {
        try {
            show(fm, this.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        // Forces the sheet fully expanded each time it appears, by looking up the standard
        // design_bottom_sheet container and setting its behavior's state.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                BottomSheetDialog dialog = (BottomSheetDialog) d;
                FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        View contentView = View.inflate(getContext(), R.layout.bs_confirmation, null);
        dialog.setContentView(contentView);

        // Any failure while binding the views is printed and the sheet is dismissed rather than
        // shown half-built.
        try {
            ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

            TextView confirmationMessage = contentView.findViewById(com.applovin.sdk.R.id.message);
            confirmationMessage.setText(message);

            TextView positiveButton = contentView.findViewById(R.id.positiveButton);
            // A null positiveText keeps the button label that the layout defines.
            if (positiveText != null) positiveButton.setText(positiveText);


            // The color is resolved through the context passed to the constructor, not the
            // fragment's own context.
            positiveButton.setTextColor(context.getResources().getColor(destructive ? R.color.absoluteRed :
                    R.color.primary_blue));
            positiveButton.setOnClickListener(this::onPositiveClicked);

            TextView cancelButton = contentView.findViewById(R.id.cancelButton);
            cancelButton.setOnClickListener(this::onCancelClicked);

        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }

    /**
     * The message is stored here and only applied to the view in setupDialog.
     */
    public ConfirmationDialog(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public interface ConfirmationListener {
        void onConfirm();

        void onCanceled();
    }
}
