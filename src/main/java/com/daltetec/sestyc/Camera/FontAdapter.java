package com.daltetec.sestyc.Camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.FontTypeItemBinding;

import com.daltetec.sestyc.R;

import java.util.ArrayList;

/**
 * The row of fonts for the text tool of the camera and the story editor: each card shows "Aa" in
 * its font. The selected card has a white stroke, the others the inactive one. The first font
 * starts selected, as the callers' selectedFontIndex does. A tap on another card selects it and
 * reports its position (the caller resets the card it had); a tap on the selected card reports
 * onFontDeselected.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    private final ArrayList<Integer> fonts;
    private final Context context;
    private final FontSelectionCallback callback;
    private int selectedPosition = 0;

    public interface FontSelectionCallback {
        void onFontSelected(int position);

        void onFontDeselected();
    }

    /**
     * fonts holds font resource ids (R.font.*), in the order the positions are reported.
     */
    public FontAdapter(ArrayList<Integer> fonts, Context context, FontSelectionCallback callback) {
        this.fonts = fonts;
        this.context = context;
        this.callback = callback;
    }

    private void onFontClicked(FontViewHolder holder, View v) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        if (position == selectedPosition) {
            callback.onFontDeselected();
        } else {
            selectedPosition = position;
            holder.binding.card.setStrokeColor(ContextCompat.getColor(context, R.color.colorWhite));
            callback.onFontSelected(position);
        }
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.font_type_item, parent, false);
        return new FontViewHolder(FontTypeItemBinding.bind(view));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
        holder.binding.fontTypeTitle.setText("Aa");
        holder.binding.fontTypeTitle.setTypeface(ResourcesCompat.getFont(context, fonts.get(position)));
        holder.binding.card.setStrokeColor(ContextCompat.getColor(context,
                position == selectedPosition ? R.color.colorWhite : R.color.inactiveWhite));
        holder.binding.card.setOnClickListener(v -> onFontClicked(holder, v));
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    public static class FontViewHolder extends RecyclerView.ViewHolder {
        final FontTypeItemBinding binding;

        public FontViewHolder(@NonNull FontTypeItemBinding binding) {
            super(binding.card);
            this.binding = binding;
        }
    }
}
