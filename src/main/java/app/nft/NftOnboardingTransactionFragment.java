/*
 * Shows another onboarding page with the same pattern: inflate the layout, keep the subtitle and
 * description views in fields, then fill both in English or Indonesian. Each subtitle has a
 * trailing phrase coloured with the primary blue through a span whose indices are counted by hand.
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

public class NftOnboardingTransactionFragment extends Fragment {

    TextView subtitleView, descriptionView;

    public NftOnboardingTransactionFragment() {
        // Required empty public constructor
    }

    /**
     * Resolves the colour on each call and needs an attached context.
     */
    private int primaryColor() {
        return ContextCompat.getColor(getContext(), R.color.primary_blue);
    }

    @SuppressLint("SetTextI18n")
    private void showEnglishText() {

        descriptionView.setText("On Lumio, you can buy or sell your NFTs in IDR. Lumio will handle every complex part of making transactions in the NFT world!");

        String subtitle = "NFT Transactions Have Never Been Easier!";
        Spannable spannable = new SpannableString(subtitle);
        // "Been" starts at index 28 and "Easier" ends at 38, so the end-exclusive range 28–39
        // colours "Been Easier" and not the "!".
        spannable.setSpan(new ForegroundColorSpan(primaryColor()), 28, 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleView.setText(spannable);
    }

    @SuppressLint("SetTextI18n")
    private void showIndonesianText() {
        descriptionView.setText("Di Lumio, kamu bisa membeli atau menjual NFT menggunakan Rupiah. Lumio telah menyediakan fitur supaya kamu bisa bertransaksi di dunia NFT dengan mudah!");

        String subtitle = "Transaksi NFT Belum Pernah Semudah Ini!";
        Spannable spannable = new SpannableString(subtitle);
        // "Semudah" starts at 27 and "Ini" ends at 37, so 27–38 colours "Semudah Ini" and leaves
        // the "!" uncoloured.
        spannable.setSpan(new ForegroundColorSpan(primaryColor()), 27, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleView.setText(spannable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.nft_onboarding_fragment_2, container, false);

        subtitleView = view.findViewById(R.id.subtitle);
        descriptionView = view.findViewById(R.id.description);

        // Only the exact value "eng" of the lang resource selects English. Any other value selects
        // Indonesian, and a missing context falls back to English.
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
