/*
 * Inflates the first onboarding page and sets its subtitle and description in one of two
 * languages. onCreateView binds both TextViews, then reads R.string.lang: "eng" picks the English
 * strings, any other value the Indonesian ones, and a missing context falls back to English. Each
 * variant colors the opening words of the subtitle with primary_blue.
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

public class OnBoardingFirstFragment extends Fragment {
    /**
     * Bound in onCreateView; the text setters only work after that lookup.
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
        descriptionView.setText("Photo Sharing, Short Videos, Chatting, and many more");

        Spannable spannableSubtitle = new SpannableString("Everything You Need Is In Woilo");
        // Indices 0 to 19 color "Everything You Need" (10 letters, space, 3 letters, space, 4
        // letters) and leave the remaining words uncolored.
        spannableSubtitle.setSpan(new ForegroundColorSpan(getPrimaryColor()), 0, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleView.setText(spannableSubtitle);
    }

    @SuppressLint("SetTextI18n")
    private void setIndonesianText() {
        descriptionView.setText("Berbagi Foto, Video Singkat, Chatting, Teman Sekitar, Berita Terkini, dan masih banyak lagi");

        Spannable spannableSubtitle = new SpannableString("Semua Fitur Ada di Woilo");
        // Indices 0 to 11 color "Semua Fitur"; the span ends are fixed numbers, so changing the
        // string means recounting them.
        spannableSubtitle.setSpan(new ForegroundColorSpan(getPrimaryColor()), 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleView.setText(spannableSubtitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.on_boarding_fragment_1, container, false);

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
            setEnglishText();
        }
        return rootView;
    }
}
