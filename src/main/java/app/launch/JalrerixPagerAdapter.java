/*
 * Feeds a ViewPager2 one fragment per JalrerixContent item, in list order. Each item supplies its
 * own fragment instances. createFragment chooses one by item type and ad type and gives it a
 * Bundle with the position and, where it applies, the serializable content or ad. The adapter
 * keeps the caller's list reference rather than a copy, so changes made to that list show once the
 * caller notifies the adapter.
 */
package app.launch;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.daltetec.sestyc.Objects.AdContainer;
import com.daltetec.sestyc.Objects.JalrerixContent;

import java.util.ArrayList;

public class JalrerixPagerAdapter extends FragmentStateAdapter {
    private final ArrayList<JalrerixContent> contents;

    public JalrerixPagerAdapter(@NonNull FragmentActivity fragmentActivity, ArrayList<JalrerixContent> contents) {
        super(fragmentActivity);
        this.contents = contents;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Ad content (102); ad type 101 = native, 103 = image, 104 = video
        if (contents.get(position).getItemType() == 102) {
            AdContainer adContainer = contents.get(position).getJalrerixAds();

            // An ad item whose ad type is not 101, 103 or 104 falls through to the normal-content
            // path below.
            if (adContainer.getType() == 101) {
                // The native path passes only the position; the ad itself is not put into the
                // bundle.
                Fragment adFragment = contents.get(position).getAdFragment();
                Bundle b = new Bundle();
                b.putInt("position", position);
                adFragment.setArguments(b);
                return adFragment;
            } else if (adContainer.getType() == 103) {
                Fragment adBannerFragment = contents.get(position).getAdBannerFragment();
                Bundle b = new Bundle();
                b.putInt("position", position);
                b.putSerializable("image_ad", adContainer.getImageAd());
                adBannerFragment.setArguments(b);
                return adBannerFragment;
            } else if (adContainer.getType() == 104) {
                Fragment adNativeFragment = contents.get(position).getAdNativeFragment();
                Bundle b = new Bundle();
                b.putInt("position", position);
                b.putSerializable("video_ad", adContainer.getVideoAd());
                adNativeFragment.setArguments(b);
                return adNativeFragment;
            }
        }

        // Normal Content
        Fragment jalrerixFragment = contents.get(position).getJalrerixFragment();
        // Content items pass themselves as a Serializable under "jalrerix_content", together with
        // the position.
        Bundle b = new Bundle();
        b.putSerializable("jalrerix_content", contents.get(position));
        b.putInt("position", position);
        jalrerixFragment.setArguments(b);
        return jalrerixFragment;
    }

    @Override
    public int getItemCount() {
        // The count is the full list size, with ad items included.
        return contents.size();
    }
}
