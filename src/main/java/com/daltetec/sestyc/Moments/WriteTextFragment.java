package com.daltetec.sestyc.Moments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.daltetec.sestyc.R;

/**
 * Text page of MediaPagerAdapter: the post text and its font, as on DiscoverTextUploadActivity
 * (1 to 256 characters; the font_spinner position is the font_family sent). Every change of the
 * text goes to the host's TextListener.
 */
public class WriteTextFragment extends Fragment {

    /**
     * Spinner positions index this array, in the order of the font_spinner entries.
     */
    final int[] fontResources = {
            R.font.poppins_light,
            R.font.bangers,
            R.font.comic_neue,
            R.font.open_sans_condensed,
            R.font.quick_sand,
    };

    private EditText textInput;
    private int fontIndex = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);

        Spinner fontSpinner = new Spinner(requireContext());
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(requireContext(), R.array.font_spinner, R.layout.spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
        fontSpinner.setAdapter(spinnerAdapter);
        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fontIndex = position;
                textInput.setTypeface(ResourcesCompat.getFont(requireContext(), fontResources[position]));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        textInput = new EditText(requireContext());
        textInput.setGravity(Gravity.TOP | Gravity.START);
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (getActivity() instanceof TextListener) {
                    ((TextListener) getActivity()).onTextChanged(s.toString());
                }
            }
        });

        root.addView(fontSpinner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(textInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    public boolean hasValidText() {
        return textInput != null && textInput.length() > 0 && textInput.length() <= 256;
    }

    public String getPostText() {
        return textInput == null ? "" : textInput.getText().toString();
    }

    public int getFontFamily() {
        return fontIndex;
    }
}
