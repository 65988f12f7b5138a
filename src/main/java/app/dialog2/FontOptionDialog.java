/*
 * Offers five font choices and reports the picked one as a zero-based index before closing, while
 * the close card dismisses with no callback. onCreate wires each option view to its own handler,
 * so the index a caller receives depends only on which of option1 to option5 was tapped.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

public class FontOptionDialog extends Dialog {

    private final FontOptionListener listener;

    /**
     * Receives a value from 0 to 4; for example, tapping option3 delivers 2.
     */
    public interface FontOptionListener {
        void onOptionSelected(int option);
    }

    public FontOptionDialog(Context context, FontOptionListener listener) {
        super(context);
        this.listener = listener;
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void onOption1Clicked(View v) {
        // The callback runs before dismiss, so the listener sees the choice while the dialog is
        // still on screen.
        listener.onOptionSelected(0);
        dismiss();
    }

    private void onOption2Clicked(View v) {
        listener.onOptionSelected(1);
        dismiss();
    }

    private void onOption3Clicked(View v) {
        listener.onOptionSelected(2);
        dismiss();
    }

    private void onOption4Clicked(View v) {
        listener.onOptionSelected(3);
        dismiss();
    }

    private void onOption5Clicked(View v) {
        listener.onOptionSelected(4);
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_font_dialog);
        MaterialCardView closeDialog = findViewById(R.id.closeTextOptionDialog);
        TextView option1 = findViewById(R.id.option1);
        TextView option2 = findViewById(R.id.option2);
        TextView option3 = findViewById(R.id.option3);
        TextView option4 = findViewById(R.id.option4);
        TextView option5 = findViewById(R.id.option5);

        // Closing here sends no option, so a caller waiting for a selection gets no call on this
        // path.
        closeDialog.setOnClickListener(this::onCloseClicked);
        option1.setOnClickListener(this::onOption1Clicked);
        option2.setOnClickListener(this::onOption2Clicked);
        option3.setOnClickListener(this::onOption3Clicked);
        option4.setOnClickListener(this::onOption4Clicked);
        option5.setOnClickListener(this::onOption5Clicked);
    }
}
