/*
 * Runs after the location sheet reports a saved location during a switch to Muslim, and asks the
 * activity to save "muslim" and open ReligionMuslimActivity. The activity is reached through the
 * confirm listener and its choice listener. Dismissing the sheet does nothing, so the religion
 * stays unchanged.
 */
package com.daltetec.sestyc.Activities.Religion.Catholic;

import android.content.Intent;

import app.picker.LocationChooserSheet;

import com.daltetec.sestyc.Activities.Religion.Muslim.ReligionMuslimActivity;

// Called when location is saved after choosing Muslim
// Just switches religion
class MuslimSwitchListener implements LocationChooserSheet.LocationListener {

    /**
     * Kept only to reach choiceListener.activity.
     */
    final ReligionChangeConfirmListener confirmListener;

    MuslimSwitchListener(ReligionChangeConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onLocationSaved() {
        // The activity starts the Muslim screen and finishes itself only if the server answers
        // "1".
        confirmListener.choiceListener.activity.saveReligion("muslim", new Intent(
                confirmListener.choiceListener.activity.getApplicationContext(),
                ReligionMuslimActivity.class));
    }

    @Override
    public void onLocationDismissed() {
    }

}
