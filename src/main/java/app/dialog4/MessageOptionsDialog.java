/*
 * Builds the option menu for a selected message, showing only the actions its numeric type allows.
 * It reports the chosen action and the message's list position to the hosting context, which must
 * implement MessageOptionsListener. Each visible option gets a private click handler that calls
 * one listener method and then dismisses the dialog. Options that do not apply are hidden, along
 * with their divider lines where the code hides them.
 */
package app.dialog4;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.daltetec.sestyc.R;

import app.messaging.GroupChatStore;
import app.messaging.PrivateChatManager;

public class MessageOptionsDialog extends Dialog {
    final MessageOptionsListener listener;
    final Context context;

    final int messageType;
    final int position;

    public MessageOptionsDialog(Context context, int messageType, int position) {
        super(context);
        this.context = context;

        this.messageType = messageType;
        this.position = position;

        // The cast throws ClassCastException at construction if the context does not implement
        // MessageOptionsListener, so the dialog can only be created from a host that does.
        this.listener = (MessageOptionsListener) context;
    }


    /**
     * Click targets used as method references; the View argument is ignored and each handler
     * delegates to the matching action method.
     */
    private void onSaveClicked(View view) {
        saveMessage();
    }

    private void onDeleteClicked(View view) {
        deleteMessage();
    }

    private void onCopyClicked(View view) {
        copyMessage();
    }

    private void onReplyClicked(View view) {
        replyMessage();
    }

    private void onForwardClicked(View view) { forwardMessage(); }

    /**
     * Every action method follows the same order: report the position to the listener first, then
     * dismiss.
     */
    private void saveMessage() {
        listener.onSave(position);
        dismiss();
    }

    private void deleteMessage() {
        listener.onDelete(position);
        dismiss();
    }

    private void copyMessage() {
        listener.onCopy(position);
        dismiss();
    }

    private void replyMessage() {
        listener.onReply(position);
        dismiss();
    }

    private void forwardMessage() {
        listener.onForward(position);
        dismiss();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_selected_dialog);

        TextView replyTextView = findViewById(R.id.reply);
        TextView forwardTextView = findViewById(R.id.forward);
        TextView reportTextView = findViewById(R.id.report);
        TextView copyTextView = findViewById(R.id.copy);
        TextView deleteTextView = findViewById(R.id.delete);
        TextView saveTextView = findViewById(R.id.save);

        View lineReply = findViewById(R.id.lineReply);
        View lineForward = findViewById(R.id.lineForward);
        View lineReport = findViewById(R.id.lineReport);
        View lineCopy = findViewById(R.id.lineCopy);
        View lineSave = findViewById(R.id.lineSave);

        // Message types that can be saved
        if (messageType == 102 || messageType == 103
            || messageType == 202 || messageType == 203) {
            // For example, type 102 keeps save and delete but hides copy, type 201 keeps only copy
            // of these three, and type 105 keeps only delete.
            saveTextView.setOnClickListener(this::onSaveClicked);
        }
        else {
            // Hiding the divider together with the text view keeps a hidden option from leaving a
            // stray separator.
            saveTextView.setVisibility(View.GONE);
            lineSave.setVisibility(View.GONE);
        }

        // Message types that can be deleted
        if (messageType == 101
                || messageType == 102
                || messageType == 103
                || messageType == 105) {
            deleteTextView.setOnClickListener(this::onDeleteClicked);
        }
        else {
            deleteTextView.setVisibility(View.GONE);
        }

        // Message types that can be copied
        if (messageType == 101 || messageType == 201) {
            copyTextView.setOnClickListener(this::onCopyClicked);
        }
        else {
            copyTextView.setVisibility(View.GONE);
            lineCopy.setVisibility(View.GONE);
        }

        // Reply is offered for every message type without any check.
        replyTextView.setOnClickListener(this::onReplyClicked);

        // The listener has no report action, so the report option is not offered.
        reportTextView.setVisibility(View.GONE);
        lineReport.setVisibility(View.GONE);

        // Forward appears when either type check accepts the message type; visibility is set in
        // both branches, so the layout's default does not matter.
        if (PrivateChatManager.isMediaType(messageType) || GroupChatStore.isIncomingMedia(messageType)) {
            forwardTextView.setVisibility(View.VISIBLE);
            forwardTextView.setOnClickListener(this::onForwardClicked);

        }
        else {
            forwardTextView.setVisibility(View.GONE);
        }
    }

    public interface MessageOptionsListener {
        void onReply(int position);
        void onDelete(int position);
        void onSave(int position);
        void onCopy(int position);
        void onForward(int position);
    }
}
