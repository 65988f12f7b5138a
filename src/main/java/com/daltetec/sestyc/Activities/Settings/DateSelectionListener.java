/*
 * Takes the date confirmed in the Material date picker, writes it into the edit-profile screen's
 * birth date field as day-month-year, and then has that screen recompute its save button state.
 */
package com.daltetec.sestyc.Activities.Settings;

import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class DateSelectionListener implements MaterialPickerOnPositiveButtonClickListener<Long> {

    final SettingEditProfileActivity activity;

    DateSelectionListener(SettingEditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositiveButtonClick(Long selection) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The selection is epoch milliseconds at UTC midnight and is formatted in UTC.
        String date = dateFormat.format(new Date(selection));
        activity.birthDateInput.setText(date);
        // The birth date field has no text watcher, so this call is the only thing that refreshes
        // the save button after a pick.
        activity.updateSaveButton();
    }

}
