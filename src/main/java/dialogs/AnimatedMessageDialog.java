package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.daltetec.sestyc.R;

/**
 * A message with a title and a Lottie animation from res/raw above it. The close button dismisses
 * it, and every dismissal (close button, back or outside tap) reports to the close listener.
 */
public class AnimatedMessageDialog extends Dialog {
    private final int animationRes;
    private final String title;
    private final String message;
    private final OnCloseListener listener;

    public interface OnCloseListener {
        void onClose();
    }

    public AnimatedMessageDialog(Context context, int animationRes, String title, String message, OnCloseListener listener) {
        super(context);
        this.animationRes = animationRes;
        this.title = title;
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_animated_message);

        LottieAnimationView animationView = findViewById(R.id.lottieAnimationView);
        TextView titleView = findViewById(R.id.titleText);
        TextView messageView = findViewById(R.id.message);
        View closeButton = findViewById(R.id.closeButton);

        animationView.setAnimation(animationRes);
        animationView.playAnimation();
        titleView.setText(title);
        messageView.setText(message);

        closeButton.setOnClickListener(view -> dismiss());
        setOnDismissListener(dialog -> {
            if (listener != null) {
                listener.onClose();
            }
        });
    }
}
