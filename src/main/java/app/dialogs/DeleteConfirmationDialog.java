/*
 * Shows a bottom sheet with a title and a message asking the user to confirm a deletion, and
 * reports confirm or cancel through a DeleteConfirmationListener. Callers chain newInstance,
 * setListener and setPositiveText before showDialog, since setupDialog reads these fields once
 * when it binds the layout.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class DeleteConfirmationDialog extends BottomSheetDialogFragment {
    private Context context;
    private String title;
    private String message;
    private DeleteConfirmationListener listener;
    private String positiveText;

    public DeleteConfirmationDialog() {}

    public DeleteConfirmationDialog(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
    }

    /**
     * Notifies the listener, when one is set, before requesting dismiss; the cancel handler below
     * follows the same order.
     */
    private void onPositiveClicked(View view) {
        if (listener != null) listener.onConfirm();
        dismiss();
    }

    private void onCancelClicked(View view) {
        if (listener != null) listener.onCanceled();
        dismiss();
    }

    public static DeleteConfirmationDialog newInstance(Context context, String title, String message) {
        return new DeleteConfirmationDialog(context, title, message);
    }

    public DeleteConfirmationDialog setListener(DeleteConfirmationListener listener) {
        this.listener = listener;
        return this;
    }

    public DeleteConfirmationDialog setPositiveText(String action) {
        positiveText = action;
        return this;
    }

    public void showDialog(FragmentManager fm) {
        this.show(fm, this.getTag());
    }


    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(@NonNull Dialog dialog, int style) {
        // Without a title, as when the no-argument constructor was used, the sheet closes at once
        // and no layout or listeners are bound.
        if (title == null) { dismiss(); return; }
        View contentView = View.inflate(getContext(), R.layout.bs_delete_confirmation, null);
        // Setting the content first gives the view a parent, whose background is then cleared to
        // transparent.
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        TextView deleteTitle = contentView.findViewById(com.applovin.sdk.R.id.title);
        deleteTitle.setText(title);

        TextView deleteMessage = contentView.findViewById(com.applovin.sdk.R.id.message);
        deleteMessage.setText(message);

        TextView positiveButton = contentView.findViewById(R.id.positiveButton);
        // A null positiveText keeps the button label from the layout.
        if (positiveText != null) positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(this::onPositiveClicked);

        TextView cancelButton = contentView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    public interface DeleteConfirmationListener {
        void onConfirm();

        void onCanceled();
    }
}
