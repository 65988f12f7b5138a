/*
 * Runs when the user confirms a religion change. It picks the target from the activity's
 * selectedReligionId and acts only when that id differs from clickedId. Each target calls
 * saveReligion with its code and screen. For the Muslim target with an empty stored location, it
 * first shows LocationChooserSheet and leaves the save to MuslimSwitchListener. Ids other than the
 * three cases and cancellation do nothing.
 */
package com.daltetec.sestyc.Activities.Religion.Catholic;

import android.content.Intent;

import app.dialogs.ConfirmationSheet;
import app.picker.LocationChooserSheet;

import com.daltetec.sestyc.Activities.Religion.Christiani.ReligionChristianiActivity;
import com.daltetec.sestyc.Activities.Religion.Muslim.ReligionMuslimActivity;
import com.daltetec.sestyc.R;

// Used for when choosing a religion

// This is called when confirmed
// If user chooses Muslim:
//   - if muslim location not set, prompt location
//   - else just switch
// If user chooses Protestan/Catholic, just switch
class ReligionChangeConfirmListener implements ConfirmationSheet.ConfirmationListener {

    final ReligionChoiceListener choiceListener;
    /**
     * Id received with the selection event. When it equals selectedReligionId, confirming does
     * nothing.
     */
    final int clickedId;

    ReligionChangeConfirmListener(ReligionChoiceListener choiceListener, int clickedId) {
        this.choiceListener = choiceListener;
        this.clickedId = clickedId;
    }

    @Override
    public void onConfirmed() {
        switch (choiceListener.activity.selectedReligionId) {
            case R.id.religion1:  // muslim
                if (clickedId != choiceListener.activity.selectedReligionId) {
                    // An empty location means the Muslim switch cannot happen directly. The save
                    // waits for the location sheet.
                    String location = ReligionMuslimActivity.getReligionLocation(choiceListener.activity.getApplicationContext());

                    if (location.isEmpty()) {
                        // Prompt location - MuslimSwitchListener handles after save
                        LocationChooserSheet.create(choiceListener.activity.getApplicationContext())
                                .setListener(new MuslimSwitchListener(this))
                                .showIn(choiceListener.activity.getSupportFragmentManager());
                    } else {
                        choiceListener.activity.saveReligion("muslim", new Intent(
                                choiceListener.activity.getApplicationContext(),
                                ReligionMuslimActivity.class));
                    }
                }
                break;

            case R.id.religion2:  // protestan
                if (clickedId != choiceListener.activity.selectedReligionId) {
                    choiceListener.activity.saveReligion("protestan", new Intent(
                            choiceListener.activity.getApplicationContext(),
                            ReligionChristianiActivity.class));
                }
                break;

            case R.id.religion3:  // catholic
                if (clickedId != choiceListener.activity.selectedReligionId) {
                    // Starts a fresh ReligionCatholicActivity; saveReligion finishes the current
                    // instance on success.
                    choiceListener.activity.saveReligion("catholic", new Intent(
                            choiceListener.activity.getApplicationContext(),
                            ReligionCatholicActivity.class));
                }
                break;
        }
    }

    @Override
    public void onCanceled() {
        // Do nothing
    }

}
