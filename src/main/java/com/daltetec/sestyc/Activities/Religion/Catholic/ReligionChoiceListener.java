/*
 * Receives the chooser sheet's selection, stores the checked radio id on the activity, and asks
 * for confirmation in a ConfirmationSheet. Nothing is saved here. The
 * ReligionChangeConfirmListener it attaches carries clickedId and a link back to this listener,
 * through which it reaches the activity.
 */
package com.daltetec.sestyc.Activities.Religion.Catholic;

import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import app.dialogs.ConfirmationSheet;
import app.picker.ReligionChooserSheet;

import com.daltetec.sestyc.R;

// For user interaction in choosing religion

class ReligionChoiceListener implements ReligionChooserSheet.ReligionSelectListener {

    /**
     * Both listener classes reach the activity through this field.
     */
    final ReligionCatholicActivity activity;

    ReligionChoiceListener(ReligionCatholicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReligionSelected(RadioGroup group, int clickedId) {
        // Stored on the activity before the sheet opens, because ReligionChangeConfirmListener
        // reads it only when the user confirms.
        activity.selectedReligionId = group.getCheckedRadioButtonId();

        ConfirmationSheet.create(activity.getApplicationContext(), activity.getString(R.string.religion_change_message))
                .setTitle(Boolean.TRUE, activity.getString(R.string.religion_change_title))
                .setPositiveText(activity.getString(R.string.religion_confirmation_positive))
                .setCancelText(activity.getString(R.string.religion_confirmation_negative))
                .setCancelTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.primary_blue))
                .setCancelBackground(ContextCompat.getDrawable(activity.getApplicationContext(),
                        R.drawable.background_transparent_border_blue_radius_50dp))
                .setListener(new ReligionChangeConfirmListener(this, clickedId))
                .show(activity.getSupportFragmentManager());
    }

}
