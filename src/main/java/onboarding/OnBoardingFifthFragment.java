/*
 * Inflates the fifth onboarding page and fills its subtitle and description. onCreateView looks up
 * both TextViews first, then chooses a text method from the R.string.lang resource; each method
 * writes into those views and colors part of the subtitle with primary_blue. On this page both
 * methods set identical text.
 */
package onboarding;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.daltetec.sestyc.R;

public class OnBoardingFifthFragment extends Fragment {
    /**
     * Assigned in onCreateView before either text method runs; the text methods depend on that
     * order.
     */
    TextView subtitleView;
    TextView descriptionView;

    private
    @ColorInt
    int getPrimaryColor() {
        return ContextCompat.getColor(getContext(), R.color.primary_blue);
    }

    @SuppressLint("SetTextI18n")
    private void setEnglishText() {
        descriptionView.setText("Dari Indonesia, Oleh Indonesia, Untuk Indonesia");

        Spannable spannableSubtitle = new SpannableString("Karya Anak Bangsa");
        // Indices 6 to 17 cover "Anak Bangsa" and end at the string's length of 17;
        // exclusive-exclusive means text inserted at either edge stays uncolored.
        spannableSubtitle.setSpan(new ForegroundColorSpan(getPrimaryColor()), 6, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleView.setText(spannableSubtitle);
    }

    @SuppressLint("SetTextI18n")
    private void setIndonesianText() {
        descriptionView.setText("Dari Indonesia, Oleh Indonesia, Untuk Indonesia");

        Spannable spannableSubtitle = new SpannableString("Karya Anak Bangsa");
        spannableSubtitle.setSpan(new ForegroundColorSpan(getPrimaryColor()), 6, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleView.setText(spannableSubtitle);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.on_boarding_fragment_5, container, false);

        subtitleView = rootView.findViewById(R.id.subtitle);
        descriptionView = rootView.findViewById(R.id.description);

        if (getContext() != null) {
            String language = getContext().getString(R.string.lang);

            // Any lang value other than "eng" selects the Indonesian method.
            if (language.equals("eng")) {
                setEnglishText();
            } else {
                setIndonesianText();
            }
        } else {
            // With no context the lang resource cannot be read, so the English method is chosen by
            // default.
            setEnglishText();
        }
        return rootView;
    }
}
