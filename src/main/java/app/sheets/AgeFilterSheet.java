/*
 * Bottom sheet for picking an age range with a two-thumb slider and returning it through
 * FilterListener. The caller sets the starting range and the listener with the chained setters,
 * then calls showSheet. setupDialog seeds the slider from minAge and maxAge. Each time a drag
 * ends, the rounded thumb values are written back to those fields and the label is refreshed. The
 * apply button passes the current pair to the listener and closes the sheet.
 */
package app.sheets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.util.LocaleUtils;

import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.slider.RangeSlider;

import java.util.ArrayList;
import java.util.List;

public class AgeFilterSheet extends BottomSheetDialogFragment {

    private TextView messageView;
    /**
     * Whole-number bounds shared by the slider, the label and the apply callback. Both stay 0 if
     * setAgeRange is never called.
     */
    private int minAge, maxAge;
    private FilterListener listener;

    public static AgeFilterSheet newInstance() {
        return new AgeFilterSheet();
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * With no listener the sheet still closes, and the chosen range goes nowhere.
     */
    private void onApplyClicked(View v) {
        if (listener != null)
            listener.onAgeRangeSelected(minAge, maxAge);
        dismiss();
    }

    @SuppressLint ("SetTextI18n")
    private void updateMessage() {
        if (getContext() == null) return;
        // For 18 and 30, the label reads "18 - 30 Tahun" when LocaleUtils.isIndonesian is true and
        // "18 - 30 Years" otherwise.
        if (LocaleUtils.isIndonesian(getContext()))
            messageView.setText(minAge + " - " + maxAge + " Tahun");
        else
            messageView.setText(minAge + " - " + maxAge + " Years");
    }

    /**
     * Call this before the sheet is shown, because setupDialog reads these fields only once, when
     * it builds the slider.
     */
    public AgeFilterSheet setAgeRange(int min, int max) {
        this.minAge = min;
        this.maxAge = max;
        return this;
    }

    public AgeFilterSheet setListener(FilterListener listener) {
        this.listener = listener;
        return this;
    }

    public void showSheet(FragmentManager fm) {
        show(fm, getTag());
    }

    @SuppressLint ("SetTextI18n")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        @SuppressLint ("InflateParams") View contentView = View.inflate(getContext(), R.layout.bs_call_me_filter_age, null);
        // After the content is attached, the view that hosts it gets a transparent background so
        // only the layout's own background shows.
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        if (getContext() == null) {
            dismiss();
        }

        ImageView closeBtn = contentView.findViewById(R.id.closeButton);
        closeBtn.setOnClickListener(v -> onCloseClicked(v));

        RangeSlider ageRangeSlider = contentView.findViewById(R.id.ageRangeSlider);
        messageView = contentView.findViewById(R.id.messageView);
        TextView selectButton = contentView.findViewById(R.id.selectButton);

        // Selected Range
        List<Float> ranges = new ArrayList<>();
        ranges.add((float) minAge);
        ranges.add((float) maxAge);
        // RangeSlider checks these values against its configured bounds and step size, so the
        // starting range has to fit them.
        ageRangeSlider.setValues(ranges);
        ageRangeSlider.setTrackHeight(20);

        // set color
        int activeCheckedTrackColor = ContextCompat.getColor(getContext(), R.color.secondary_blue);
        ageRangeSlider.setTrackInactiveTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.font_secondary_light)));
        ageRangeSlider.setTrackActiveTintList(ColorStateList.valueOf(activeCheckedTrackColor));
        ageRangeSlider.setThumbTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.primary_blue)));

        ageRangeSlider.addOnSliderTouchListener(new RangeSlider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull RangeSlider slider) {
                onTouchStart(slider);
            }

            @SuppressLint ("SetTextI18n")
            @Override
            public void onStopTrackingTouch(@NonNull RangeSlider slider) {
                applyRange(slider);
            }

            private void onTouchStart(@NonNull RangeSlider slider) {

            }

            private void applyRange(@NonNull RangeSlider slider) {
                // This runs only when a touch ends, so the label changes on release rather than
                // while dragging. Math.round turns 24.6 into 25 and 24.4 into 24.
                float valueMin = ageRangeSlider.getValues().get(0);
                float valueMax = ageRangeSlider.getValues().get(1);
                minAge = Math.round(valueMin);
                maxAge = Math.round(valueMax);
                updateMessage();
            }

        });


        // Show the initial range in the message
        updateMessage();
        selectButton.setOnClickListener(v -> onApplyClicked(v));
    }

}
