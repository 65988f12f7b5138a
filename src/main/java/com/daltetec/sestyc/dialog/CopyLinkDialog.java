package com.daltetec.sestyc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.daltetec.sestyc.R;

/**
 * Shows a post's link with two choices: copy it or share it as text. The host context must
 * implement CopyLinkListener; the dialog closes and hands the link over, the host does the copying
 * or sharing.
 */
public class CopyLinkDialog extends Dialog {

    final String link;
    final CopyLinkListener listener;

    public CopyLinkDialog(Context context, String link) {
        super(context);
        this.link = link;
        // The context must implement CopyLinkListener, or construction throws
        // ClassCastException.
        this.listener = (CopyLinkListener) context;
    }

    private void onCopyClick(View view) {
        dismiss();
        listener.onCopyLink(link);
    }

    private void onShareClick(View view) {
        dismiss();
        listener.onShareText(link);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.copy_link_dialog);

        TextView linkText = findViewById(R.id.link_text);
        TextView copyButton = findViewById(R.id.copy_link);
        TextView shareButton = findViewById(R.id.share_link);
        TextView cancelButton = findViewById(R.id.cancel);

        linkText.setText(link);
        copyButton.setOnClickListener(this::onCopyClick);
        shareButton.setOnClickListener(this::onShareClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    public interface CopyLinkListener {
        void onCopyLink(String link);

        void onShareText(String text);
    }
}
