/*
 * Builds explicit intents for the NFT screens, with each factory filling in the extras its target
 * reads, so callers only pass ids or objects and then call startActivity. Several screens share
 * NftActivity, which receives an integer ACTION extra alongside any id or NFT; the values used are
 * 0, 1, 2 and 4.
 */
package app.intents;

import android.content.Context;
import android.content.Intent;

import com.daltetec.sestyc.Activities.Nft.NftActivity;
import com.daltetec.sestyc.Activities.Nft.NftBuyActivity;
import com.daltetec.sestyc.Activities.Nft.NftDetailActivity;
import com.daltetec.sestyc.Activities.Nft.NftInboxActivity;
import com.daltetec.sestyc.Activities.Nft.NftOfferActivity;
import com.daltetec.sestyc.Activities.Nft.NftProfileActivity;
import com.daltetec.sestyc.Activities.Nft.NftSellActivity;
import com.daltetec.sestyc.Objects.Nft;

public class NftIntents {
    public static Intent createBuyIntent(Context context, String nftId){
        Intent intent = new Intent(context, NftBuyActivity.class);
        intent.putExtra("nft_id", nftId);
        return intent;
    }

    public static Intent createPostIntent(Context context, String postId){
        Intent intent = new Intent(context, NftActivity.class);
        // ACTION 1 comes with POST_ID. The other NftActivity factories set no post id.
        intent.putExtra("ACTION", 1);
        intent.putExtra("POST_ID", postId);
        return intent;
    }

    public static Intent createHomeIntent(Context context){
        Intent intent = new Intent(context, NftActivity.class);
        intent.putExtra("ACTION", 0);
        return intent;
    }

    public static Intent createFeedIntent(Context context){
        Intent intent = new Intent(context, NftActivity.class);
        intent.putExtra("ACTION", 4);
        return intent;
    }

    public static Intent createNftIntent(Context context, Nft nft){
        Intent intent = new Intent(context, NftActivity.class);
        intent.putExtra("ACTION", 2);
        // Stored under "NFT" here but under "nft" in createDetailIntent. Extra keys are
        // case-sensitive, so each screen must read its own spelling.
        intent.putExtra("NFT", nft);
        return intent;
    }

    /**
     * The display picture is the first parameter but is written last, under OWNER_DISPLAY_PICTURE.
     * creatorId maps to OWNER_ID and creatorUserName to OWNER_USER_NAME.
     */
    public static Intent createProfileIntent(
            Context context,
            String displayPicture,
            String creatorId,
            String creatorUserName){

        Intent intent = new Intent(context, NftProfileActivity.class);
        intent.putExtra("OWNER_ID", creatorId);
        intent.putExtra("OWNER_USER_NAME", creatorUserName);
        intent.putExtra("OWNER_DISPLAY_PICTURE", displayPicture);
        return intent;
    }

    public static Intent createDetailIntent(Context context, Nft nft){
        Intent intent = new Intent(context, NftDetailActivity.class);
        intent.putExtra("nft", nft);
        return intent;
    }

    public static Intent createInboxIntent(Context context){
        // The inbox screen is opened with no extras.
        return new Intent(context, NftInboxActivity.class);
    }

    public static Intent createOfferIntent(Context context, String nftId){
        Intent intent = new Intent(context, NftOfferActivity.class);
        intent.putExtra("nft_id", nftId);
        return intent;
    }

    public static Intent createSellIntent(Context context, String nftId,
                                          String nftTitle, String nftDescription){
        Intent intent = new Intent(context, NftSellActivity.class);
        // Buy, offer and sell all use the same lowercase nft_id key.
        intent.putExtra("nft_id", nftId);
        intent.putExtra("nft_title", nftTitle);
        intent.putExtra("nft_description", nftDescription);
        return intent;
    }
}
