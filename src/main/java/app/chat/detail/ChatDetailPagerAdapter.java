/*
 * Supplies a three-page pager for a chat's detail screen: page 0 lists media, page 1 documents and
 * page 2 links. All three fragments are created once in the constructor, each given the room id,
 * name and type, and getItem hands back those same instances rather than making new ones.
 */
package app.chat.detail;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.chat.detail2.DocumentFragment;
import app.chat.detail2.LinkFragment;
import app.chat.detail2.MediaFragment;

public class ChatDetailPagerAdapter extends FragmentStatePagerAdapter {

    // get context
    private final Context context;

    // fragments
    private Fragment firstFragment, secondFragment, thirdFragment;

    public ChatDetailPagerAdapter(@NonNull FragmentManager fm, Context context, String roomId, String name, String type) {
        super(fm);
        // context
        this.context = context;

        // some argument
        Bundle args = new Bundle();
        // One Bundle object is built and given to all three fragments, so they all read the same
        // keys: roomId, roomName and roomType.
        args.putString("roomId", roomId);
        args.putString("roomName", name);
        args.putString("roomType", type);

        // initiate fragment
        firstFragment = new MediaFragment();
        secondFragment = new DocumentFragment();
        thirdFragment = new LinkFragment();

        // set its arguments
        firstFragment.setArguments(args);
        secondFragment.setArguments(args);
        thirdFragment.setArguments(args);
    }

    // fragment for the given page position
    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 returns the link fragment; getCount keeps positions
        // within 0 to 2.
        if (position == 0) {
            return firstFragment;
        } else if (position == 1) {
            return secondFragment;
        } else {
            return thirdFragment;
        }
    }

    // number of pages
    @Override
    public int getCount() {
        return 3;
    }
}
