/*
 * Shows a caller-supplied update prompt. Update closes the dialog and opens the app's store
 * listing through DeeplinkRouter, while Cancel only closes.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.util.DeeplinkRouter;

import com.daltetec.sestyc.R;

public class UpdateDialog extends Dialog {
    private final Context context;
    private final String title, message;

    public UpdateDialog(Context context, String title, String message) {
        super(context);

        this.context = context;
        this.title = title;
        this.message = message;
    }

    private void onUpdateClicked(View v) {
        // Dismisses first, so the dialog is gone before the store page opens.
        dismiss();
        // The link is built from the running package name, so for package p it ends in id=p and
        // always points at this installed app's own listing.
        DeeplinkRouter.openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_update_dialog);
        TextView titleView = findViewById(R.id.updateTitle);
        TextView messageView = findViewById(R.id.updateMessage);
        TextView updateButton = findViewById(R.id.updateButton);
        TextView cancelButton = findViewById(R.id.cancelButton);

        titleView.setText(title);
        messageView.setText(message);

        updateButton.setOnClickListener(this::onUpdateClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }
}
