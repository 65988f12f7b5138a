/*
 * Bottom sheet that asks the user to confirm deleting a story. Cancel only dismisses, which
 * reports onDismissed. Delete, when a listener is set, switches off the dismiss callback,
 * dismisses, and reports onDeleteConfirmed, so the listener gets one outcome, not both.
 * setupDialog also reports onDialogShown and makes the sheet container's background transparent.
 */
package app.story.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class DeleteStoryDialog extends BottomSheetDialogFragment {
    /**
     * Once cleared it is never set back to true for this instance.
     */
    private boolean dismissCallbackEnabled = true;
    private StoryDialogListener listener;

    public DeleteStoryDialog() {
    }

    public static DeleteStoryDialog create() {
        return new DeleteStoryDialog();
    }

    public DeleteStoryDialog setListener(StoryDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public void display(FragmentManager manager) {
        super.show(manager, getTag());
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null && dismissCallbackEnabled) {
            listener.onDismissed();
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        if (listener != null) {
            listener.onDialogShown();
        }

        View view = View.inflate(getContext(), R.layout.bs_delete_story, null);
        dialog.setContentView(view);

        ((View)view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        ((TextView)view.findViewById(R.id.cancelButton)).setOnClickListener(this::onCancelClicked);
        ((TextView)view.findViewById(R.id.deleteButton)).setOnClickListener(this::onDeleteClicked);
    }

    private void onCancelClicked(View view) {
        this.dismiss();
    }

    private void onDeleteClicked(View view) {
        // Without a listener the delete button does nothing and the sheet stays open.
        if (listener != null) {
            // Suppress the dismiss callback; the delete callback is sent instead
            dismissCallbackEnabled = false;
            // The flag must already be false here, because onDismiss reads it when the dismissal
            // is delivered.
            dismiss();
            listener.onDeleteConfirmed();
        }
    }
}
