/*
 * Pages through three onboarding screens in a fixed order.
 */
package app.nft.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.nft.NftOnboardingFragment;
import app.nft.NftOnboardingIncomeFragment;
import app.nft.NftOnboardingTransactionFragment;

public class NftProfilePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    /**
     * Created once with the adapter and returned from getItem for positions 0 to 2, so each page
     * keeps the same instance. Any other position gets a new NftOnboardingFragment.
     */
    Fragment
            firstFragment = new NftOnboardingFragment(),
            secondFragment = new NftOnboardingTransactionFragment(),
            thirdFragment = new NftOnboardingIncomeFragment();

    public NftProfilePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // Fragment shown on the given page
    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return firstFragment;
        } else if (position == 1) {
            return secondFragment;
        } else if (position == 2) {
            return thirdFragment;
        } else {
            return new NftOnboardingFragment();
        }
    }

    // Number of pages
    @Override
    public int getCount() {
        return 3;
    }
}
