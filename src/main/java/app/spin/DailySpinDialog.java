package app.spin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.dialog2.LuckySpinDialog;

import com.daltetec.sestyc.Objects.SpinPrize;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

/**
 * The daily spin: shows the server's message and the prize wheel. Spinning stops on the prize the
 * server already chose (setPrizeId); the sheet then closes and the listener's onComplete opens the
 * claim step. The sheet cannot be dismissed before the spin.
 */
public class DailySpinDialog extends BottomSheetDialogFragment {

    /**
     * onComplete: the wheel stopped. onFailed: the claim ended with the server's message.
     * onClaim: a jackpot is shared before it is claimed; the dialog passed along asks for the prize
     * once the share went through.
     */
    public interface DailySpinListener {
        void onComplete();

        void onFailed(String errorMessage);

        void onClaim(String taskId, String taskName, String taskUrl, LuckySpinDialog luckyDialog);
    }

    private Context context;
    private DailySpinListener listener;
    private String message;
    private final ArrayList<SpinPrize> prizes = new ArrayList<>();
    private int prizeId;
    private boolean spinning = false;

    public DailySpinDialog() {
    }

    public DailySpinDialog(Context context, DailySpinListener listener, String message) {
        this.context = context;
        this.listener = listener;
        this.message = message;
    }

    public DailySpinDialog setPrizes(ArrayList<SpinPrize> prizes) {
        this.prizes.clear();
        this.prizes.addAll(prizes);
        return this;
    }

    public DailySpinDialog setPrizeId(int prizeId) {
        this.prizeId = prizeId;
        return this;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(@NonNull Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.daily_spin_dialog, null);
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        setCancelable(false);

        TextView messageText = contentView.findViewById(R.id.spinMessage);
        FrameLayout wheelContainer = contentView.findViewById(R.id.spinWheelContainer);
        TextView spinButton = contentView.findViewById(R.id.spinButton);

        messageText.setText(message);
        spinButton.setText(R.string.lucky_spin_button);

        SpinWheelView wheel = new SpinWheelView(getContext());
        wheel.setPrizes(prizes);
        wheelContainer.addView(wheel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        spinButton.setOnClickListener(v -> {
            // One spin per sheet.
            if (spinning) return;
            spinning = true;
            spinButton.setEnabled(false);
            wheel.spinTo(prizeId, this::onSpinEnd);
        });
    }

    private void onSpinEnd() {
        try {
            dismiss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (listener != null) listener.onComplete();
    }
}
