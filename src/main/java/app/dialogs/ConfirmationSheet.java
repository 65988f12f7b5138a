/*
 * Builds a two-button confirmation sheet: the positive button calls onConfirmed and the cancel
 * button calls onCanceled, and each then dismisses. create returns a fresh sheet, and the setters
 * return it for chaining. In setupDialog any optional value left unset keeps the layout's default
 * text, color, background or hidden title, while message and title are parsed as HTML.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Confirmation sheet with a message, an optional title and two buttons. Setter values are read
 * only in setupDialog, so call the setters before show.
 */
public class ConfirmationSheet extends BottomSheetDialogFragment {
    private Context context;
    private String message;
    private String positiveText;
    private String cancelText;
    /**
     * Zero means unset, so the cancel text color can't be set to the ARGB value 0x00000000, fully
     * transparent.
     */
    int cancelTextColor = 0;
    Drawable cancelBackground;
    private String title;
    /**
     * setupDialog unboxes this in an if, so setTitle must be passed a non-null Boolean.
     */
    private Boolean showTitle = false;

    public ConfirmationSheet() {}

    public ConfirmationSheet(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public interface ConfirmationListener {
        void onConfirmed();
        void onCanceled();
    }

    /**
     * Optional; with no listener both buttons just dismiss.
     */
    private ConfirmationListener listener;

    private void onPositiveClicked(View view) {
        if (listener != null) {
            listener.onConfirmed();
        }

        dismiss();
    }

    private void onCancelClicked(View view) {
        if (listener != null) {
            listener.onCanceled();
        }
        dismiss();
    }

    public static ConfirmationSheet create(Context context, String message) {
        return new ConfirmationSheet(context, message);
    }

    public ConfirmationSheet setListener(ConfirmationListener listener) {
        this.listener = listener;
        return this;
    }

    public ConfirmationSheet setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public ConfirmationSheet setCancelBackground(Drawable background) {
        this.cancelBackground = background;
        return this;
    }

    public ConfirmationSheet setCancelTextColor(int textColor) {
        this.cancelTextColor = textColor;
        return this;
    }

    public ConfirmationSheet setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    /**
     * The title text is applied only when showTitle is true; otherwise the title view keeps the
     * layout's visibility.
     */
    public ConfirmationSheet setTitle(Boolean showTitle, String title) {
        this.title = title;
        this.showTitle = showTitle;
        return this;
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, getTag());
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // A null message, as left by the no-arg constructor, closes the sheet before anything is
        // inflated.
        if (message == null) { dismiss(); return; }
        final View contentView = View.inflate(getContext(), R.layout.bs_new_confirmation, null);
        dialog.setContentView(contentView);
        ((View) contentView.getParent())
                .setBackgroundColor(getResources().getColor(android.R.color.transparent));

        TextView messageTextView = contentView.findViewById(R.id.message);
        TextView titleTextView = contentView.findViewById(R.id.title);

        // fromHtml parses the message as markup, so a literal < or & in plain text must be escaped
        // to show as typed.
        messageTextView.setText(Html.fromHtml(message));

        TextView positiveButton = contentView.findViewById(R.id.positiveButton);
        if (positiveText != null) {
            positiveButton.setText(positiveText);
        }

        if (showTitle) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(Html.fromHtml(title));
        }

        positiveButton.setOnClickListener(this::onPositiveClicked);


        TextView CancelButton = contentView.findViewById(R.id.cancelButton);
        // Each cancel customization is applied only when set, so one setter never resets another.
        if (cancelTextColor != 0) {
            CancelButton.setTextColor(cancelTextColor);
        }

        if(cancelBackground!=null) {
            CancelButton.setBackground(cancelBackground);
        }

        if(cancelText!=null) {
            CancelButton.setText(cancelText);
        }

        CancelButton.setOnClickListener(this::onCancelClicked);
    }
}
