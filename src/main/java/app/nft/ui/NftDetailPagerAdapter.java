package app.nft.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.daltetec.sestyc.Objects.Nft;
import com.daltetec.sestyc.Objects.NftOffer;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import app.nft.NftDetailFragment;
import app.nft.NftOfferFragment;

/**
 * Pager for a single NFT. Page 0 shows its details and page 1 shows its offers.
 */
public class NftDetailPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    private final Context context;
    private final Nft nft;
    private final ArrayList<NftOffer> offers;

    private Fragment detailFragment, offerFragment;

    public NftDetailPagerAdapter(FragmentManager fm, Context context, Nft nft, ArrayList<NftOffer> offers) {
        super(fm);
        this.context = context;
        this.nft = nft;
        this.offers = offers;
    }

    // Tab title for the given page
    @Override
    public CharSequence getPageTitle(int position) {
        // Every position other than 0 gets the offer title, so only positions 0 and 1 are
        // expected.
        if (position == 0) {
            return context.getString(R.string.nft_detail_tab_detail);
        } else {
            return context.getString(R.string.nft_detail_tab_offer);
        }
    }

    // Fragment shown on the given page
    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            // A new fragment is built on each call. The field only holds the most recent one.
            detailFragment = new NftDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("nft", nft);
            detailFragment.setArguments(bundle);
            return detailFragment;
        } else {
            offerFragment = new NftOfferFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("nft", nft);
            // The offer list is stored as a Serializable, so when the bundle is saved the
            // ArrayList and every NftOffer in it must serialize.
            bundle.putSerializable("nft_offer", offers);
            offerFragment.setArguments(bundle);
            return offerFragment;
        }
    }

    /**
     * Rebuilds both pages, so they read the offer list again after the caller has refilled it.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    // POSITION_NONE makes notifyDataSetChanged replace each page with a new one from getItem.
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    // Number of pages
    @Override
    public int getCount() {
        // Fixed at 2 to match the two branches in the title and fragment lookups.
        return 2;
    }
}
