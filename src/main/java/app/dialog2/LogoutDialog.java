package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.daltetec.sestyc.R;

/**
 * Asks whether to log out. Logging out is the default, so any close that does not pass through the
 * stay button reports onLogout.
 */
public class LogoutDialog extends Dialog {
    boolean shouldLogout = true;
    final LogoutListener listener;

    public interface LogoutListener {
        void onLogout();
        void onLogoutStateChanged(boolean logout);
    }

    public LogoutDialog(Context context) {
        super(context);
        // The context must implement LogoutListener, or construction throws ClassCastException.
        this.listener = (LogoutListener) context;
    }

    private void onStayClicked(View v) {
        // Cleared before dismiss so the dismiss override skips onLogout.
        shouldLogout = false;
        listener.onLogoutStateChanged(shouldLogout);
        dismiss();
    }

    private void onLogoutClicked(View v) {
        shouldLogout = true;
        dismiss();
    }

    @Override
    public void dismiss() {
        // Every dismiss path reaches this check, including the button handlers.
        if (shouldLogout) {
            listener.onLogout();
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.logout_dialog);

        // The confirm view keeps the user signed in and the cancel view logs out.
        TextView stayButton = findViewById(R.id.confirm);
        TextView logoutButton = findViewById(R.id.cancel);

        stayButton.setOnClickListener(this::onStayClicked);
        logoutButton.setOnClickListener(this::onLogoutClicked);
    }
}
