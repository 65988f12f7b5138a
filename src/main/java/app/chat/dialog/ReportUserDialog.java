/*
 * Shows a bottom sheet where the user picks one of three report reasons and confirms. In group
 * mode, set through setOptions, the chosen label text goes to the ReportListener. Otherwise the
 * text is posted to the report endpoint with the reported user id and the reporter id from
 * UserPrefs. The report button gets an action only once a radio is checked, and its background
 * shows whether a choice has been made. A successful post shows a toast and returns to
 * MainActivity, a failed one shows an error toast, and the Context passed to newInstance backs the
 * prefs, the request and the drawables.
 */
package app.chat.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.util.JsonRequestBuilder;
import app.util.CustomToast;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ReportUserDialog extends BottomSheetDialogFragment {
    private Context context;
    private RadioGroup reasonGroup;
    private ImageView closeButton;
    private TextView reportButton, titleView;
    private UserPrefs session;
    private RadioButton reason1, reason2, reason3;
    private RelativeLayout buttonContainer;
    /**
     * Defaults to false, so without setOptions the sheet uses the private-chat labels and posts
     * the report itself.
     */
    private boolean isGroup = false;
    /**
     * Only read in group mode. When it is null, a group report just closes the sheet.
     */
    private ReportListener messagesListener = null;
    // The reported user, for a private-chat report.
    private String reportedUserId;

    public ReportUserDialog() {}

    public static ReportUserDialog newInstance(Context context) {
        return new ReportUserDialog(context);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * The reason sent is the visible label of the chosen radio, so it is text in the current
     * language rather than a code.
     */
    private void submitReport(String reason) {
        JsonRequestBuilder.create(context)
                .setUrl("https://chat-app.example/app/report_user_script.php")
                .addParam("user_id", reportedUserId)
                .addParam("report_reason", reason)
                .addParam("reporter_id", session.getUserId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String result) {
                        // Inside this listener, the callback's own context parameter shadows the
                        // context field.
                        CustomToast.make(context)
                                .setMessage(context.getString(R.string.report_user_success))
                                .setBackgroundColor(ContextCompat.getColor(context, R.color.custom_toast_background_success))
                                .setTextColor(ContextCompat.getColor(context, R.color.custom_toast_font_success))
                                .withDuration(Toast.LENGTH_LONG)
                                .show();
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // CLEAR_TOP finishes any activities above an existing MainActivity in the
                        // task, so the screens above it close.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("main_activity_initial", 2);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        CustomToast.make(context)
                                .setMessage(context.getString(R.string.report_user_failed))
                                .setBackgroundColor(ContextCompat.getColor(context, R.color.custom_toast_background_failed))
                                .setTextColor(ContextCompat.getColor(context, R.color.custom_toast_font_failed))
                                .withDuration(Toast.LENGTH_SHORT)
                                .show();
                    }
                })
                .send();
    }


    public ReportUserDialog setOptions(boolean isGroup, ReportListener listener) {
        this.isGroup = isGroup;
        this.messagesListener = listener;

        return this;
    }

    /**
     * The user being reported; sent as user_id with a private-chat report.
     */
    public ReportUserDialog setUserId(String userId) {
        this.reportedUserId = userId;

        return this;
    }

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, getTag());
    }

    @SuppressLint ("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        View views = View.inflate(getContext(), R.layout.bs_chat_report, null);
        dialog.setContentView(views);
        ((View) (views.getParent())).setBackgroundColor(getResources().getColor(android.R.color.transparent));


        // Until a radio is checked, this class gives the report button no click action.
        reportButton = (TextView) views.findViewById(R.id.reportButton);
        reasonGroup = (RadioGroup) views.findViewById(R.id.radioGroup);
        reason1 = (RadioButton) views.findViewById(R.id.report1);
        reason2 = (RadioButton) views.findViewById(R.id.report2);
        reason3 = (RadioButton) views.findViewById(R.id.report3);
        closeButton = (ImageView) views.findViewById(R.id.closeButton);
        buttonContainer = (RelativeLayout) views.findViewById(R.id.buttonContainer);
        titleView = (TextView) views.findViewById(R.id.title);

        // Built from the context given to newInstance. It supplies the reporter id and the dark
        // mode flag.
        session = new UserPrefs(context);

        // Both modes reuse the same three radios and only relabel them, and the label text is also
        // what gets reported.
        if (isGroup) {
            titleView.setText(getString(R.string.report_group_bs_title));
            reason1.setText(getString(R.string.report_inappropriate));
            reason2.setText(getString(R.string.report_offend_other));
            reason3.setText(getString(R.string.report_spam));
        } else {
            titleView.setText(getString(R.string.call_me_report_title));
            reason1.setText(getString(R.string.report_user_negative_content));
            reason2.setText(getString(R.string.report_user_pretending_someone));
            reason3.setText(getString(R.string.report_user_disturb_other));
        }


        reasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // A checked id of -1 means the selection was cleared, for example by clearCheck;
                // any other id enables the button.
                if (radioGroup.getCheckedRadioButtonId() != -1) {
                    buttonContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.background_blue_radius_20dp));
                    // Every change replaces the previous click action with a new one that captures
                    // the id just checked in i.
                    reportButton.setOnClickListener(v -> {
                        int selectedId = i;
                        // Looks the id up in this inflated layout. If no RadioButton is found,
                        // nothing is reported, but the sheet still closes.
                        RadioButton reasonButton = (RadioButton) views.findViewById(selectedId);
                        if (reasonButton != null) {
                            if (isGroup) {
                                if (messagesListener != null)
                                    messagesListener.onReasonSelected(reasonButton.getText().toString());
                            } else {
                                submitReport(reasonButton.getText().toString());
                            }
                        }
                        // Dismisses in every case, including group mode with no listener.
                        dismiss();
                    });
                } else {
                    // A cleared selection returns the button to its idle background, which depends
                    // on dark mode.
                    if (session.isDarkMode()) {
                        buttonContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.background_gray_hard_radius_20dp));
                    } else {
                        buttonContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.background_soft_blue_radius_20dp));
                    }
                    // An empty action keeps the button tappable but inert until a reason is
                    // checked again.
                    reportButton.setOnClickListener(v -> {

                    });
                }
            }
        });

        closeButton.setOnClickListener(this::onCloseClicked);
    }

    public ReportUserDialog(Context context) {
        this.context = context;
    }

    public interface ReportListener {
        void onReasonSelected(String reason);
    }
}
