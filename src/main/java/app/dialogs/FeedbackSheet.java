/*
 * Collects feedback as six toggleable option labels plus a free-text comment and hands both to a
 * ReviewCallback. setupDialog fills the titles, hint, option labels and submit text from a
 * ReviewObjects and wires each option to its toggle method. Each option's state lives in its own
 * boolean field; a toggle flips that field and restyles the tapped label, and selectedOptions
 * reads the six fields in order when submit is pressed. Submit passes the joined labels and the
 * comment to onFeedbackSubmitted and closes the sheet. A null review, as left by the no-arg
 * constructor, closes the sheet before inflating.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.daltetec.sestyc.Objects.ReviewObjects;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class FeedbackSheet extends BottomSheetDialogFragment {
    private ReviewObjects review;
    private ReviewCallback listener;
    private EditText commentInput;
    /**
     * Supplies colors and drawables for the option styling; it comes from the constructor, not
     * from getContext().
     */
    private Context context;
    /**
     * Only affects unselected options; a selected option uses the light font color in both themes.
     */
    private boolean lightTheme;

    public FeedbackSheet() {
    }

    public FeedbackSheet(Context context, ReviewObjects review, ReviewCallback listener, boolean lightTheme) {
        this.context = context;
        this.review = review;
        this.listener =  listener;
        this.lightTheme =  lightTheme;
    }


    /**
     * All start false, so a new sheet has nothing selected, and submitting with no taps sends an
     * empty option string.
     */
    boolean option1Selected = false;
    boolean option2Selected = false;
    boolean option3Selected = false;
    boolean option4Selected = false;
    boolean option5Selected = false;
    boolean option6Selected = false;

    /**
     * Example: in a dark theme a selected option gets font_primary_light and an unselected one
     * font_primary_dark; in a light theme both get font_primary_light and only the background
     * tells them apart.
     */
    private int optionTextColor(boolean enabled) {
        if (enabled) {
            return context.getResources().getColor(R.color.font_primary_light);
        } else {
            if (lightTheme) {
                return context.getResources().getColor(R.color.font_primary_light);
            } else {
                return context.getResources().getColor(R.color.font_primary_dark);
            }
        }
    }

    /**
     * Joins the selected labels in option order with commas and no spaces. Example: options 2 and
     * 5 selected with labels Slow and Crashes gives Slow,Crashes, and a single selection gives
     * just its label. A separator is added only once the string is non-empty, so an empty label
     * selected earlier adds no leading comma.
     */
    private String selectedOptions() {
        String selectedOptions = "";
        if (option1Selected) selectedOptions += review.getOption1();
        if (option2Selected) {
            selectedOptions += selectedOptions.length() == 0 ? review.getOption2() : "," + review.getOption2();
        }
        if (option3Selected) {
            selectedOptions += selectedOptions.length() == 0 ? review.getOption3() : "," + review.getOption3();
        }
        if (option4Selected) {
            selectedOptions += selectedOptions.length() == 0 ? review.getOption4() : "," + review.getOption4();
        }
        if (option5Selected) {
            selectedOptions += selectedOptions.length() == 0 ? review.getOption5() : "," + review.getOption5();
        }
        if (option6Selected) {
            selectedOptions += selectedOptions.length() == 0 ? review.getOption6() : "," + review.getOption6();
        }
        return selectedOptions;
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * Each toggle method flips its flag first, so the color and background below reflect the new
     * state.
     */
    private void toggleOption1(TextView textView, View view) {
        option1Selected = !option1Selected;
        textView.setTextColor(optionTextColor(option1Selected));
        textView.setBackground(ContextCompat.getDrawable(context, option1Selected ? R.drawable.rating_item_enabled : R.drawable.rating_item_disabled));
    }

    private void toggleOption2(TextView textView, View view) {
        option2Selected = !option2Selected;
        textView.setTextColor(optionTextColor(option2Selected));
        textView.setBackground(ContextCompat.getDrawable(context, option2Selected ? R.drawable.rating_item_enabled : R.drawable.rating_item_disabled));
    }

    private void toggleOption3(TextView textView, View view) {
        option3Selected = !option3Selected;
        textView.setTextColor(optionTextColor(option3Selected));
        textView.setBackground(ContextCompat.getDrawable(context, option3Selected ? R.drawable.rating_item_enabled : R.drawable.rating_item_disabled));
    }

    private void toggleOption4(TextView textView, View view) {
        option4Selected = !option4Selected;
        textView.setTextColor(optionTextColor(option4Selected));
        textView.setBackground(ContextCompat.getDrawable(context, option4Selected ? R.drawable.rating_item_enabled : R.drawable.rating_item_disabled));
    }

    private void toggleOption5(TextView textView, View view) {
        option5Selected = !option5Selected;
        textView.setTextColor(optionTextColor(option5Selected));
        textView.setBackground(ContextCompat.getDrawable(context, option5Selected ? R.drawable.rating_item_enabled : R.drawable.rating_item_disabled));
    }

    private void toggleOption6(TextView textView, View view) {
        option6Selected = !option6Selected;
        textView.setTextColor(optionTextColor(option6Selected));
        textView.setBackground(ContextCompat.getDrawable(context, option6Selected ? R.drawable.rating_item_enabled : R.drawable.rating_item_disabled));
    }

    /**
     * The comment is sent even when empty; the listener must be non-null, so the sheet is built
     * with the four-argument constructor.
     */
    private void onSubmitClicked(View view) {
        listener.onFeedbackSubmitted(selectedOptions(), commentInput.getText().toString());
        dismiss();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        if (review == null) { dismiss(); return; }
        final View contentView = View.inflate(getContext(), R.layout.bs_feedback_input, null);
        dialog.setContentView(contentView);
        ((View) contentView.getParent())
                .setBackgroundColor(getResources().getColor(android.R.color.transparent));

        TextView closeButton = contentView.findViewById(R.id.closeButton2);
        closeButton.setOnClickListener(this::onCloseClicked);

        TextView titleTextView = contentView.findViewById(R.id.title);
        titleTextView.setText(review.getInputTitle());

        TextView title2TextView = contentView.findViewById(R.id.title2);
        title2TextView.setText(review.getInputTitle2());

        // Kept in a field because onSubmitClicked reads its text after setupDialog returns.
        commentInput = contentView.findViewById(R.id.input);
        commentInput.setHint(review.getInputHint());

        // Options
        TextView option1 = contentView.findViewById(R.id.option1);
        TextView option2 = contentView.findViewById(R.id.option2);
        TextView option3 = contentView.findViewById(R.id.option3);
        TextView option4 = contentView.findViewById(R.id.option4);
        TextView option5 = contentView.findViewById(R.id.option5);
        TextView option6 = contentView.findViewById(R.id.option6);

        option1.setText(review.getOption1());
        option2.setText(review.getOption2());
        option3.setText(review.getOption3());
        option4.setText(review.getOption4());
        option5.setText(review.getOption5());
        option6.setText(review.getOption6());

        // Each lambda captures its own TextView, so a tap restyles only the option that was
        // tapped.
        option1.setOnClickListener((view) -> toggleOption1(option1, view));
        option2.setOnClickListener((view) -> toggleOption2(option2, view));
        option3.setOnClickListener((view) -> toggleOption3(option3, view));
        option4.setOnClickListener((view) -> toggleOption4(option4, view));
        option5.setOnClickListener((view) -> toggleOption5(option5, view));
        option6.setOnClickListener((view) -> toggleOption6(option6, view));

        // Submit Button
        TextView submitButton = contentView.findViewById(R.id.submit);
        submitButton.setText(review.getInputSubmit());
        submitButton.setOnClickListener(this::onSubmitClicked);
    }
}
