/*
 * Shows a toast built from a custom inflated layout. Chained setters only store text, colors,
 * gravity, duration and bottom padding in fields. show() then reads all of them at once to set up
 * the inflated view and a new Toast, so every setter must be called before show().
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltetec.sestyc.R;

public class CustomToast extends Toast {

    private final Context context;
    private String message;
    private int duration, gravity= Gravity.TOP, textColor, backgroundColor, paddingTop=0, paddingBottom=0;
    /**
     * These flags tell "never set" apart from a color value of 0, so only colors chosen explicitly
     * override the ones in the layout.
     */
    private boolean textColorSet, backgroundColorSet;

    public CustomToast(Context context) {
        super(context);
        this.context = context;
    }

    public static CustomToast make(Context context){
        return new CustomToast(context);
    }

    public CustomToast setBackgroundColor(int color){
        this.backgroundColor = color;
        this.backgroundColorSet = true;
        return this;
    }

    public CustomToast withDuration(int duration){
        this.duration = duration;
        return this;
    }
    public CustomToast setTextColor(int color){
        this.textColor = color;
        this.textColorSet = true;
        return this;
    }
    public CustomToast withGravity(int gravity){
        this.gravity = gravity;
        return this;
    }
    public CustomToast setPaddingBottom(int padding){
        this.paddingBottom = padding;
        return this;
    }
    /**
     * show() calls isEmpty() on this value, so a message must be set before show(). An empty
     * string keeps the layout's default text.
     */
    public CustomToast setMessage(String message){
        this.message = message;
        return this;
    }

    @SuppressLint("InflateParams")
    @Override
    public void show() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View toastView = inflater.inflate(R.layout.custom_toast, null);

        TextView textView = toastView.findViewById(com.applovin.sdk.R.id.message);
        LinearLayout containerLinearLayout = toastView.findViewById(R.id.container);
        RelativeLayout toastRootLayout = toastView.findViewById(R.id.toast_root_layout);
        // Horizontal padding is fixed at 30 px on each side; only the vertical padding comes from
        // the fields.
        toastRootLayout.setPadding(30, paddingTop, 30, paddingBottom);

        if(textColorSet){
            textView.setTextColor(textColor);
        }
        if (!message.isEmpty()) {
            textView.setText(message);
        }
        if(backgroundColorSet){
            containerLinearLayout.setBackgroundColor(backgroundColor);
        }

        Toast toast = new Toast(context);
        toast.setDuration(duration);
        // FILL_HORIZONTAL is OR-ed into the chosen gravity (TOP by default) so the toast stretches
        // across the screen, placed with offsets of 100 and 20.
        toast.setGravity(gravity | Gravity.FILL_HORIZONTAL, 100, 20);
        toast.setView(toastView);

        toast.show();
    }
}
