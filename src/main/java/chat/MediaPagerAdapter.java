/*
 * Turns each media entry of a chat room into a ShowImageVideoFragment page. Each page gets the
 * sender name, image and video URLs, media type, and the room's id and type as fragment arguments.
 */
package chat;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.chat.ui.ShowImageVideoFragment;

import com.daltetec.sestyc.Activities.Messaging.Model.ShowImagesObject;

import java.util.ArrayList;

/**
 * Pager adapter for swiping between images/videos in a room.
 */
public class MediaPagerAdapter extends FragmentPagerAdapter {

    final ArrayList<ShowImagesObject> media;
    final String chatRoomId;
    final String chatRoomType;

    public MediaPagerAdapter(FragmentManager fm, ArrayList<ShowImagesObject> images, String chatRoomType, String chatRoomId) {
        super(fm);
        this.chatRoomId = chatRoomId;
        this.chatRoomType = chatRoomType;
        media = images;
    }

    @Override
    public int getCount() {
        // Returns the media count. getItem reads media by the same index, so valid positions run from 0
        // to size - 1.
        return media.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter keeps created pages in the FragmentManager and calls getItem only
        // for a position that has no fragment yet. A page is therefore normally built once per
        // position while that manager holds it.
        Fragment fragment = new ShowImageVideoFragment();

        Bundle args = new Bundle();
        ShowImagesObject dataShow = media.get(position);
        args.putString("display_name", dataShow.getSenderName());
        args.putString("image_url", dataShow.getImageUrl());
        args.putString("video_url", dataShow.getVideoUrl());
        args.putString("chat_room_id", chatRoomId);
        args.putString("chat_room_type", chatRoomType);
        args.putInt("type", dataShow.getType());

        fragment.setArguments(args);

        return fragment;

    }
}
