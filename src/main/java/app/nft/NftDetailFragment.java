/*
 * Shows an NFT's description and public address, trimming the description to three lines with a
 * tappable label at its end. ellipsizeText trims the text after layout and passes the result to
 * buildReadMoreSpan, whose click restores the full text kept in the view's tag and calls
 * ellipsizeText again in the opposite mode.
 */
package app.nft;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.ui.text.ColoredLinkSpan;

import com.daltetec.sestyc.Objects.Nft;
import com.daltetec.sestyc.R;

// This Fragment serves as an NFT Page detail
public class NftDetailFragment extends Fragment {

    /**
     * Links only the first occurrence of endString; if endString is absent, the text comes back
     * with no link. isFromTop true means the view is trimmed, so a click expands it with no line
     * limit and the read_less label, while false trims it back to three lines.
     */
    private SpannableStringBuilder buildReadMoreSpan(Spanned spanned, TextView description, int length, String endString, boolean isFromTop){
        String string = spanned.toString();
        SpannableStringBuilder span = new SpannableStringBuilder(spanned);
        if (string.contains(endString)) {
            span.setSpan(new ColoredLinkSpan(false){
                @Override
                public void onClick(@NonNull View widget) {
                    String spanText = " "+getContext().getString(R.string.read_more);
                    String spanCollapseText = " "+getContext().getString(R.string.read_less);
                    description.setLayoutParams(description.getLayoutParams());
                    // The tag holds the untrimmed text, so each toggle trims from the original
                    // rather than from an already shortened string.
                    description.setText(description.getTag()
                            .toString(), TextView.BufferType.SPANNABLE);
                    description.invalidate();
                    if (isFromTop){
                        ellipsizeText(description, -1, spanCollapseText, false);
                    }else{
                        ellipsizeText(description, 3, spanText, true);
                    }
                }
            }, string.indexOf(endString), string.indexOf(endString)+endString.length(), 0);
        }
        return span;
    }

    /**
     * The tag is set only on the first call, which keeps the original text for later toggles.
     * maxLines 0 trims to one line, a positive value trims only when the text runs past that many
     * lines, and a negative value keeps every line and appends the label.
     */
    public void ellipsizeText(TextView descriptionText, int maxLines, String endString, boolean isFromTop){

        if (descriptionText.getTag() == null) {
            descriptionText.setTag(descriptionText.getText());
        }

        ViewTreeObserver viewTreeObserver = descriptionText.getViewTreeObserver();
        // getLayout() is null until the view is laid out, so the trimming waits for the layout
        // callback.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try{
                    // Removed first so it runs once, because the setText calls below cause further
                    // layouts.
                    descriptionText.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int endOffset;
                    if (maxLines == 0){
                        endOffset = descriptionText.getLayout().getLineEnd(0);
                        String text = descriptionText.getText().subSequence(0, endOffset - endString.length() + 1) + getContext().getString(R.string.dots) + endString;
                        descriptionText.setText(text);
                    }else if (maxLines > 0 && descriptionText.getLineCount() <= maxLines) {
                        // This branch also takes text of exactly maxLines lines, so the next
                        // branch only sees longer text; here the text stays as it is.
                        endOffset = descriptionText.getLayout().getLineEnd(0);
                        String text = descriptionText.getText().toString();
                        descriptionText.setText(text);
                    } else if (maxLines > 0 && descriptionText.getLineCount() >= maxLines) {
                        // Example: maxLines 3, line three ending at offset 120 and a 10-character
                        // endString give subSequence(0, 111), followed by the dots and endString.
                        endOffset = descriptionText.getLayout().getLineEnd(maxLines - 1);
                        String text = descriptionText.getText().subSequence(0, endOffset - endString.length() + 1) + getContext().getString(R.string.dots) + endString;
                        descriptionText.setText(text);
                    } else {
                        endOffset = descriptionText.getLayout().getLineEnd(descriptionText.getLayout().getLineCount() - 1);
                        String text = descriptionText.getText().subSequence(0, endOffset) + getContext().getString(R.string.dots) + endString;
                        descriptionText.setText(text);
                    }
                    // Without LinkMovementMethod, taps would not reach the clickable span.
                    descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
                    descriptionText.setText(
                            buildReadMoreSpan(new SpannableString(descriptionText.getText().toString()), descriptionText, endOffset, endString, isFromTop),
                            TextView.BufferType.SPANNABLE);
                }catch(Exception ex){
                    // Any failure, such as a cut point below zero, is only logged, and the view
                    // keeps the last text set.
                    ex.printStackTrace();
                }
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.nft_detail_fragment, container, false);

        // jika tidak ada data, langsung return agar tidak crash
        if (getArguments() == null){
            return rootView;
        }

        Nft nft = (Nft) getArguments().getSerializable("nft");

        // Deklarasi child view milik this fragment
        TextView nftDescription = rootView.findViewById(R.id.nftDescription);
        TextView nftBlockChainInformation = rootView.findViewById(R.id.nftBlockChainInformation);

        // Set isi pada kontainer
        nftDescription.setText(nft.getNftDescription().length() > 0?nft.getNftDescription():"-");
        String spanText = " "+getContext().getString(R.string.read_more);
        ellipsizeText(nftDescription, 3, spanText, true);
        nftBlockChainInformation.setText(nft.getPublicAddress());

        return rootView;
    }
}
