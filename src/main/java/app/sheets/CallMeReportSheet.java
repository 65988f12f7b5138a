/*
 * A bottom sheet that asks the user to pick a reason from a radio group and passes that reason to
 * a caller-supplied listener. Callers build it with newInstance, can chain setListener, then call
 * showIn. setupDialog inflates the layout and wires the close button, the radio group and the
 * submit text. The chosen reason lives in selectedReason: onReasonChecked writes it and
 * onSubmitClick reads it.
 */
package app.sheets;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class CallMeReportSheet extends BottomSheetDialogFragment {

    /**
     * Called with the checked radio button's label when the user submits, and only when that label
     * is non-empty.
     */
    public interface ReportListener {
        void onReport(String reason);
    }

    /**
     * Starts empty, which onSubmitClick treats as no choice made, so tapping submit before any
     * radio button is checked does nothing.
     */
    private String selectedReason = "";
    private ReportListener listener;

    public static CallMeReportSheet newInstance() {
        return new CallMeReportSheet();
    }

    /**
     * Returns this so the call can sit between newInstance and showIn in one chain.
     */
    public CallMeReportSheet setListener(ReportListener listener) {
        this.listener = listener;
        return this;
    }

    public void showIn(FragmentManager manager) {
        show(manager, getTag());
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View view = View.inflate(getContext(), R.layout.bs_call_me_report, null);
        dialog.setContentView(view);
        ((View)view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ImageView closeBtn = (ImageView) view.findViewById(R.id.closeButton);
        RelativeLayout reportButtonContainer = (RelativeLayout) view.findViewById(R.id.reportButtonContainer);
        TextView reportButton = (TextView) view.findViewById(R.id.reportButton);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);

        closeBtn.setOnClickListener((v) -> onCloseClick(v));
        radioGroup.setOnCheckedChangeListener((g, id) -> onReasonChecked(view, reportButtonContainer, g, id));
        reportButton.setOnClickListener((v) -> onSubmitClick(v));
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * The reason is the checked button's visible text. A blank label leaves the container at half
     * opacity, while onSubmitClick still checks the length itself.
     */
    private void onReasonChecked(View view, RelativeLayout reportButton, RadioGroup g, int id) {
        RadioButton checkedButton = (RadioButton) view.findViewById(id);
        if (checkedButton != null) {
            selectedReason = checkedButton.getText().toString();
            if (selectedReason.length() > 0) {
                reportButton.setAlpha(1.0f);
            } else {
                reportButton.setAlpha(0.5f);
            }

        }

    }

    private void onSubmitClick(View view) {
        // The listener is optional: with none set, the sheet still dismisses and the reason is
        // dropped.
        if (selectedReason.length() > 0) {
            if (listener != null) {
                listener.onReport(selectedReason);
            }
            dismiss();
        }
    }


}
