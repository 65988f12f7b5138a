/*
 * Supplies five onboarding pages to a pager. Each page fragment is created once as a field when
 * the adapter is built, getItem maps positions 0 to 4 onto those held instances, and getCount
 * fixes the page count at five.
 */
package onboarding;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class OnBoardingPagerAdapter extends FragmentStatePagerAdapter {
    Fragment firstPage = new OnBoardingFirstFragment();
    Fragment secondPage = new OnBoardingSecondFragment();
    Fragment thirdPage = new OnBoardingThirdFragment();
    Fragment fourthPage = new OnBoardingFourthFragment();
    Fragment fifthPage = new OnBoardingFifthFragment();

    public OnBoardingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return firstPage;
        } else if (position == 1) {
            return secondPage;
        } else if (position == 2) {
            return thirdPage;
        } else if (position == 3) {
            return fourthPage;
        } else  if (position == 4) {
            return fifthPage;
        } else {
            // Positions outside 0 to 4 get a newly created first-page fragment rather than a held
            // one.
            return new OnBoardingFirstFragment();
        }
    }

    /**
     * Drops the adapter's references to all five held pages; getItem returns these fields as they
     * are, so call this only once the pager no longer asks for items.
     */
    public void clearPages() {
        firstPage = null;
        secondPage = null;
        thirdPage = null;
        fourthPage = null;
        fifthPage = null;
    }

    @Override
    public int getCount() {
        return 5;
    }
}
