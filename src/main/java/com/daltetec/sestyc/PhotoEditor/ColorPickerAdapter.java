/*
 * Shows color swatches in a RecyclerView, each a card filled with its CustomColorObject's color
 * string, with a check shown only on the item at selectedPosition. A tap stores that item's
 * adapter position and redraws every item, which moves the check. ColorTouchListener separately
 * runs list touches through a GestureDetector and reports taps and long presses, with the item
 * view and position, to an OnColorClickListener. It never intercepts, so the items still get their
 * clicks.
 */
package com.daltetec.sestyc.PhotoEditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder> {


    private final ArrayList<CustomColorObject> colors;
    /**
     * Starts at 0, so the first swatch shows as chosen before any tap.
     */
    int selectedPosition = 0;
    final Context context;


    public ColorPickerAdapter(Context context, ArrayList<CustomColorObject> colorObjectArrayList) {
        this.context = context;
        this.colors = colorObjectArrayList;
    }


    public static class ColorViewHolder extends RecyclerView.ViewHolder {

        final MaterialCardView colorCard;
        final ImageView selectedIndicator;


        public ColorViewHolder(View itemView) {
            super(itemView);
            colorCard = itemView.findViewById(R.id.colorDisplay);
            selectedIndicator = itemView.findViewById(R.id.selectedColorIndicator);
        }
    }


    @NonNull
    @Override
    public ColorPickerAdapter.ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.color_object_item, parent, false);
        return new ColorViewHolder(view);
    }


    /**
     * The position is read at click time, so it is right even if items moved since binding;
     * redrawing every item is what hides the old check.
     */
    private void onColorItemClicked(ColorViewHolder holder, View v) {
        selectedPosition = holder.getAdapterPosition();
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull ColorPickerAdapter.ColorViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // Color.parseColor throws IllegalArgumentException for a string it can't read, that is one
        // not in "#RRGGBB" or "#AARRGGBB" form and not a known color name.
        CustomColorObject object = colors.get(position);
        holder.colorCard.setCardBackgroundColor(Color.parseColor(object.getColor()));

        // The check drawable follows position, not color: black on the first swatch, white on all
        // others.
        if (position == 0) {
            holder.selectedIndicator.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.finish_black));
        }else {
            holder.selectedIndicator.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.finish_white));
        }

        int selectedVisibility = position == selectedPosition ? View.VISIBLE : View.GONE;
        holder.selectedIndicator.setVisibility(selectedVisibility);

        // Set again on every bind since holders are reused; capturing the holder rather than
        // position keeps the clicked position current.
        holder.itemView.setOnClickListener((v) -> {
            onColorItemClicked(holder, v);
        });

    }

    @Override
    public int getItemCount() {
        return colors.size();
    }




    public static class ColorTouchListener implements RecyclerView.OnItemTouchListener {

        private final GestureDetector gestureDetector;
        private final OnColorClickListener listener;


        public ColorTouchListener(Context c, RecyclerView recyclerView, OnColorClickListener l) {
            listener = l;

            // Returning true here makes the detector report the finger-up of a tap, which
            // onInterceptTouchEvent treats as a click.
            gestureDetector = new GestureDetector(c, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true; //This method is triggered when user do single tap on the screen.
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    //This method is triggered when user make a long press on the screen.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });

        }


        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            // The child is taken from this event's point, so for a tap the finger-up point picks
            // the item; between items it is null and nothing is reported.
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            boolean tapped = gestureDetector.onTouchEvent(e);
            if (tapped && child != null && listener != null) {
                listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    /**
     * Positions can be RecyclerView.NO_POSITION (-1) for a view being removed.
     */
    public interface OnColorClickListener {
        void onItemLongClick(View view, int position);

        void onItemClick(View view, int position);
    }







}
