/*
 * Shows a radio list of five religions with the current one pre-checked, and enables the choose
 * button only after the user checks a different option. The caller passes the current religion as
 * a button's display text through setSelectedReligion. selectCurrentReligion matches that text to
 * a button and records the button's id in selectedReligionId. The group's change listener compares
 * each new check against that id to switch the button between its active and disabled looks, and
 * the active click calls the listener and dismisses.
 */
package app.picker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.util.UserPrefs;

import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

public class ReligionChooserSheet extends BottomSheetDialogFragment {

    // VARIABLES
    private Context context;
    /**
     * Compared with each radio button's visible text, so it must match a label exactly.
     */
    private String selectedReligion;
    private ReligionSelectListener listener;
    /**
     * Id of the pre-checked button; it stays 0 when no label matched, so any later check differs
     * from it.
     */
    private int selectedReligionId;

    // VIEWS
    private RelativeLayout buttonContainer;
    private TextView chooseButton;
    private RadioGroup radioGroup;
    private RadioButton religion1Button, religion2Button, religion3Button, religion4Button, religion5Button;

    // USERPREFS
    private UserPrefs themeHelper;

    // CONSTRUCTOR
    public ReligionChooserSheet() {
    }

    public ReligionChooserSheet(Context context) {
        this.context = context;
    }

    // FACTORY
    public static ReligionChooserSheet create(Context context) {
        return new ReligionChooserSheet(context);
    }

    // METHODS
    public void showIn(FragmentManager fm) {
        show(fm, getTag());
    }

    // SETTERS
    public ReligionChooserSheet setSelectedReligion(String selectedReligion) {
        this.selectedReligion = selectedReligion;
        return this;
    }

    public ReligionChooserSheet setListener(ReligionSelectListener listener) {
        this.listener = listener;
        return this;
    }

    // INTERFACE FOR LISTENER
    public interface ReligionSelectListener {
        /**
         * Receives the radio group and the id passed by select.
         */
        void onReligionSelected(RadioGroup radioGroup, int id);
    }

    /**
     * Tests the labels in order and checks only the first match; with null or unmatched text,
     * nothing is checked.
     */
    private void selectCurrentReligion() {
        if (Objects.equals(selectedReligion, religion1Button.getText().toString())) {
            religion1Button.setChecked(true);
            selectedReligionId = R.id.religion1;
        } else if (Objects.equals(selectedReligion, religion2Button.getText().toString())) {
            religion2Button.setChecked(true);
            selectedReligionId = R.id.religion2;
        } else if (Objects.equals(selectedReligion, religion3Button.getText().toString())) {
            religion3Button.setChecked(true);
            selectedReligionId = R.id.religion3;
        } else if (Objects.equals(selectedReligion, religion4Button.getText().toString())) {
            religion4Button.setChecked(true);
            selectedReligionId = R.id.religion4;
        } else if (Objects.equals(selectedReligion, religion5Button.getText().toString())) {
            religion5Button.setChecked(true);
            selectedReligionId = R.id.religion5;
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int i) {
        View v = View.inflate(getContext(), R.layout.bs_choose_religion, null);
        dialog.setContentView(v);
        ((View) v.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        chooseButton = v.findViewById(R.id.chooseButton);
        radioGroup = v.findViewById(R.id.radioGroup);

        // RELIGION LIST VIEWS
        religion1Button = v.findViewById(R.id.religion1);
        religion2Button = v.findViewById(R.id.religion2);
        religion3Button = v.findViewById(R.id.religion3);
        religion4Button = v.findViewById(R.id.religion4);
        religion5Button = v.findViewById(R.id.religion5);

        buttonContainer = v.findViewById(R.id.buttonContainer);

        // USERPREFS INITIALIZATION
        themeHelper = new UserPrefs(context);

        // Runs before the change listener is attached, so this pre-check does not enable the
        // button.
        selectCurrentReligion();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Checking the original option again returns the button to the disabled look and a
                // no-op click.
                if (selectedReligionId != radioGroup.getCheckedRadioButtonId()) {
                    buttonContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.background_blue_radius_20dp));
                    chooseButton.setOnClickListener(view -> select(radioGroup, view));
                } else {
                    if (themeHelper.isDarkMode()) {
                        buttonContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.background_gray_hard_radius_20dp));
                    } else {
                        buttonContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.background_soft_blue_radius_20dp));
                    }
                    chooseButton.setOnClickListener(view -> onDisabledClick(view));
                }
            }

            private static void onDisabledClick(View view) {
            }

            private void select(RadioGroup radioGroup, View view) {
                // Passes the group and selectedReligionId, the id recorded by
                // selectCurrentReligion, then closes the sheet; setListener must have been called
                // first.
                listener.onReligionSelected(radioGroup, selectedReligionId);
                dismiss();
            }
        });
    }
}
