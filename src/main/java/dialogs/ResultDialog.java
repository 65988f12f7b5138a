package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.binding.RecoveryEmailStatusBinding;

import com.daltetec.sestyc.R;

/**
 * Tells how a password-reset e-mail request ended. Type 0: the e-mail was sent, with the animation;
 * type 1: it could not be sent. The close button dismisses it; callers react through their dismiss
 * listener.
 */
public class ResultDialog extends Dialog {
    public static final int TYPE_SENT = 0;
    public static final int TYPE_FAILED = 1;

    private final int type;

    public ResultDialog(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        RecoveryEmailStatusBinding binding = RecoveryEmailStatusBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The layout draws its own rounded card, so the window frame stays invisible.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        binding.statusTitle.setText(getContext().getString(R.string.reset_password));
        if (type == TYPE_SENT) {
            binding.lottieAnim.setVisibility(View.VISIBLE);
            binding.statusMessage.setText(getContext().getString(R.string.recovery_code_send_success));
        } else {
            binding.lottieAnim.setVisibility(View.GONE);
            binding.statusMessage.setText(getContext().getString(R.string.recovery_code_send_failed));
        }
        binding.closeButton.setOnClickListener(v -> dismiss());
    }
}
