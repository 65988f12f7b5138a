package com.daltetec.sestyc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.daltetec.sestyc.R;

/**
 * Asks whether to download a chat file that is not on the device yet and open it. Confirming
 * hands the file URL and its original name to the host's FileOpenListener, which downloads and
 * opens it; cancelling does nothing.
 */
public class FileOpenDialog extends Dialog {

    final String fileUrl;
    final String fileName;
    final String path;
    final FileOpenListener listener;

    /**
     * The context must implement FileOpenListener, or construction throws ClassCastException.
     * path is the file's folder on the server, shown under its name.
     */
    public FileOpenDialog(Context context, String fileUrl, String fileName, String path) {
        super(context);
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.path = path;
        this.listener = (FileOpenListener) context;
    }

    private void onDownloadClick(View view) {
        dismiss();
        listener.downloadFile(fileUrl, fileName);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.file_open_dialog);

        TextView nameText = findViewById(R.id.file_name);
        TextView pathText = findViewById(R.id.file_path);
        TextView downloadButton = findViewById(R.id.confirm);
        TextView cancelButton = findViewById(R.id.cancel);

        nameText.setText(fileName);
        if (path != null && path.length() > 0) {
            pathText.setText(path);
            pathText.setVisibility(View.VISIBLE);
        } else {
            pathText.setVisibility(View.GONE);
        }

        downloadButton.setOnClickListener(this::onDownloadClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    public interface FileOpenListener {
        void downloadFile(String fileUrl, String fileName);
    }
}
