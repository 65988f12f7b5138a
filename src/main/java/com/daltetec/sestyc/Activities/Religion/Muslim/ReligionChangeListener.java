/*
 * Handles the answer from the religion-change confirmation sheet opened by ReligionMuslimActivity.
 * On confirm it maps the radio button id that the activity stored to a religion value and a target
 * screen, and passes both to saveReligion. Cancelling does nothing.
 */
package com.daltetec.sestyc.Activities.Religion.Muslim;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.daltetec.sestyc.Activities.Religion.Catholic.ReligionCatholicActivity;
import com.daltetec.sestyc.Activities.Religion.Christiani.ReligionChristianiActivity;
import com.daltetec.sestyc.R;

import app.dialogs.ConfirmationSheet;

class ReligionChangeListener implements ConfirmationSheet.ConfirmationListener {
    final ReligionMuslimActivity activity;
    /**
     * This is the checkedId that the radio group callback delivered. Each case saves only when it
     * differs from the activity's selectedReligionId.
     */
    final int pickedIndex;

    ReligionChangeListener(ReligionMuslimActivity activity,
                           int pickedIndex) {
        this.activity    = activity;
        this.pickedIndex = pickedIndex;
    }

    @Override
    public void onCanceled() { }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onConfirmed() {
        // This reads the id the activity took from the group's checked button when the religion
        // was picked, so that field must be set before the sheet is confirmed. Any other id falls
        // to default and nothing is saved.
        switch (activity.selectedReligionId) {
            case R.id.religion1:
                if (pickedIndex != activity.selectedReligionId) {

                    activity.saveReligion("muslim", new Intent(activity.getApplicationContext(), ReligionMuslimActivity.class));
                }

                break;
            case R.id.religion2:
                if (pickedIndex != activity.selectedReligionId) {

                    activity.saveReligion("protestan", new Intent(activity.getApplicationContext(), ReligionChristianiActivity.class));
                }

                break;
            case R.id.religion3:
                if (pickedIndex != activity.selectedReligionId) {

                    activity.saveReligion("catholic", new Intent(activity.getApplicationContext(), ReligionCatholicActivity.class));
                }

                break;
            default:
                break;
        }
    }
}
