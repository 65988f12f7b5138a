/*
 * Binds a list of frame file names to rows that each load their image from the
 * display-picture-frame storage path. The row whose name equals
 * SetPictureFrameActivity.currentFrame shows a "used" indicator. Tapping a frame image reports its
 * adapter position to the hosting Context, which must implement FrameSelectListener because the
 * constructor casts it.
 */
package com.daltetec.sestyc.Activities.Settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class PictureFrameAdapter extends RecyclerView.Adapter<PictureFrameAdapter.PictureFrameViewHolder> {
    private final ArrayList<String> frames;
    private final Context context;

    public final FrameSelectListener listener;
    interface FrameSelectListener {
        void onFrameSelected(int position);
    }

    public PictureFrameAdapter(Context context, ArrayList<String> frames) {
        this.context = context;
        this.frames = frames;
        // This cast throws ClassCastException during construction if the Context doesn't implement
        // FrameSelectListener.
        listener = (FrameSelectListener) this.context;
    }

    @NonNull
    @Override
    public PictureFrameAdapter.PictureFrameViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int count) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.picture_frame_item_list, viewGroup, false);
        return new PictureFrameAdapter.PictureFrameViewHolder(v);
    }

    private void onFrameClicked(int position, View requester) {
        listener.onFrameSelected(position);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull PictureFrameAdapter.PictureFrameViewHolder holder, int position) {
        String frame = frames.get(position);
        // Both branches are needed because holders are recycled. A holder that last showed the
        // current frame would otherwise keep its indicator on an unrelated frame. INVISIBLE keeps
        // the indicator's space, so rows line up whether or not they are marked.
        if (SetPictureFrameActivity.currentFrame.equals(frame)) holder.usedIndicator.setVisibility(View.VISIBLE);
        else holder.usedIndicator.setVisibility(View.INVISIBLE);
        String frameUrl = ("https://storage.example/app-main/display-picture-frame/" + frame);
        ImageLoader.with(context)
                .setUrl(frameUrl)
                .into(holder.frameImage);
        // The position captured here is an index into frames as the list stood at bind time, and
        // it is the only value the listener receives.
        holder.frameImage.setOnClickListener(requester -> onFrameClicked(position, requester));
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    public static class PictureFrameViewHolder extends RecyclerView.ViewHolder {
        final ImageView frameImage;
        final TextView usedIndicator;

        public PictureFrameViewHolder(@NonNull View itemView) {
            super(itemView);
            frameImage = itemView.findViewById(R.id.pictureFrame);
            usedIndicator = itemView.findViewById(R.id.usedIndicator);
        }
    }
}
