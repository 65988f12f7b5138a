/*
 * Lists report and block actions for another user, each labelled with the action text followed by
 * that user's name, and forwards the tap to the hosting context before closing.
 */
package app.dialog2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltetec.sestyc.R;

public class OtherProfileDialog extends Dialog {
    public interface ProfileOptionListener {
        void onReport();
        void onBlock();
    }

    private final Context context;
    /**
     * Obtained by casting the constructor's context, so the dialog can only be built from a
     * context that implements ProfileOptionListener; any other context throws ClassCastException
     * in the constructor.
     */
    public final ProfileOptionListener listener;
    private final String name;

    public OtherProfileDialog(Context context, String name) {
        super(context);
        this.name = name;
        this.context = context;
        this.listener = (ProfileOptionListener) context;
    }

    private void onReportClicked(View v) {
        listener.onReport();
        dismiss();
    }

    private void onBlockClicked(View v) {
        listener.onBlock();
        dismiss();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_profile_dialog);
        TextView reportButton = findViewById(R.id.option1);
        TextView blockButton = findViewById(R.id.option2);

        // For a name N, the label is the report string, one space, then N; the block label follows
        // the same pattern.
        reportButton.setText(context.getString(R.string.other_profile_option_report) + " " + name);
        blockButton.setText(context.getString(R.string.other_profile_option_block) + " " + name);

        reportButton.setOnClickListener(this::onReportClicked);
        blockButton.setOnClickListener(this::onBlockClicked);
    }
}
