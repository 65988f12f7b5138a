/*
 * Shows a bottom sheet where the user picks one of five report reasons for the item identified by
 * nftId, optionally types a description, and posts the report to a server endpoint. The
 * constructor stores the context and id and settles the dark-mode flag. The sheet has to be shown
 * through showDialog, because that records the FragmentManager the result sheets are shown on.
 * setupDialog binds the views and wires the five options, but the submit button only gets a
 * listener once selectReason runs. submitReport marks the request as in flight with the progress
 * bar, then shows a success or failure NotificationSheet and dismisses itself.
 */
package app.nft;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.dialogs.NotificationSheet;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class NftReportDialog extends BottomSheetDialogFragment {
    private String nftId;
    /**
     * Stays null when the fragment is built through the blank constructor; setupDialog then
     * dismisses at once instead of inflating anything.
     */
    private Context context;
    /**
     * Set only in showDialog; both result sheets are shown on this manager, so the dialog must be
     * opened through showDialog.
     */
    private FragmentManager fragmentManager;
    private boolean isDarkMode = false;
    /**
     * Values 1 to 5 map to the codes in getReasonText; 0 would map to UNKNOWN, but the submit
     * button has no listener until a reason is picked.
     */
    private int selectedReason = 0; // none selected

    private TextView reportOption1;
    private TextView reportOption2;
    private TextView reportOption3;
    private TextView reportOption4;
    private TextView reportOption5;

    private TextView reportButton;
    private RelativeLayout reportButtonContainer;
    private EditText reportInput;

    private ProgressBar progressBar;

    public NftReportDialog() {
        //  Blank constructor is needed
    }

    /**
     * Same as calling the two-argument constructor; the context and id live only in fields, not in
     * an arguments bundle.
     */
    public static NftReportDialog newInstance(Context context,String nftId) {
        return new NftReportDialog(context,nftId);
    }

    public NftReportDialog(Context context, String nftId) {
        this.context = context;
        this.nftId = nftId;

        // A stored dark-mode preference wins; otherwise the app-wide default night mode decides.
        UserPrefs userPrefs = new UserPrefs(context);
        if (userPrefs.isDarkMode()) {
            isDarkMode = true;
        } else {
            // Only MODE_NIGHT_YES sets the flag; any other mode, such as follow-system, falls
            // through the switch and keeps the light default.
            int currentNightMode = AppCompatDelegate.getDefaultNightMode();
            switch (currentNightMode) {
                case AppCompatDelegate.MODE_NIGHT_NO:
                    // Night mode is not active, we're using the light theme
                    break;
                case AppCompatDelegate.MODE_NIGHT_YES:
                    // Night mode is active, we're using dark theme
                    isDarkMode = true;
                    break;
            }
        }
    }

    /**
     * Returns a color resource id, not a resolved color, which callers pass to
     * ContextCompat.getColor; the light theme gets font_primary_dark and the dark theme
     * font_primary_light.
     */
    private int getPrimaryTextColor() {
        return !isDarkMode ? R.color.font_primary_dark : R.color.font_primary_light;
    }

    /**
     * Turns the 1-based option index into the report_title code sent to the server, so option 4
     * gives SCAM; anything outside 1..5, including the initial 0, gives UNKNOWN.
     */
    private String getReasonText() {
        switch (selectedReason) {
            case 1:
                return "FAKE_NFT";
            case 2:
                return "SPAM";
            case 3:
                return "SENSITIVE_CONTENT";
            case 4:
                return "SCAM";
            case 5:
                return "OTHER";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * The chosen option gets the filled blue shape and every other option the blue outline, both
     * as drawable resource ids.
     */
    private int getOptionBackground(boolean selected) {
        return selected ? R.drawable.background_blue_radius_20dp : R.drawable.background_border_blue_radius_20dp;
    }

    private int getWhiteColor() {
        return R.color.color_white;
    }

    /**
     * White text is used on the filled background of the selected option; unselected options use
     * the theme's primary text color.
     */
    private int getOptionTextColor(boolean selected) {
        return selected ? getWhiteColor() : getPrimaryTextColor();
    }

    private void onReportButtonClick(View v) {
        submitReport();
    }

    private void onOption1Click(View v) {
        selectReason(1);
    }

    private void onOption2Click(View v) {
        selectReason(2);
    }

    private void onOption3Click(View v) {
        selectReason(3);
    }

    private void onOption4Click(View v) {
        selectReason(4);
    }

    private void onOption5Click(View v) {
        selectReason(5);
    }

    /**
     * Shows the failure sheet on the manager recorded by showDialog, then closes this report
     * sheet.
     */
    private void showReportFailed() {
        NotificationSheet.create()
                .setImageResId(R.drawable.ui_nft_failed)
                .setTitle(context.getString(R.string.nft_report_failed))
                .setMessage(context.getString(R.string.nft_report_failed_message))
                .showSafely(fragmentManager);
        dismiss();
    }

    /**
     * Records the choice and restyles all five options so exactly one is highlighted; tapping the
     * option that is already selected returns before any view is touched.
     */
    private void selectReason(int reasonId) {
        if (reasonId == selectedReason) {
            // Already selected
            return;
        } else {
            // The first selection enables submitting: the container turns solid blue and the
            // button gets its click listener, which later selections set again to the same
            // handler.
            reportButtonContainer.setBackgroundResource(R.drawable.background_blue_radius_20dp);
            reportButton.setOnClickListener(this::onReportButtonClick);

            selectedReason = reasonId;
        }

        // Every background is recomputed from the new index, so after selectReason(2) only
        // reportOption2 has the filled drawable.
        reportOption1.setBackgroundResource(getOptionBackground(selectedReason == 1));
        reportOption2.setBackgroundResource(getOptionBackground(selectedReason == 2));
        reportOption3.setBackgroundResource(getOptionBackground(selectedReason == 3));
        reportOption4.setBackgroundResource(getOptionBackground(selectedReason == 4));
        reportOption5.setBackgroundResource(getOptionBackground(selectedReason == 5));

        // getOptionTextColor yields a resource id, which is resolved here against the stored
        // context.
        reportOption1.setTextColor(ContextCompat.getColor(context, getOptionTextColor(selectedReason == 1)));
        reportOption2.setTextColor(ContextCompat.getColor(context, getOptionTextColor(selectedReason == 2)));
        reportOption3.setTextColor(ContextCompat.getColor(context, getOptionTextColor(selectedReason == 3)));
        reportOption4.setTextColor(ContextCompat.getColor(context, getOptionTextColor(selectedReason == 4)));
        reportOption5.setTextColor(ContextCompat.getColor(context, getOptionTextColor(selectedReason == 5)));
    }

    /**
     * Shows the success sheet on the recorded manager, then closes this report sheet.
     */
    private void showReportSuccess() {
        NotificationSheet.create()
                .setImageResId(R.drawable.ui_nft_success)
                .setTitle(context.getString(R.string.nft_report_success))
                .setMessage(context.getString(R.string.nft_report_success_message))
                .showSafely(fragmentManager);
        dismiss();
    }

    /**
     * The progress bar's visibility acts as the in-flight flag: a second tap while it is visible
     * returns without sending, and both callbacks hide it again.
     */
    private void submitReport() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

        String url = "https://social.example/app/apis/android/nft/report_nft.php";
        // Posts the id, the reason code and the free-text description, which may be empty.
        JsonRequestBuilder.with(context)
                .setUrl(url)
                .addParam("nft_id", nftId)
                .addParam("report_title", getReasonText())
                .addParam("report_description", reportInput.getText().toString())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            // Only result == 1 counts as success; any other value leads to the
                            // failure sheet, and so does a body that is not JSON or has no integer
                            // result (getInt throws into the catch).
                            int result = responseObject.getInt("result");
                            if (result == 1) {
                                showReportSuccess();
                            } else {
                                showReportFailed();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showReportFailed();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // Network and HTTP errors reported by Volley end on the failure sheet as
                        // well.
                        progressBar.setVisibility(View.GONE);
                        showReportFailed();
                    }
                }).send();
    }

    public void showDialog(FragmentManager fragmentManager) {
        // Stored before show so it is already set when a later response shows a result sheet.
        this.fragmentManager = fragmentManager;
        show(fragmentManager, getTag());
    }

    /**
     * Fills the dialog that the bottom-sheet fragment creates; the submit button gets no listener
     * here, because selectReason attaches it.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        if (context == null) { dismiss(); return; }
        // Inflated without a parent; setContentView then places it in the sheet's container, which
        // is the parent the next step makes transparent.
        View contentView = View.inflate(getContext(), R.layout.bs_nft_report, null);
        dialog.setContentView(contentView);

        // Make sure the BottomSheetDialogFragment has a transparent background
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        reportOption1 = contentView.findViewById(R.id.reportOption1);
        reportOption2 = contentView.findViewById(R.id.reportOption2);
        reportOption3 = contentView.findViewById(R.id.reportOption3);
        reportOption4 = contentView.findViewById(R.id.reportOption4);
        reportOption5 = contentView.findViewById(R.id.reportOption5);

        reportButtonContainer = contentView.findViewById(R.id.reportButtonContainer);
        reportButton = contentView.findViewById(R.id.reportButton);
        reportInput = contentView.findViewById(R.id.reportInput);

        progressBar = contentView.findViewById(R.id.progressBar);

        reportOption1.setOnClickListener(this::onOption1Click);
        reportOption2.setOnClickListener(this::onOption2Click);
        reportOption3.setOnClickListener(this::onOption3Click);
        reportOption4.setOnClickListener(this::onOption4Click);
        reportOption5.setOnClickListener(this::onOption5Click);

    }
}
