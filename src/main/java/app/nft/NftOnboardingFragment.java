/*
 * Fills the first NFT onboarding page with a description and a subtitle, in English or Indonesian
 * depending on whether the lang string resource equals "eng". In each subtitle a fixed character
 * range is painted in the primary blue color with a ForegroundColorSpan. The two views are looked
 * up in onCreateView before either text method runs.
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

// This Fragment serves as the first NFT onboarding page
public class NftOnboardingFragment extends Fragment {

    /**
     * Both text methods write to these fields, so they must be assigned first.
     */
    TextView subtitle;
    TextView description;

    private int getPrimaryBlueColor(){
        return ContextCompat.getColor(getContext(), R.color.primary_blue);
    }

    @SuppressLint("SetTextI18n")
    private void setEnglishText(){
        description.setText("NFT is the new way to show your arts or content. Along with the growing size of the NFT market, this is the perfect time to create your NFTs with Artvale!");

        Spannable wordToSpan = new SpannableString("Create Your Own NFT Right Now!");
        // Offsets 16 to 19 cover "NFT" in this subtitle, with the end exclusive, so changing the
        // wording means recounting them.
        wordToSpan.setSpan(new ForegroundColorSpan(getPrimaryBlueColor()), 16, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitle.setText(wordToSpan);
    }

    @SuppressLint("SetTextI18n")
    private void setIndonesianText(){
        description.setText("NFT adalah cara baru untuk menunjukkan hasil karyamu. Seiring berkembangnya pasar NFT, sekarang adalah saat yang paling tepat untuk membuat NFT kamu bersama Artvale!");

        Spannable wordToSpan = new SpannableString("Buat NFT Kamu Sekarang Juga!");
        // Offsets 5 to 8 cover "NFT" in the Indonesian subtitle.
        wordToSpan.setSpan(new ForegroundColorSpan(getPrimaryBlueColor()), 5, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitle.setText(wordToSpan);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.nft_onboarding_fragment_1, container, false);

        subtitle = rootView.findViewById(R.id.subtitle);
        description = rootView.findViewById(R.id.description);

        if (getContext() != null) {
            // Any lang value other than "eng" selects the Indonesian text.
            boolean useEnglish = getContext().getString(R.string.lang).equals("eng");

            if (useEnglish) {
                setEnglishText();
            } else {
                setIndonesianText();
            }
        }else{
            setEnglishText();
        }

        return rootView;
    }
}
