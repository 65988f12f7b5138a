/*
 * Shows a bottom sheet with a single purchase button that opens the premium screen with the
 * context given to create, then dismisses itself. showIn adds it to a FragmentManager, printing
 * and swallowing any failure. setupDialog inflates the layout and makes the sheet's container
 * transparent.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.daltetec.sestyc.Activities.SestycPremium.SestycPremiumActivity;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class PremiumOfferingDialog extends BottomSheetDialogFragment {

    /**
     * Set only through the one-argument constructor.
     */
    private Context context;

    public PremiumOfferingDialog() {

    }

    //region Set Up Methods-----------------------------------------------------
    public static PremiumOfferingDialog create(Context context) {
        return new PremiumOfferingDialog(context);
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        // No try block wraps this setup, so a failure here propagates to the caller instead of
        // dismissing the sheet.
        View contentView = View.inflate(getContext(), R.layout.bs_woilo_premium_offering, null);
            dialog.setContentView(contentView);

            ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

            TextView purchaseButton = contentView.findViewById(R.id.purchaseButton);
            purchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SestycPremiumActivity.start(context);
                    dismiss();
                }
            });
    }

    public void showIn(FragmentManager fragmentManager) {
        try {
            show(fragmentManager, this.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    public PremiumOfferingDialog(Context context) {
        this.context = context;
    }
}
