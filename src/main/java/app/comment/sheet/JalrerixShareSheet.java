/*
 * Offers three share actions in a bottom sheet, forwards the tapped one to a listener and then
 * closes. The listener is looked up once in onCreate, from the parent fragment first and then the
 * host activity. When neither implements ShareActionListener, each tap only dismisses the sheet.
 */
package app.comment.sheet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class JalrerixShareSheet extends BottomSheetDialogFragment {

    /**
     * Implemented by the parent fragment or activity that shows this sheet.
     */
    public interface ShareActionListener {
        void onCopyLink();
        void onShareVideo();
        void onShareLink();
    }

    private ShareActionListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment is checked first, so it gets the callbacks even when the activity
        // also implements the interface.
        if (getParentFragment() instanceof ShareActionListener) {
            listener = (ShareActionListener) getParentFragment();
        } else if (getActivity() instanceof ShareActionListener) {
            listener = (ShareActionListener) getActivity();
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.jalrerix_share_bottom_sheet, null);
        dialog.setContentView(contentView);

        ((View) contentView.getParent())
                .setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // The close button
        ImageView closeButton = contentView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(view -> {
            onCloseClick(view);
        });

        TextView shareVideo = contentView.findViewById(R.id.share_video),
                shareLink = contentView.findViewById(R.id.share_link),
                copyLink = contentView.findViewById(R.id.share_copy_link);

        shareVideo.setOnClickListener(view -> {
            onShareVideoClick(view);
        });

        shareLink.setOnClickListener(view -> {
            onShareLinkClick(view);
        });

        copyLink.setOnClickListener(view -> {
            onCopyLinkClick(view);
        });



    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * The listener runs before dismiss, while the sheet is still shown; the other two actions
     * follow the same order.
     */
    private void onShareVideoClick(View view) {
        if (listener != null) listener.onShareVideo();
        dismiss();
    }

    private void onShareLinkClick(View view) {
        if (listener != null) listener.onShareLink();
        dismiss();
    }

    private void onCopyLinkClick(View view) {
        if (listener != null) listener.onCopyLink();
        dismiss();
    }

}
