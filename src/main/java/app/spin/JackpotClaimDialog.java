package app.spin;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Shows the message the server returned for a jackpot claim. The single button closes it.
 */
public class JackpotClaimDialog extends BottomSheetDialogFragment {

    private String message;

    public JackpotClaimDialog() {
    }

    public JackpotClaimDialog(String message) {
        this.message = message;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.jackpot_claim_dialog, null);
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        TextView messageText = contentView.findViewById(R.id.claimMessage);
        TextView okButton = contentView.findViewById(R.id.okButton);

        messageText.setText(message);
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(v -> dismiss());
    }
}
