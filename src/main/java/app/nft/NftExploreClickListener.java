/*
 * Handles the see-all tap on the NFT home page by starting NftPageActivity from the explore
 * fragment it was built with, passing the tapped NftHomePage as the extra "nft_home_page".
 */
package app.nft;

import android.content.Intent;

import app.nft.ui.NftHomePageAdapter;

import com.daltetec.sestyc.Activities.Nft.NftPageActivity;

import com.daltetec.sestyc.Objects.NftHomePage;

public final class NftExploreClickListener implements NftHomePageAdapter.OnSeeAllClickListener {

    public final NftExploreFragment NFTExplorePage;

    public NftExploreClickListener(NftExploreFragment NFTExplorePage) {
        this.NFTExplorePage = NFTExplorePage;
    }

    @Override
    public void onSeeAllClick(NftHomePage currentNftHomePage, int currentNftHomePagePosition) {
        NFTExplorePage.startActivity(new Intent(NFTExplorePage.getContext(), NftPageActivity.class)
                .putExtra("nft_home_page", currentNftHomePage));
    }
}
