/*
 * Asks the user to confirm sending one file and displays the file's name and size, which FileInfo
 * reads from the given Uri. Confirming passes that same Uri to the listener and closes the dialog.
 * Cancelling closes it without any callback.
 */
package app.dialog4;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltetec.sestyc.R;

import app.messaging.FileInfo;

public class SendFileDialog extends Dialog {
    public final SendFileListener listener;
    private final Uri fileUri;

    public SendFileDialog(Context context, Uri fileUri, SendFileListener listener) {
        super(context);
        this.listener = listener;
        this.fileUri = fileUri;
    }

    private void onConfirmClicked(View view) {
        // The Uri is handed over unchanged; the listener does the actual sending.
        listener.onSendFile(fileUri);
        dismiss();
    }

    private void onCancelClicked(View view) {
        // Cancel never calls the listener, so the caller only learns of a send through onSendFile.
        dismiss();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.send_file_dialog);

        TextView confirmTextView = findViewById(R.id.confirm);
        TextView cancelTextView = findViewById(R.id.cancel);

        TextView fileName = findViewById(R.id.fileName);
        TextView fileSize = findViewById(R.id.fileSize);

        // Name and size are looked up each time onCreate runs, using the dialog's own context.
        fileName.setText(FileInfo.getFileName(getContext(), fileUri));
        fileSize.setText(FileInfo.getFileSize(getContext(), fileUri));

        confirmTextView.setOnClickListener(this::onConfirmClicked);
        cancelTextView.setOnClickListener(this::onCancelClicked);
    }


    public interface SendFileListener {
        void onSendFile(Uri fileUri);
    }
}
