/*
 * Shows a bottom sheet of actions for one comment (reply, copy link, delete, report, block) and
 * hands each choice to a listener the caller supplies. The caller builds it with the Context
 * constructor, chains the setters and then calls showSheet. setupDialog then inflates the layout,
 * binds the views, and sets visibility and click wiring from the stored values and the signed-in
 * user id. Every option closes the sheet after acting, and copy is the one action handled here
 * instead of by the listener.
 */
package app.confirm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.util.CustomToast2;
import app.util.UserPrefs;

import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.card.MaterialCardView;

public class CommentOptionSheet extends BottomSheetDialogFragment {

    /**
     * Only the one-argument constructor sets this; when it is null, setupDialog closes the sheet
     * at once.
     */
    private Context context;
    /**
     * Created in bindViews and read by bindOptions to compare the signed-in user id with the
     * comment owner.
     */
    private UserPrefs session;

    MaterialCardView optionSlider;
    private TextView replyOption;
    private TextView copyOption;
    private TextView deleteOption;
    private TextView reportOption;
    private TextView blockOption;

    // parameters
    private String postLink;
    private String commentOwner;
    private String ownerUsername;

    private int commentType;
    /**
     * Defaults to true, so the delete option shows for every comment unless the caller turns it
     * off.
     */
    private Boolean allowDelete = true;
    private CommentOptionListener listener;

    public CommentOptionSheet() {}

    public CommentOptionSheet(Context context) {
        this.context = context;
    }

    private void bindViews(View view) {

        session = new UserPrefs(context);

        optionSlider = view.findViewById(R.id.postOptionSlider);
        replyOption = view.findViewById(R.id.option1);
        copyOption = view.findViewById(R.id.option2);
        deleteOption = view.findViewById(R.id.option3);
        reportOption = view.findViewById(R.id.option4);
        blockOption = view.findViewById(R.id.option5);

    }

    /**
     * Each option handler follows the same shape: it notifies the listener if one was set, then
     * dismisses, so a sheet without a listener just closes.
     */
    private void onReplyClick(View view) {
        if (listener != null) listener.onReply();
        dismiss();
    }

    private void onCopyClick(View view) {

        // Copies the post link, not the comment text, to the clipboard under the label "Comment
        // post", then confirms with a long toast.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Comment post", postLink);
        clipboard.setPrimaryClip(clip);

        CustomToast2.makeToast(context, getString(R.string.link_copied), Toast.LENGTH_LONG).show();
        dismiss();

    }

    private void onDeleteClick(View view) {
        if (listener != null) listener.onDelete();
        dismiss();
    }

    private void onReportClick(View view) {
        if (listener != null) listener.onReport();
        dismiss();
    }

    private void onBlockClick(View view) {
        if (listener != null) listener.onBlock();
        dismiss();
    }

    @SuppressLint("SetTextI18n")
    private void bindOptions() {

        // Delete is hidden only when deletion is disallowed and the viewer is not the owner. For
        // example, allowDelete false with the viewer as owner still shows it. commentOwner must be
        // set before the sheet is shown, because every visibility rule here calls equals on it.
        deleteOption.setVisibility((!allowDelete && !commentOwner.equals(session.getUserId()))
                ? View.GONE : View.VISIBLE);
        // Block and report are hidden on the viewer's own comments and shown on everyone else's.
        blockOption.setVisibility(commentOwner.equals(session.getUserId()) ? View.GONE : View.VISIBLE);
        reportOption.setVisibility(commentOwner.equals(session.getUserId()) ? View.GONE : View.VISIBLE);
        // copying is only offered for comment type 101
        copyOption.setVisibility(commentType == 101 ? View.VISIBLE : View.GONE);

        replyOption.setText(getString(R.string.comment_option_reply));
        copyOption.setText(getString(R.string.comment_option_copy));
        deleteOption.setText(getString(R.string.comment_option_delete));
        reportOption.setText(getString(R.string.comment_option_report));
        // The label is the block string followed by " @" and the owner's username, so
        // ownerUsername should be set before showing.
        blockOption.setText(getString(R.string.other_profile_option_block)
                + " @" + ownerUsername);
        blockOption.setTextColor(ContextCompat.getColor(context, R.color.absoluteRed));

        replyOption.setOnClickListener(this::onReplyClick);
        copyOption.setOnClickListener(this::onCopyClick);
        deleteOption.setOnClickListener(this::onDeleteClick);
        reportOption.setOnClickListener(this::onReportClick);
        blockOption.setOnClickListener(this::onBlockClick);
    }

    /**
     * Setters store a value and return the sheet for chaining. They must run before showSheet,
     * because bindOptions reads the values only once, when the dialog is set up.
     */
    public CommentOptionSheet setPostLink(String postLink) {
        this.postLink = postLink;
        return this;
    }

    /**
     * Only 101 makes the copy option visible, so the default of 0 hides it.
     */
    public CommentOptionSheet setCommentType(int commentType) {
        this.commentType = commentType;
        return this;
    }

    public CommentOptionSheet setAllowDelete(boolean allowDelete) {
        this.allowDelete = allowDelete;
        return this;
    }

    public CommentOptionSheet setListener(CommentOptionListener listener) {
        this.listener = listener;
        return this;
    }

    public CommentOptionSheet setCommentOwner(String commentOwner) {
        this.commentOwner = commentOwner;
        return this;
    }

    public CommentOptionSheet setOwnerUsername(String ownerUsername) {
        this.ownerUsername = ownerUsername;
        return this;
    }

    /**
     * Passes the fragment's current tag, which a fresh sheet not yet added to a manager does not
     * have.
     */
    public void showSheet(FragmentManager manager) {
        show(manager, getTag());
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // A sheet re-created through the empty constructor has no context, so it dismisses instead
        // of binding views.
        if (context == null) { dismiss(); return; }

        View contentView = View.inflate(getContext(), R.layout.bs_comment_option, null);
        dialog.setContentView(contentView);

        // The inflated view's parent is the sheet container; clearing its background lets only the
        // layout's own background show.
        View parent = (View) contentView.getParent();
        parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // Views must be bound first, because bindOptions reads every option view field.
        bindViews(contentView);
        bindOptions();

    }

    /**
     * Implemented by the caller; copy has no callback because the sheet handles it itself.
     */
    public interface CommentOptionListener {
        void onReply();
        void onDelete();
        void onReport();
        void onBlock();
    }

}
