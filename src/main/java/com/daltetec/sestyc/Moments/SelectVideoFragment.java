package com.daltetec.sestyc.Moments;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters2.SelectVideoAdapter;

import com.daltetec.sestyc.Objects.SelectMediaVideo;

import java.io.File;
import java.util.ArrayList;

/**
 * Video page of MediaPagerAdapter: a four-column grid of the device's videos, newest first, with
 * one pick at a time. A pick, or undoing it, goes to the host's MediaSelectionListener.
 */
public class SelectVideoFragment extends Fragment {

    private final ArrayList<SelectMediaVideo> videos = new ArrayList<>();
    private SelectVideoAdapter videoAdapter;
    private int selectedIndex = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        videoAdapter = new SelectVideoAdapter(requireContext(), videos, this::onVideoClicked);
        recyclerView.setAdapter(videoAdapter);
        if (videos.isEmpty()) loadVideos();
        return recyclerView;
    }

    private void loadVideos() {
        String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DURATION};
        Cursor cursor = requireContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Video.Media._ID);
        if (cursor == null) return;
        for (int i = cursor.getCount() - 1; i >= 0; i--) {
            cursor.moveToPosition(i);
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            if (path != null) {
                videos.add(new SelectMediaVideo(path,
                        cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))));
            }
        }
        cursor.close();
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * A tap on the picked video undoes the pick; it is then reported as not valid.
     */
    private void onVideoClicked(int position) {
        if (selectedIndex >= 0) {
            videos.get(selectedIndex).setSelected(false);
            videoAdapter.notifyItemChanged(selectedIndex);
        }
        boolean picked = position != selectedIndex;
        selectedIndex = picked ? position : -1;
        videos.get(position).setSelected(picked);
        videoAdapter.notifyItemChanged(position);

        String path = videos.get(position).getVideoPath();
        if (getActivity() instanceof MediaSelectionListener) {
            ((MediaSelectionListener) getActivity()).onVideoSelected(path, picked && new File(path).isFile());
        }
    }
}
