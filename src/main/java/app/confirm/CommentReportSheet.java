/*
 * Shows a bottom sheet of report reasons for one comment or reply and posts the chosen reason to
 * the server. The caller sets the comment id and whether it is a reply, then calls showSheet.
 * setupDialog inflates the layout, binds the views and attaches one click handler per reason. A
 * reason click sends the request and dismisses right away, so the response is handled after the
 * sheet is gone and uses the stored context for its toasts. The id and the reply flag survive
 * re-creation through the saved instance state.
 */
package app.confirm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.util.CustomToast;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.card.MaterialCardView;

import org.json.JSONObject;

public class CommentReportSheet extends BottomSheetDialogFragment {

    /**
     * Reason codes are sent as the report_reason parameter, and each option handler passes exactly
     * one of them.
     */
    public static String REASON_SPAM = "101";
    public static String REASON_SEXUAL = "102";
    public static String REASON_HATE = "103";
    public static String REASON_DISLIKE = "104";

    /**
     * Stored at construction, or at attach when re-created, so the response callbacks can still
     * build toasts after the sheet is dismissed and detached.
     */
    private Context context;
    /**
     * Created in bindViews from the stored context.
     */
    private UserPrefs session;

    MaterialCardView optionSlider;
    private TextView spamOption;
    private TextView sexualOption;
    private TextView hateOption;
    private TextView dislikeOption;
    private ImageView closeButton;

    /**
     * Chooses between the comment endpoint and the reply endpoint; saved and restored with the
     * instance state.
     */
    private boolean isReply;
    /**
     * Sent as comment_id; saved and restored with the instance state.
     */
    private String commentId;

    public CommentReportSheet() {
    }

    public CommentReportSheet(Context context) {
        this.context = context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps a context passed to the constructor. It falls back to the attach context only when
        // none was given, as after re-creation through the empty constructor.
        if (this.context == null) {
            this.context = context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null on first creation, which leaves the values from the setters
        // in place.
        if (savedInstanceState != null) {
            isReply = savedInstanceState.getBoolean("isReply");
            commentId = savedInstanceState.getString("commentId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read back in onCreate. Context is not saved, because onAttach
        // supplies it again.
        outState.putBoolean("isReply", isReply);
        outState.putString("commentId", commentId);
    }

    private void bindViews(View view) {

        session = new UserPrefs(context);

        optionSlider = view.findViewById(R.id.postOptionSlider);
        spamOption = view.findViewById(R.id.option1);
        sexualOption = view.findViewById(R.id.option2);
        hateOption = view.findViewById(R.id.option3);
        dislikeOption = view.findViewById(R.id.option4);
        closeButton = view.findViewById(R.id.closeButton);

    }

    /**
     * Each reason handler sends the report and closes the sheet without waiting for the response.
     */
    private void onSpamClick(View view) {
        reportComment(REASON_SPAM);
        dismiss();
    }

    private void onSexualClick(View view) {
        reportComment(REASON_SEXUAL);
        dismiss();
    }

    private void onHateClick(View view) {
        reportComment(REASON_HATE);
        dismiss();
    }

    private void onDislikeClick(View view) {
        reportComment(REASON_DISLIKE);
        dismiss();
    }

    /**
     * Closing only dismisses and sends nothing.
     */
    private void onCloseClick(View view) {
        dismiss();
    }

    private void reportComment(String reason) {

        // isReply true posts to the reply endpoint and false to the comment endpoint; both receive
        // comment_id and report_reason.
        JsonRequestBuilder.create(context)
                .setUrl(isReply
                        ? "https://api.example/apis/global/moment/report_comment_reply.php"
                        : "https://api.example/apis/global/moment/report_comment.php")
                .addParam("comment_id", commentId)
                .addParam("report_reason", reason)
                .setListener(new JsonRequestBuilder.ResponseListener() {
            @Override
            public void onSuccess(Context context, String response) {
                // Only a result of 1 shows the success toast, and any other integer shows nothing.
                // A body that is not JSON or lacks an integer result throws into the catch, which
                // shows the failure toast.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.getInt("result");
                    if (result == 1) {

                        // Uses the sheet's stored context, not the callback's parameter of the
                        // same name.
                        CustomToast.make(CommentReportSheet.this.context)
                                .setMessage(CommentReportSheet.this.context.getString(R.string.comment_report_success))
                                .setBackgroundColor(ContextCompat.getColor(CommentReportSheet.this.context, R.color.custom_toast_background_success))
                                .setTextColor(ContextCompat.getColor(CommentReportSheet.this.context, R.color.custom_toast_font_success))
                                .show();

                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.make(CommentReportSheet.this.context)
                            .setMessage(CommentReportSheet.this.context.getString(R.string.failed_report_comment))
                            .setBackgroundColor(ContextCompat.getColor(CommentReportSheet.this.context, R.color.custom_toast_background_failed))
                            .setTextColor(ContextCompat.getColor(CommentReportSheet.this.context, R.color.custom_toast_font_failed))
                            .show();
                }
            }

            @Override
            public void onError(Context context, VolleyError error) {
                // Network or server errors show the shared connection warning instead of the
                // report-failed toast.
                CustomToast2.showConnectionWarning(CommentReportSheet.this.context);
            }
        })
                .send();

    }

    @SuppressLint("SetTextI18n")
    private void bindListeners() {

        // Labels are set first, then each option gets its handler; closeButton gets a handler but
        // no label.
        spamOption.setText(getString(R.string.report_spam));
        sexualOption.setText(getString(R.string.sexual_activity));
        hateOption.setText(getString(R.string.hate_speech));
        dislikeOption.setText(getString(R.string.doesnt_like_this_comment));

        spamOption.setOnClickListener(this::onSpamClick);
        sexualOption.setOnClickListener(this::onSexualClick);
        hateOption.setOnClickListener(this::onHateClick);
        dislikeOption.setOnClickListener(this::onDislikeClick);
        closeButton.setOnClickListener(this::onCloseClick);

    }

    /**
     * Setters return the sheet for chaining. They must run before a reason is clicked, since
     * reportComment reads the fields at that moment.
     */
    public CommentReportSheet setReply(boolean reply) {
        isReply = reply;
        return this;
    }

    public CommentReportSheet setCommentId(String commentId) {
        this.commentId = commentId;
        return this;
    }

    /**
     * Passes the fragment's current tag, which a fresh sheet not yet added does not have.
     */
    public void showSheet(FragmentManager manager) {
        show(manager, getTag());
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {

        View contentView = View.inflate(getContext(), R.layout.bs_comment_option_report, null);
        dialog.setContentView(contentView);

        // Clearing the container's background lets only the layout's own background show.
        View parent = (View) contentView.getParent();
        parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // Views are bound before listeners, because bindListeners reads every view field.
        bindViews(contentView);
        bindListeners();

    }

}
