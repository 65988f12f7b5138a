/*
 * Shows a small popup of actions (reply, copy, report) for one public chat message, and passes the
 * chosen action back through MessageActionListener. onCreate builds the buttons. It hides report
 * when the message's sender id equals the stored user id, and hides reply and copy for message
 * types 102 and 202. Each click hands the message to the listener and then dismisses the dialog.
 * With a null listener, clicks do nothing and the dialog stays open. The message and its sender id
 * must be non-null, because onCreate calls equals on the sender id.
 */
package app.dialog3;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.PublicChat.Models.PublicMessage;
import com.daltetec.sestyc.R;

public class PublicMessageDialog extends Dialog {

    /**
     * Kept only so onCreate can read the stored user id.
     */
    private Context context;

    private PublicMessage message;
    private PublicMessageDialog.MessageActionListener listener;

    /**
     * Each callback receives the same message the dialog was built with.
     */
    public interface MessageActionListener {
        void onReply(PublicMessage message);
        void onCopy(PublicMessage message);
        void onReport(PublicMessage message);
    }

    public PublicMessageDialog(Context context, PublicMessage message, MessageActionListener listener) {
        super(context);
        this.context = context;
        this.message = message;
        this.listener = listener;
    }

    /**
     * dismiss sits inside the null check, so a tap without a listener leaves the dialog showing.
     */
    private void onReplyClicked(View v) {
        if (listener != null) {
            listener.onReply(message);
            dismiss();
        }
    }

    private void onCopyClicked(View v) {
        if (listener != null) {
            listener.onCopy(message);
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_public_message_selected);

        String userId = UserPrefs.getStoredUserId(context);

        TextView replyBtn = findViewById(R.id.reply);
        TextView reportBtn = findViewById(R.id.report);
        TextView copyBtn = findViewById(R.id.copy);
        View lineReply = findViewById(R.id.lineReply);
        View lineReport = findViewById(R.id.lineReport);
        View lineCopy = findViewById(R.id.lineCopy);

        // equals is called on the sender id, so a null stored id just means the report action
        // stays available.
        if (message.getSenderId().equals(userId)) {
            // The divider goes with the button so no stray line is left in the list.
            reportBtn.setVisibility(View.GONE);
            lineReport.setVisibility(View.GONE);
        } else {
            reportBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReport(message);
                        dismiss();
                    }
                }
            });
        }

        // For these two types, reply and copy are hidden and get no click listener at all.
        if (message.getMessageType() == 102 || message.getMessageType() == 202) {
            copyBtn.setVisibility(View.GONE);
            replyBtn.setVisibility(View.GONE);
            lineCopy.setVisibility(View.GONE);
            lineReply.setVisibility(View.GONE);
        } else {
            replyBtn.setOnClickListener(this::onReplyClicked);
            copyBtn.setOnClickListener(this::onCopyClicked);
        }
    }
}
