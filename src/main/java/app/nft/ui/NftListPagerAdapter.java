/*
 * Builds the tabs of a user's NFT lists: created NFTs, owned NFTs and, when the signed-in user is
 * the owner, the NFTs they are offering. Every page is an NftProfileFragment configured through
 * arguments: a list endpoint, a follow-up endpoint, the owner id and the empty-state title and
 * message. Tab titles are not derived from the pages; the caller supplies them in order through
 * addTitle.
 */
package app.nft.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.util.UserPrefs;

import com.daltetec.sestyc.R;

import java.util.ArrayList;
import java.util.List;

import app.nft.NftProfileFragment;

public class NftListPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    private final Context context;
    /**
     * Filled only by addTitle. getPageTitle indexes it directly, so it must hold at least getCount
     * entries before tabs are drawn: 3 for the owner, 2 for anyone else.
     */
    private final List<String> titles = new ArrayList<>();
    private final String ownerId;
    /**
     * Read on every getCount and getItem call to compare the signed-in user id with ownerId.
     */
    private final UserPrefs session;

    public NftListPagerAdapter(FragmentManager fm, Context context, String ownerId) {
        super(fm);
        this.context = context;
        this.ownerId = ownerId;
        this.session = new UserPrefs(context);
    }

    // The owner sees an extra "offering" page
    @Override
    public int getCount() {
        return session.getUserId().equals(ownerId) ? 3 : 2;
    }

    // Tab title for the given page
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    // Fragment shown on the given page
    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment with fresh arguments, so pages share no argument bundle.
        NftProfileFragment fragment = new NftProfileFragment();
        Bundle bundle = new Bundle();

        // Uses the same check as getCount(), and the two must agree. Position 1 is the offering list for
        // the owner but the owned list for anyone else.
        if (session.getUserId().equals(ownerId)) {
            // Owner order: position 0 is created NFTs, 1 is offering NFTs, and 2 or any higher
            // position is owned NFTs.
            if (position == 0) {
                bundle.putString("URL", "https://nft-host.example/app/apis/android/nft/get_created_nft_list.php");
                bundle.putString("EXTENSION_URL", "https://nft-host.example/app/apis/android/nft/get_created_nft_list_extension.php");
                bundle.putString("OWNER_ID", ownerId);
                bundle.putString("BLANK_TITLE", context.getString(R.string.nft_created_nft_empty));
                bundle.putString("BLANK_MESSAGE", context.getString(R.string.nft_created_nft_empty_message));
            } else if (position == 1) {
                bundle.putString("URL", "https://nft-host.example/app/apis/android/nft/get_offering_nft_list.php");
                bundle.putString("EXTENSION_URL", "https://nft-host.example/app/apis/android/nft/get_offering_nft_list_extension.php");
                bundle.putString("OWNER_ID", ownerId);
                bundle.putString("BLANK_TITLE", context.getString(R.string.nft_offering_empty));
                bundle.putString("BLANK_MESSAGE", context.getString(R.string.nft_offering_empty_message));
            } else {
                bundle.putString("URL", "https://nft-host.example/app/apis/android/nft/get_nft_list.php");
                bundle.putString("EXTENSION_URL", "https://nft-host.example/app/apis/android/nft/get_nft_list_extension.php");
                bundle.putString("OWNER_ID", ownerId);
                bundle.putString("BLANK_TITLE", context.getString(R.string.nft_my_nft_empty));
                bundle.putString("BLANK_MESSAGE", context.getString(R.string.nft_my_nft_empty_message));
            }
        } else {
            // Order for other viewers: position 0 is created NFTs, and 1 or any higher position is
            // owned NFTs. The empty-state texts are worded for someone else's profile.
            if (position == 0) {
                bundle.putString("URL", "https://nft-host.example/app/apis/android/nft/get_created_nft_list.php");
                bundle.putString("EXTENSION_URL", "https://nft-host.example/app/apis/android/nft/get_created_nft_list_extension.php");
                bundle.putString("OWNER_ID", ownerId);
                bundle.putString("BLANK_TITLE", context.getString(R.string.nft_created_nft_empty_other));
                bundle.putString("BLANK_MESSAGE", context.getString(R.string.nft_created_nft_empty_message_other));
            } else {
                bundle.putString("URL", "https://nft-host.example/app/apis/android/nft/get_nft_list.php");
                bundle.putString("EXTENSION_URL", "https://nft-host.example/app/apis/android/nft/get_nft_list_extension.php");
                bundle.putString("OWNER_ID", ownerId);
                bundle.putString("BLANK_TITLE", context.getString(R.string.nft_my_nft_empty_other));
                bundle.putString("BLANK_MESSAGE", context.getString(R.string.nft_my_nft_empty_message_other));
            }
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Titles are positional: the first one added names page 0, the second names page 1, and so on.
     */
    public void addTitle(String title) {
        titles.add(title);
    }
}
