package com.daltetec.sestyc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.daltetec.sestyc.R;

/**
 * Tells the user something could not be done (a file that cannot be opened, a missing picture).
 * One message and one button that closes it; nothing is reported back.
 */
public class ErrorDialog extends Dialog {

    final String message;
    final String buttonText;

    public ErrorDialog(Context context, String message, String buttonText) {
        super(context);
        this.message = message;
        this.buttonText = buttonText;
    }

    private void onButtonClick(View view) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.error_dialog);

        TextView messageText = findViewById(R.id.dialog_message);
        TextView button = findViewById(R.id.confirm);

        messageText.setText(message);
        button.setText(buttonText);
        button.setOnClickListener(this::onButtonClick);
    }
}
