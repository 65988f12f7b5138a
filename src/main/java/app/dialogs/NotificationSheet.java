/*
 * Shows an informational sheet with an optional image, title and message plus a close button,
 * configured by chained setters after create. setupDialog overwrites a layout view only when its
 * value was set, so unset parts keep the layout's defaults. onDismiss forwards to the optional
 * DismissListener after the fragment's own handling, so the listener hears the close button as
 * well as other ways the dialog is dismissed.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class NotificationSheet extends BottomSheetDialogFragment {
    /**
     * Zero means no image; valid resource ids are never 0, so it cannot clash with a real
     * drawable.
     */
    private int imageResId = 0;

    public static NotificationSheet create() {
        return new NotificationSheet();
    }

    public interface DismissListener {
        void onDismissed();
    }

    private String message;
    private String title;
    /**
     * Optional; null means dismissals are not reported.
     */
    private DismissListener dismissListener;

    private void onCloseClicked(View view) {
        dismiss();
    }

    public NotificationSheet setImageResId(int imageResId) {
        this.imageResId = imageResId;
        return this;
    }

    public NotificationSheet setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    public NotificationSheet setMessage(String message) {
        this.message = message;
        return this;
    }

    public NotificationSheet setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * show runs only when isStateSaved() returns false. An IllegalStateException is printed and swallowed,
     * so the sheet may silently not appear.
     */
    public void showSafely(FragmentManager fragmentManager) {
        try {
            if (!fragmentManager.isStateSaved()) {
                show(fragmentManager, getTag());
            }
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onDismiss(@androidx.annotation.NonNull DialogInterface dialog) {
        // super runs first so the fragment finishes its own dismissal before the listener reacts.
        super.onDismiss(dialog);

        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }


    @Override
    public void setupDialog(Dialog dialog, int style) {
        final View contentView = View.inflate(getContext(), R.layout.bs_notification, null);
        dialog.setContentView(contentView);
        ((View) contentView.getParent())
                .setBackgroundColor(getResources().getColor(android.R.color.transparent));

        TextView closeButton = contentView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this::onCloseClicked);

        // Each view is looked up only when there is something to put in it.
        if (imageResId != 0) {
            ImageView imageView = contentView.findViewById(R.id.imageView);
            imageView.setImageResource(imageResId);
        }

        if (title != null) {
            TextView titleTextView = contentView.findViewById(R.id.title);
            titleTextView.setText(title);
        }

        if (message != null) {
            TextView messageTextView = contentView.findViewById(R.id.message);
            messageTextView.setText(message);
        }
    }
}
