/*
 * Shows a bottom sheet that sends the user to the premium purchase screen. create stores a
 * context, withSource can replace the default source of HOME, and showIn adds the sheet to a
 * FragmentManager. When the framework then calls setupDialog, the layout is inflated, a glare
 * animation loops, and the not-interested row is shown only for the HOME source. Choosing purchase
 * starts the premium activity with the stored context and closes the sheet.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.daltetec.sestyc.Activities.SestycPremium.SestycPremiumActivity;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class PremiumAwarenessDialog extends BottomSheetDialogFragment {

    /**
     * Set only by the one-argument constructor; used when starting the premium activity.
     */
    private Context context;

    private String source = "HOME"; //default

    public PremiumAwarenessDialog() {

    }

    private void onDismissClick(View view) {
        dismiss();
    }

    //region Set Up Methods-----------------------------------------------------
    public static PremiumAwarenessDialog create(Context context) {
        return new PremiumAwarenessDialog(context);
    }

    /**
     * Must run before showIn, since source is read in setupDialog. A null source would throw there
     * and be caught, dismissing the sheet.
     */
    public PremiumAwarenessDialog withSource(String source) {
        this.source = source;
        return this;
    }

    public void showIn(FragmentManager fragmentManager) {
        try {
            // getTag is read before the fragment is added, so no tag is used. Failures such as
            // showing after state save are printed and swallowed.
            show(fragmentManager, this.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        try {
            View contentView = View.inflate(getContext(), R.layout.bs_woilo_premium_awareness, null);
            dialog.setContentView(contentView);

            ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

            TextView purchaseButton = contentView.findViewById(R.id.purchaseButton);
            TextView notInterestedButton = contentView.findViewById(R.id.notInterestedButton);

            RelativeLayout notInterestedButtonContainer = contentView.findViewById(R.id.notInterestedButtonContainer);
            View glareImage = contentView.findViewById(R.id.glareImage);

            // Only the exact string HOME shows the not-interested option; any other source hides
            // it.
            if (source.equals("HOME")) {
                notInterestedButtonContainer.setVisibility(View.VISIBLE);
            } else {
                notInterestedButtonContainer.setVisibility(View.GONE);
            }

            // The glare restarts itself every time it ends
            Animation glareAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.glare_effect);
            glareAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Restarting from onAnimationEnd repeats the glare without relying on the
                    // animation's own repeat settings.
                    glareImage.startAnimation(glareAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            glareImage.startAnimation(glareAnimation);

            purchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SestycPremiumActivity.start(context);
                    dismiss();
                }
            });
            notInterestedButton.setOnClickListener(this::onDismissClick);
        } catch (Exception e) {
            // Any failure while building the sheet is logged, and the sheet is closed instead of
            // being shown half set up.
            e.printStackTrace();
            dismiss();
        }
    }

    public PremiumAwarenessDialog(Context context) {
        this.context = context;
    }
}
