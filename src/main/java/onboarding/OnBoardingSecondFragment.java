/*
 * Inflates the second onboarding page and sets its subtitle and description. After onCreateView
 * finds the two TextViews, the R.string.lang value selects a text method: "eng" for English,
 * anything else for Indonesian, and English when there is no context. Each method colors the first
 * words of the subtitle with primary_blue.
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

public class OnBoardingSecondFragment extends Fragment {
    /**
     * Filled in by onCreateView's lookups; the text methods assume these are already set.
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
        descriptionView.setText("With the Nearby People and Chatting Features in Woilo, you can easily find new friends!");

        Spannable spannableSubtitle = new SpannableString("Find New Friends Easily");
        // Indices 0 to 16 cover "Find New Friends" (4, space, 3, space, 7 letters), so "Easily"
        // keeps the default color.
        spannableSubtitle.setSpan(new ForegroundColorSpan(getPrimaryColor()), 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleView.setText(spannableSubtitle);
    }

    @SuppressLint("SetTextI18n")
    private void setIndonesianText() {
        descriptionView.setText("Lewat Fitur Teman Sekitar dan Chatting di Woilo, kamu bisa menemukan teman baru dengan mudah");

        Spannable spannableSubtitle = new SpannableString("Cari Teman Dengan Mudah");
        // Indices 0 to 10 cover "Cari Teman" (4 letters, a space, 5 letters); the numbers are
        // hard-coded and must be recounted if the wording changes.
        spannableSubtitle.setSpan(new ForegroundColorSpan(getPrimaryColor()), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleView.setText(spannableSubtitle);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.on_boarding_fragment_2, container, false);

        subtitleView = rootView.findViewById(R.id.subtitle);
        descriptionView = rootView.findViewById(R.id.description);

        if (getContext() != null) {
            String language = getContext().getString(R.string.lang);

            if (language.equals("eng")) {
                setEnglishText();
            } else {
                setIndonesianText();
            }
        } else {
            // No context means no lang resource to read, so English is used as the default.
            setEnglishText();
        }
        return rootView;
    }
}
