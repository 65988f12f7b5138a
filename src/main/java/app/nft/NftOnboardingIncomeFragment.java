/*
 * Shows one onboarding page and sets its description and subtitle in code, in English or
 * Indonesian. onCreateView inflates the layout, stores the two text views in fields, then calls
 * exactly one of the two text methods, and both methods rely on those fields. Each subtitle gets
 * one part of its text coloured through a character-range span.
 */
package app.nft;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.daltetec.sestyc.R;

public class NftOnboardingIncomeFragment extends Fragment {

    TextView subtitleView, descriptionView;

    public NftOnboardingIncomeFragment() {
        // Required empty public constructor
    }

    /**
     * Looks up the highlight colour from resources on every call, so the fragment must be attached
     * to a context.
     */
    private int primaryColor() {
        return ContextCompat.getColor(getContext(), R.color.primary_blue);
    }

    @SuppressLint("SetTextI18n")
    private void showEnglishText() {

        descriptionView.setText("By selling your NFTs on Lumio, you have entered the Crypto world where everybody can make extra income from their creations!");

        String subtitle = "Unlimited Income!";
        Spannable spannable = new SpannableString(subtitle);
        // The span runs from 0 to 9 with the end excluded, which covers the nine letters of
        // "Unlimited". Changing the wording means counting these indices again.
        spannable.setSpan(new ForegroundColorSpan(primaryColor()), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleView.setText(spannable);
    }

    @SuppressLint("SetTextI18n")
    private void showIndonesianText() {
        descriptionView.setText("Dengan menjual NFT kamu di Lumio, kamu telah memasuki dunia Crypto di mana semua orang dapat menghasilkan uang dari karya mereka!");

        String subtitle = "Pendapatan Yang Tak Terbatas!";
        Spannable spannable = new SpannableString(subtitle);
        // "Pendapatan" fills 0–9, "Yang" 11–14 and "Tak" starts at 16, and "Terbatas" ends at 27.
        // So 16 to 28 colours "Tak Terbatas" and leaves the final "!" plain.
        spannable.setSpan(new ForegroundColorSpan(primaryColor()), 16, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleView.setText(spannable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.nft_onboarding_fragment_3, container, false);

        subtitleView = view.findViewById(R.id.subtitle);
        descriptionView = view.findViewById(R.id.description);

        // The lang string resource picks the language: exactly "eng" gives English and any other
        // value gives Indonesian. English is also used when there is no context.
        if (getContext() == null) {
            // to prevent unexpected nullpointerexception
            showEnglishText();
        } else if (getContext().getString(R.string.lang).equals("eng")) {
            showEnglishText();
        } else {
            showIndonesianText();
        }

        return view;
    }
}
