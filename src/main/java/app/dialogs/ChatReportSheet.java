/*
 * Shows a bottom sheet offering three report reasons for a public chat message and hands the
 * chosen one to a ReportListener. setupDialog inflates the layout, fills the title and reason
 * labels from string resources and attaches a listener to the radio group. Each change of the
 * checked button rewires the report button. With a reason checked it reports and closes the sheet;
 * with the check cleared it does nothing, and the container takes a muted background chosen by the
 * dark-mode setting from UserPrefs. The context, message and listener come from create or the
 * three-argument constructor, and only setupDialog and its click handlers read them.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.PublicChat.Models.PublicMessage;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ChatReportSheet extends BottomSheetDialogFragment {
    /**
     * Leaves context, message and listener null; setupDialog hands context to UserPrefs and
     * ContextCompat, so a sheet meant to be shown is built with create or the three-argument
     * constructor.
     */
    public ChatReportSheet() {

    }

    public static ChatReportSheet create(Context context, PublicMessage message, ReportListener listener) {
        return new ChatReportSheet(context, message, listener);
    }

    public interface ReportListener {
        /**
         * The report string is the checked button's visible label, so it is the localized text
         * from the string resources, not an id.
         */
        void onReport(PublicMessage message, String report);
    }

    private PublicMessage message;
    private ReportListener listener;

    private RadioGroup radioGroup;
    private TextView reportButton;

    private RelativeLayout buttonContainer;
    private TextView title;
    private RadioButton report1Button;
    private RadioButton report2Button;
    private RadioButton report3Button;
    private ImageView closeButton;

    private UserPrefs stateHelper;
    private Context context;

    private void onCloseClicked(View view) {
        dismiss();
    }

    public ChatReportSheet(Context context, PublicMessage message, ReportListener listener) {
        this.context = context;
        this.message = message;
        this.listener = listener;
    }

    /**
     * getTag() is null until the fragment has been added, so a first show adds the sheet with no
     * tag.
     */
    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, getTag());
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        final View contentView = View.inflate(getContext(), R.layout.bs_chat_report, null);
        dialog.setContentView(contentView);
        ((View) contentView.getParent())
                .setBackgroundColor(getResources().getColor(android.R.color.transparent));

        reportButton = contentView.findViewById(R.id.reportButton);
        radioGroup = contentView.findViewById(R.id.radioGroup);

        report1Button = contentView.findViewById(R.id.report1);
        report2Button = contentView.findViewById(R.id.report2);
        report3Button = contentView.findViewById(R.id.report3);

        closeButton = contentView.findViewById(R.id.closeButton);

        buttonContainer = contentView.findViewById(R.id.buttonContainer);

        title = contentView.findViewById(R.id.title);

        stateHelper = new UserPrefs(context);


        title.setText(getString(R.string.report_group_bs_title));

        report1Button.setText(getString(R.string.report_inappropriate));
        report2Button.setText(getString(R.string.report_offend_other));
        report3Button.setText(getString(R.string.report_spam));

        // Rewiring on every change makes the click handler use the checkedId captured for the
        // latest choice.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() != -1) {
                    buttonContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.background_blue_radius_20dp));
                    reportButton.setOnClickListener((view) -> {
                        RadioButton radioButton = contentView.findViewById(checkedId);
                        // If no view is found for the id, the listener is skipped but the sheet
                        // still closes.
                        if (radioButton != null) {
                            if (listener != null) {
                                listener.onReport(message, radioButton.getText().toString());
                            }
                        }
                        dismiss();
                    });
                } else {
                    if (stateHelper.isDarkMode()) {
                        buttonContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.background_gray_hard_radius_20dp));
                    } else {
                        buttonContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.background_soft_blue_radius_20dp));
                    }
                    reportButton.setOnClickListener((view) -> {
                        // ignore
                    });
                }
            }
        });

        closeButton.setOnClickListener(this::onCloseClicked);
    }
}
