/*
 * Shows a bottom sheet telling the user a post was already reposted, with a single button that
 * closes it. Callers build it through create and show it with showDialog; the layout is inflated
 * and its button wired in setupDialog when the sheet's dialog is set up.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class AlreadyRepostDialog extends BottomSheetDialogFragment {
    private final Context context;

    public AlreadyRepostDialog() {
        this.context = null;
    }

    public AlreadyRepostDialog(Context context) {
        this.context = context;
    }

    public static AlreadyRepostDialog create(Context context) {
        return new AlreadyRepostDialog(context);
    }

    private void onDismissClicked(View view) {
        dismiss();
    }

    public void showDialog(FragmentManager fm) {
        show(fm, this.getTag());
    }


    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(@NonNull Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.bs_already_repost, null);
        // The inflated view gets a parent only once it is set as content, so the parent's
        // background can be cleared to transparent only after this call.
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        TextView gotItButton = contentView.findViewById(R.id.button);
        // The only button just dismisses the sheet; no result is reported back to the caller.
        gotItButton.setOnClickListener(this::onDismissClicked);
    }

}
