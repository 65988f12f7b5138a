package com.daltetec.sestyc.Activities.FullScreenVideo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

/**
 * Bottom sheet that SVidPlayerActivity opens with a swipe up: the more videos, apart from the one
 * playing, and a button to the video list. Choices go to the MoreVideosListener.
 */
public class MoreVideosDialog extends BottomSheetDialogFragment {

    public interface MoreVideosListener {
        void onOpenVideoList();
        void onVideoSelected(VideoItem video);
    }

    private MoreVideosListener listener;
    private final ArrayList<VideoItem> videos = new ArrayList<>();

    /**
     * Leaves the listener null, which setupDialog treats as a reason to dismiss.
     */
    public MoreVideosDialog() {}

    public MoreVideosDialog(String currentPostId, ArrayList<VideoItem> moreVideos, MoreVideosListener listener) {
        this.listener = listener;
        // The video that is playing is left out of the list.
        for (VideoItem video : moreVideos) {
            if (!video.getPostId().equals(currentPostId)) {
                videos.add(video);
            }
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.more_videos_bottom_sheet, null);
        dialog.setContentView(contentView);

        ((View) contentView.getParent())
                .setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // A sheet rebuilt by the system has no listener or videos, so it closes.
        if (listener == null) {
            dismiss();
            return;
        }

        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        TextView videoListButton = contentView.findViewById(R.id.videoListButton);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new MoreVideosAdapter(getContext(), videos));
        recyclerView.addOnItemTouchListener(new MoreVideosAdapter.ItemTouchListener(getContext(), recyclerView, new MoreVideosAdapter.ItemClickListener() {
            @Override
            public void onItemLongClick(View v, int position) {

            }

            @Override
            public void onItemClick(View v, int position) {
                if (position != RecyclerView.NO_POSITION) {
                    listener.onVideoSelected(videos.get(position));
                }
            }
        }));

        videoListButton.setOnClickListener(view -> listener.onOpenVideoList());
    }
}
