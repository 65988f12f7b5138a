/*
 * Shows a list of camera mode labels in a RecyclerView, one text item per label, and reports taps
 * to a listener as the label's index. The adapter keeps the caller's list reference, so changes to
 * that list appear only once the adapter is notified.
 */
package com.daltetec.sestyc.Camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class CameraModeAdapter extends RecyclerView.Adapter<CameraModeAdapter.ModeViewHolder> {
    private final Context context;
    final ArrayList<String> modes;
    /**
     * Each label's width is three fifths of this value.
     */
    final int itemWidth;
    final RecyclerView recyclerView;
    ModeSelectListener listener;

    /**
     * Receives the index into modes of the tapped label.
     */
    public interface ModeSelectListener{
        void onModeSelected(int position);
    }

    public CameraModeAdapter(Context context, ArrayList<String> modes, int itemWidth, RecyclerView recyclerView, ModeSelectListener listener){
        this.context = context;
        this.modes = modes;
        this.itemWidth = itemWidth;
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    /**
     * Only the position is forwarded; the tapped view is unused.
     */
    private void onModeClicked(int position, View view){
        listener.onModeSelected(position);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull ModeViewHolder holder, int position) {
        holder.modeText.setText(modes.get(position));
        // Multiplying before dividing keeps integer precision: itemWidth 7 gives 21/5 = 4, whereas
        // 7/5*3 would give 3.
        holder.modeText.setWidth(itemWidth*3/5);

        // The listener is replaced on every bind and captures the position bound at that time.
        holder.modeText.setOnClickListener((View view)->{
            onModeClicked(position, view);
        });
    }

    @NonNull
    @Override
    public ModeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_mode_item, parent, false);

        return new ModeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return modes.size();
    }


    public static class ModeViewHolder extends RecyclerView.ViewHolder {
        final TextView modeText;

        public ModeViewHolder(@NonNull View itemView) {
            super(itemView);
            // The item layout must contain a TextView with id textView.
            modeText = itemView.findViewById(R.id.textView);
        }
    }

}
