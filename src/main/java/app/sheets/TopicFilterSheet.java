/*
 * Bottom sheet for editing a free-text topic of at most 100 characters and returning it through
 * FilterListener. The caller sets the starting topic with setTopic before showing. setupDialog
 * fills the field and the counter, then attaches the text watcher. Each edit updates the count and
 * calls validateTopic, which restyles the field and enables or disables apply. Apply reads the
 * field text and passes it to the listener before closing.
 */
package app.sheets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.util.UserPrefs;

import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class TopicFilterSheet extends BottomSheetDialogFragment {

    private EditText input;
    private TextView countView;
    private TextView applyButton;
    /**
     * The topic the sheet opened with. setTopic keeps it non-null, so the length and equals calls
     * need no null checks.
     */
    private String topic = "";
    private FilterListener listener;
    private RelativeLayout inputContainer;
    private UserPrefs themeHelper;

    /**
     * There are three outcomes. Text equal to the starting topic disables apply, since nothing
     * changed. Text over 100 characters turns the counter and border red and disables apply. Any
     * other text restores the normal colours, enables apply and attaches its click handler. With
     * starting topic "music", typing "musics" enables apply, 101 characters disable it, and
     * deleting back to "music" disables it again.
     */
    private void validateTopic(String text) {
        if (!topic.equals(text)) {
            if (text.length() > 100) {
                countView.setTextColor(ContextCompat.getColor(requireContext(), R.color.absoluteRed));
                input.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.background_border_red_radius_20dp));
                applyButton.setEnabled(false);
                if (themeHelper.isDarkMode()) {
                    inputContainer.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.background_gray_hard_radius_20dp));
                } else {
                    inputContainer.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.background_soft_blue_radius_20dp));
                }
            } else {
                countView.setTextColor(ContextCompat.getColor(requireContext(), themeHelper.isDarkMode() ? R.color.font_secondary_light : R.color.font_secondary_dark));
                input.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.background_border_blue_radius_20dp));
                applyButton.setEnabled(true);
                inputContainer.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.background_blue_radius_20dp));
                // The apply click handler is attached only here, so the button gets one after the
                // first edit that yields a changed topic within the limit.
                applyButton.setOnClickListener(v -> onApplyClicked(v));
            }
        } else {
            applyButton.setEnabled(false);
            if (themeHelper.isDarkMode()) {
                inputContainer.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.background_gray_hard_radius_20dp));
            } else {
                inputContainer.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.background_soft_blue_radius_20dp));
            }
        }


    }

    public static TopicFilterSheet newInstance() {
        return new TopicFilterSheet();
    }

    private void onApplyClicked(View v) {
        // With no listener, or null text, nothing is reported, but the sheet still closes.
        if (listener != null)
            if (input.getText() != null)
                listener.onTopicSelected(input.getText().toString());
        dismiss();
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * Call this before the sheet is shown, because setupDialog copies topic into the field and the
     * counter only once.
     */
    public TopicFilterSheet setTopic(String topic) {
        this.topic = topic;
        if (topic == null)
            this.topic = "";
        return this;
    }

    public TopicFilterSheet setListener(FilterListener listener) {
        this.listener = listener;
        return this;
    }

    public void showSheet(FragmentManager fm) {
        show(fm, getTag());
    }

    private void bindInputListeners() {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressLint ("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int currentLength = s.length();
                // The counter shows the current length over the limit, such as "42/100". It keeps
                // counting past the limit, for example "105/100", while validateTopic marks the
                // overflow.
                countView.setText(currentLength + "/100");
                validateTopic(s.toString());
            }

            @Override
            public void afterTextChanged(Editable text) {

            }
        });
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    input.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.background_border_blue_radius_20dp));
                else
                    input.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.background_border_soft_gray_radius_20dp));
            }
        });
    }

    @SuppressLint ("SetTextI18n")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        @SuppressLint ("InflateParams") View contentView = View.inflate(getContext(), R.layout.bs_call_me_filter_topic, null);
        // Resize mode lets the window shrink when the keyboard opens, so the input stays visible
        // above it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        if (getContext() == null) {
            dismiss();
        }

        themeHelper = new UserPrefs(getContext());

        ImageView closeBtn = contentView.findViewById(R.id.closeButton);
        countView = contentView.findViewById(R.id.countLength);
        countView.setText(topic.length() + "/100");
        closeBtn.setOnClickListener(v -> onCloseClicked(v));

        input = contentView.findViewById(R.id.topicInput);
        // The text is set before bindInputListeners adds the watcher, so filling in the starting
        // topic does not trigger validateTopic.
        input.setText(topic);

        inputContainer = contentView.findViewById(R.id.selectButtonContainer);

        applyButton = contentView.findViewById(R.id.selectButton);

        bindInputListeners();
    }

}
