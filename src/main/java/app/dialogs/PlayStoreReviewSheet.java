/*
 * Shows a title and message from a ReviewObjects with two buttons: continue calls the callback's
 * onContinue and then closes the sheet, while close only closes it.
 */
package app.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.daltetec.sestyc.Objects.ReviewObjects;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class PlayStoreReviewSheet extends BottomSheetDialogFragment {
    private ReviewObjects review;
    /**
     * Must be non-null when continue is tapped, since onContinueClicked calls it without a check.
     */
    private ReviewCallback listener;

    /**
     * onContinue runs before dismiss, so the callback acts while the sheet is still attached.
     */
    private void onContinueClicked(View view) {
        listener.onContinue();
        dismiss();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        if (review == null) { dismiss(); return; }
        final View contentView = View.inflate(getContext(), R.layout.bs_play_store_review, null);
        dialog.setContentView(contentView);
        ((View) contentView.getParent())
                .setBackgroundColor(getResources().getColor(android.R.color.transparent));

        TextView closeButton = contentView.findViewById(R.id.closeButton2);
        closeButton.setOnClickListener(this::onCloseClicked);

        TextView titleTextView = contentView.findViewById(R.id.title);
        TextView messageTextView = contentView.findViewById(R.id.message);

        // Both texts are set unconditionally; a null value from a getter leaves its view empty.
        titleTextView.setText(review.getPlayStoreTitle());
        messageTextView.setText(review.getPlayStoreMessage());

        TextView continueButton = contentView.findViewById(R.id.continueButton);
        continueButton.setOnClickListener(this::onContinueClicked);

    }

    /**
     * This leaves review null, so setupDialog closes the sheet at once, as when the system rebuilds
     * it. A sheet that is shown needs the two-argument constructor.
     */
    public PlayStoreReviewSheet() {

    }

    public PlayStoreReviewSheet(ReviewObjects review, ReviewCallback listener) {
        this.review = review;
        this.listener = listener;
    }
}
