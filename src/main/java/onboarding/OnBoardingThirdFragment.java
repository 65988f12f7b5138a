/*
 * Inflates the third onboarding page and fills its subtitle and description. onCreateView binds
 * the TextViews, then R.string.lang picks the language: "eng" yields English, any other value
 * Indonesian, and a null context English. The first two subtitle words are tinted primary_blue
 * with a ForegroundColorSpan in either language.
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

public class OnBoardingThirdFragment extends Fragment {
    /**
     * Assigned in onCreateView; the text setters must run after these lookups.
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
        descriptionView.setText("Everyone in Woilo has the same chance to go viral!");

        Spannable spannableSubtitle = new SpannableString("Going Viral Made Easy");
        // Indices 0 to 11 color "Going Viral" (5 letters, a space, 5 letters).
        spannableSubtitle.setSpan(new ForegroundColorSpan(getPrimaryColor()), 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleView.setText(spannableSubtitle);
    }

    @SuppressLint("SetTextI18n")
    private void setIndonesianText() {
        descriptionView.setText("Semua pengguna di Woilo memiliki kesempatan yang sama untuk viral di Woilo");

        Spannable spannableSubtitle = new SpannableString("Jadi Viral Lebih Mudah");
        // Indices 0 to 10 color "Jadi Viral"; the end is one less than in English because "Jadi"
        // has four letters against the five of "Going".
        spannableSubtitle.setSpan(new ForegroundColorSpan(getPrimaryColor()), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleView.setText(spannableSubtitle);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.on_boarding_fragment_3, container, false);

        subtitleView = rootView.findViewById(R.id.subtitle);
        descriptionView = rootView.findViewById(R.id.description);

        if (getContext() != null) {
            String language = getContext().getString(R.string.lang);

            // Any lang value other than "eng" falls through to the Indonesian text.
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
