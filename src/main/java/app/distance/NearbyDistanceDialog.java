/*
 * Bottom sheet that lets the user pick one of four nearby distances and reports the choice as an
 * index from 0 to 3 through DistanceListener. A listener has to be set before showing. setupDialog
 * inflates the layout, preselects the third option on the first showing in the process, wires the
 * radio buttons and hands them to the listener through onButtonsReady. The positive button calls
 * onDismiss and then closes the sheet.
 */
package app.distance;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class NearbyDistanceDialog extends BottomSheetDialogFragment {

    private Context context;
    private DistanceListener listener;
    // Only the first showing preselects the default distance
    static boolean firstShow = true;
    /**
     * Set by the radio listeners, from 0 for distance1 to 3 for distance4. It starts at 0 and is
     * not changed by the preselection of distance3.
     */
    int selectedIndex;

    /**
     * Leaves context null; setupDialog reads getContext() and never this field, so either
     * constructor works there.
     */
    public NearbyDistanceDialog() {}

    public NearbyDistanceDialog(Context context) {
        this.context = context;
    }

    public static NearbyDistanceDialog create(Context context) {
        return new NearbyDistanceDialog(context);
    }

    public NearbyDistanceDialog setListener(DistanceListener listener) {
        this.listener = listener;
        return this;
    }

    public void showDialog(FragmentManager manager) {
        show(manager, getTag());
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // With no listener, the radio callbacks and the close button would have nothing to call,
        // so the sheet dismisses itself at once.
        if (listener == null) { dismiss(); return; }
        View view = View.inflate(getContext(), R.layout.bs_nearby_distance, null);
        dialog.setContentView(view);

        View parent = (View) view.getParent();
        // The parent is the container the dialog wraps the content in; making it transparent
        // removes its background behind the inflated layout.
        parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        TextView positiveButton = view.findViewById(R.id.positiveButton);
        RadioButton distance1 = view.findViewById(R.id.distance1);
        RadioButton distance2 = view.findViewById(R.id.distance2);
        RadioButton distance3 = view.findViewById(R.id.distance3);
        RadioButton distance4 = view.findViewById(R.id.distance4);

        // The check runs before bindRadioListeners, so this preselection does not call
        // onDistanceSelected.
        if (firstShow) {
            distance3.setChecked(true);
            firstShow = false;
        }

        bindRadioListeners(distance1, distance2, distance3, distance4);
        // onButtonsReady runs after the listeners are bound, so any button the listener checks
        // there is reported back through onDistanceSelected.
        notifyButtons(distance1, distance2, distance3, distance4);

        positiveButton.setOnClickListener(this::onCloseClicked);
    }

    /**
     * onDismiss is called before dismiss, while the sheet is still showing.
     */
    private void onCloseClicked(View view) {
        listener.onDismiss();
        dismiss();
    }

    private void bindRadioListeners(RadioButton distance1, RadioButton distance2, RadioButton distance3, RadioButton distance4) {
        distance1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    selectedIndex = 0;
                    listener.onDistanceSelected(selectedIndex);
                }
            }
        });

        distance2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    selectedIndex = 1;
                    listener.onDistanceSelected(selectedIndex);
                }
            }
        });

        distance3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    selectedIndex = 2;
                    listener.onDistanceSelected(selectedIndex);
                }
            }
        });

        distance4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    selectedIndex = 3;
                    listener.onDistanceSelected(selectedIndex);
                }
            }
        });

        firstShow = false;
    }

    private void notifyButtons(RadioButton r1, RadioButton r2, RadioButton r3, RadioButton r4) {
        firstShow = false;
        listener.onButtonsReady(r1, r2, r3, r4);
    }

    public interface DistanceListener {
        void onDistanceSelected(int index);
        void onButtonsReady(RadioButton r1, RadioButton r2, RadioButton r3, RadioButton r4);
        void onDismiss();
    }

}
