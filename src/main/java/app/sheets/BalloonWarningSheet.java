/*
 * Bottom sheet with two actions and no state of its own. Cancel just closes it; the other button
 * opens TopupBalloonActivity and then closes it. A caller needs only newInstance and showSheet.
 */
package app.sheets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.daltetec.sestyc.Activities.CallMe.TopupBalloonActivity;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BalloonWarningSheet extends BottomSheetDialogFragment {

    private void onCancelClicked(View v) {
        dismiss();
    }

    private void onTopUpClicked(View v) {
        // The activity is started before dismiss, so the fragment is still attached to its host
        // when startActivity runs.
        startActivity(new Intent(getContext(), TopupBalloonActivity.class));
        dismiss();
    }

    public static BalloonWarningSheet newInstance() {
        return new BalloonWarningSheet();
    }

    public void showSheet(FragmentManager fm) {
        show(fm, getTag());
    }

    @SuppressLint ("SetTextI18n")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.bs_call_me_not_enough_balloon_v2, null);
        // The content is attached first; its hosting parent then gets a transparent background so
        // only the layout's own shape shows.
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));


        if (getContext() == null) {
            dismiss();
        }

        RelativeLayout negativeButton = contentView.findViewById(R.id.cancelButton);
        negativeButton.setOnClickListener(this::onCancelClicked);
        RelativeLayout positiveButton = contentView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(this::onTopUpClicked);
    }


}
