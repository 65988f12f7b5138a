/*
 * Formats prices for display and sends like and unlike requests for an NFT.
 */
package app.intents;

import android.content.Context;

import app.util.JsonRequestBuilder;

import com.daltetec.sestyc.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NftUtil {
    public static String formatPrice(Context context, int amount){
        // Zero and negative amounts give an empty string, so nothing is shown for them.
        if (amount < 1){
            return "";
        }
        // Groups thousands with the default locale's separator. For example, 1500000 gives
        // "1,500,000" where that separator is a comma.
        NumberFormat decimalFormat = new DecimalFormat("#,###");

        String currency = "IDR ";
        String currentLanguage = context.getString(R.string.lang);

        // A lang string of "id" switches the prefix from "IDR " (with a space) to "Rp." (without
        // one).
        if (currentLanguage.equals("id")){
            currency = "Rp.";
        }

        return currency + decimalFormat.format(amount);
    }

    public static void likeNft(Context context, String nftId){
        // No listener is set, so the reply and any failure are ignored.
        JsonRequestBuilder.create(context)
                .setUrl("https://app.example/app/apis/android/nft/nft_like.php")
                .addParam("nft_id", nftId)
                .send();
    }

    public static void unlikeNft(Context context, String nftId){
        JsonRequestBuilder.create(context)
                .setUrl("https://app.example/app/apis/android/nft/nft_unlike.php")
                .addParam("nft_id", nftId)
                .send();
    }
}
