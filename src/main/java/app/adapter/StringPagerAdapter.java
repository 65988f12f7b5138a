/*
 * Builds one pager page per string in items. Each page is a new StickerListFragment that receives
 * its string under the argument "key", and the page count follows the list's size.
 */
package app.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import app.sticker.StickerListFragment;

public class StringPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Held by reference, so the pager must be notified when this list changes size.
     */
    final ArrayList<String> items;

    public StringPagerAdapter(FragmentManager fragmentManager, ArrayList<String> items) {
        super(fragmentManager);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on every call. FragmentStatePagerAdapter calls this only when it
        // needs to create a page that it has not restored.
        Bundle arguments = new Bundle();
        arguments.putString("key", items.get(position));

        Fragment fragment;

        fragment = new StickerListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
