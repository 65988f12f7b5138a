/*
 * Bottom sheet that collects a comment on a story and hands the text to a StoryDialogListener.
 * setupDialog inflates the layout, focuses the text field, asks for the soft keyboard, and dims
 * the send button while the field is empty. onCreateDialog makes the window resize for the
 * keyboard. The listener is told onDialogShown when setup runs and onDismissed on every dismissal,
 * including the one triggered by sending.
 */
package app.story.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class CommentDialog extends BottomSheetDialogFragment {
    /**
     * Set only by the one-argument constructor; setupDialog needs it for the input method service.
     */
    private Activity activity;
    private StoryDialogListener listener;

    /**
     * Leaves activity null, so a sheet built this way closes itself in setupDialog.
     */
    public CommentDialog() {}

    public CommentDialog(Activity activity) {
        this.activity = activity;
    }

    public static CommentDialog create(Activity activity) {
        return new CommentDialog(activity);
    }

    public CommentDialog setListener(StoryDialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Uses the fragment's own tag, which is null until it has been added.
     */
    public void display(FragmentManager manager) {
        super.show(manager, getTag());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window can be null, so the resize mode is set only when one exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed();
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Closes before notifying onDialogShown or inflating anything when no activity is held.
        if (activity == null) { dismiss(); return; }
        if (listener != null) {
            listener.onDialogShown();
        }
        View view = View.inflate(getContext(), R.layout.bs_story_comment, null);
        dialog.setContentView(view);

        EditText editText = view.findViewById(R.id.editText);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

        ImageView sendButton = view.findViewById(R.id.sendButton);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the look changes: the button stays clickable, and the real gate is in
                // onSendClicked.
                if (editable.length() > 0) {
                    sendButton.setAlpha(1f);
                } else {
                    sendButton.setAlpha(0.7f);
                }
            }
        });
        sendButton.setOnClickListener(v -> onSendClicked(editText, v));
    }

    private void onSendClicked(EditText editText, View view) {
        // Empty text or a missing listener makes the click do nothing and keeps the sheet open;
        // whitespace counts as text, so "   " is submitted.
        if (editText.getText().toString().length() > 0 && listener != null) {
            dismiss();
            listener.onCommentSubmitted(editText.getText().toString());
        }

    }
}
