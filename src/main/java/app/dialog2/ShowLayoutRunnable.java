/*
 * Delayed task that makes one layout visible. BirthdayDialog posts it to show the gift layout 250
 * ms after hiding the greeting buttons.
 */
package app.dialog2;

import android.view.View;
import android.widget.LinearLayout;

class ShowLayoutRunnable implements Runnable {

    final BirthdayDialog dialog;
    final LinearLayout layout;

    ShowLayoutRunnable(BirthdayDialog dialog, LinearLayout layout) {
        this.dialog = dialog;
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.setVisibility(View.VISIBLE);
    }
}
