/*
 * Builds full-width toasts anchored at the bottom of the screen from the custom_toast layout. Each
 * one fills the message text and paints the container with the default toast background color.
 * makeToast wraps a toast that is not yet shown, so the caller picks the duration and calls show
 * later. showToast builds and shows a long toast at once and prints any exception instead of
 * throwing it. showConnectionWarning sends a string resource through showToast.
 */
package app.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltetec.sestyc.R;

public class CustomToast2 {

    /**
     * Holds the toast built by makeToast; show checks it for null because the public constructor
     * accepts any value.
     */
    private final Toast toast;

    public CustomToast2(Toast toast) {
        this.toast = toast;
    }

    /**
     * Inflating with a null parent means the layout's root params are not applied, and the toast
     * supplies its own window. An empty message keeps the layout's own text. The duration goes
     * straight to Toast.setDuration, which takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static CustomToast2 makeToast(Context context, String message, int duration) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_toast, null);
        TextView tv = (TextView)layout.findViewById(com.applovin.sdk.R.id.message);
        LinearLayout mContainer = (LinearLayout)layout.findViewById(com.daltetec.sestyc.R.id.container);
        RelativeLayout rl_toast_root_layout = layout.findViewById(com.daltetec.sestyc.R.id.toast_root_layout);
        // A bottom padding of 100 lifts the content higher than the 30 that showToast uses.
        rl_toast_root_layout.setPadding(30,30,30,100);


        if (!message.isEmpty()) {
            tv.setText(message);
        }

        mContainer.setBackgroundColor(context.getResources().getColor(com.daltetec.sestyc.R.color.custom_toast_default_background));
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        // FILL_HORIZONTAL stretches the toast across the screen width; 100 and 20 are the x and y
        // offsets applied with that gravity.
        toast.setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL, 100,20);
        toast.setView(layout);
        return new CustomToast2(toast);
    }

    public static void showToast(Context context, String message) {

        // A failure here, such as a null context, a null message or a view id the layout lacks, is
        // printed, and no toast appears.
        try {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.custom_toast, null);
            TextView tv = (TextView)layout.findViewById(com.applovin.sdk.R.id.message);
            LinearLayout mContainer = (LinearLayout)layout.findViewById(com.daltetec.sestyc.R.id.container);
            RelativeLayout rl_toast_root_layout = layout.findViewById(com.daltetec.sestyc.R.id.toast_root_layout);
            rl_toast_root_layout.setPadding(30,30,30,30);


            if (!message.isEmpty()) {
                tv.setText(message);
            }

            mContainer.setBackgroundColor(context.getResources().getColor(com.daltetec.sestyc.R.color.custom_toast_default_background));
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL, 100,20);
            toast.setView(layout);
            toast.show();

        } catch (Exception e) {e.printStackTrace();}

    }

    public static void showConnectionWarning(Context context) {
        // The null check matters because context.getString runs before showToast's try block, so a
        // null context would throw here.
        if (context != null) {
            showToast(context, context.getString(R.string.unstable_connection));
        }
    }

    public void show() {
        if (toast != null) {
            toast.show();
        }
    }

}
