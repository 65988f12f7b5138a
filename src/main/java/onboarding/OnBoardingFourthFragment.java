/*
 * Inflates the fourth onboarding page and writes its subtitle and description. The two TextViews
 * are found in onCreateView, then R.string.lang decides the language: "eng" gives English text,
 * any other value Indonesian, and no context gives English. In both variants the leading words of
 * the subtitle are tinted primary_blue through a ForegroundColorSpan.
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

public class OnBoardingFourthFragment extends Fragment {
    /**
     * Set in onCreateView before either text setter is called; both setters write into these
     * views.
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
        descriptionView.setText("With the Popularity and Lucky Spin events, everyone can make some extra cash!");

        Spannable spannableSubtitle = new SpannableString("Cash Rewards");
        // Indices 0 to 4 color only "Cash", leaving "Rewards" in the default color.
        spannableSubtitle.setSpan(new ForegroundColorSpan(getPrimaryColor()), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleView.setText(spannableSubtitle);
    }

    @SuppressLint("SetTextI18n")
    private void setIndonesianText() {
        descriptionView.setText("Lewat Event Pengguna Terpopuler dan Lucky Spin, para pengguna bisa mendapatkan uang jajan loh");

        Spannable spannableSubtitle = new SpannableString("Hadiah Uang Tunai");
        // Indices 0 to 11 color "Hadiah Uang" (6 letters, a space, 4 letters), leaving "Tunai"
        // uncolored.
        spannableSubtitle.setSpan(new ForegroundColorSpan(getPrimaryColor()), 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleView.setText(spannableSubtitle);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.on_boarding_fragment_4, container, false);

        subtitleView = rootView.findViewById(R.id.subtitle);
        descriptionView = rootView.findViewById(R.id.description);

        if (getContext() != null) {
            String language = getContext().getString(R.string.lang);

            // Only the exact string "eng" selects English; every other lang value falls to
            // setIndonesianText.
            if (language.equals("eng")) {
                setEnglishText();
            } else {
                setIndonesianText();
            }
        } else {
            setEnglishText();
        }
        return rootView;
    }
}
