/*
 * Lists photo filters in a RecyclerView, picking the item layout from a type string fixed at
 * construction: "story" gets the story layout and any other value the regular one, and names are
 * shown only for "moment". Each preview is a fixed drawable chosen by position, not taken from the
 * filter object, and a background card marks items whose object is flagged selected. The adapter
 * never changes those flags itself; they must be set on the list and the adapter notified for the
 * highlight to move. FilterTouchListener runs list touches through a GestureDetector and reports
 * taps and long presses with the item view and adapter position, never intercepting.
 */
package com.daltetec.sestyc.PhotoEditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {


    private final ArrayList<CustomFilterObject> filters;
    private final Context context;
    private final Bitmap previewBitmap;
    /**
     * Must not be null, since creating and binding both call equals on it.
     */
    private final String filterType;


    public FilterAdapter(Context context, ArrayList<CustomFilterObject> filterObjects, Bitmap originalImage, String type) {
        this.context = context;
        this.filters = filterObjects;
        this.previewBitmap = originalImage;


        this.filterType = type;
    }


    /**
     * Both item layouts need the background and filterPreview ids, which every bind uses;
     * filterName is only used when the type is "moment".
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {

        final MaterialCardView imageCard;
        final MaterialCardView backgroundCard;

        final ImageView previewImage;
        final TextView nameText;


        public FilterViewHolder(View itemView) {
            super(itemView);
            backgroundCard = itemView.findViewById(R.id.background);
            previewImage = itemView.findViewById(R.id.filterPreview);
            imageCard = itemView.findViewById(R.id.filterImage);
            nameText = itemView.findViewById(R.id.filterName);
        }
    }


    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        // viewType is ignored, so every item in one adapter uses the same layout; for example
        // "moment" falls to filter_object_item.
        if (filterType.equals("story")) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.story_filter_object_item, parent, false);
            return new FilterViewHolder(view);

        }
        else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.filter_object_item, parent, false);
            return new FilterViewHolder(view);

        }





    }




    @Override
    public void onBindViewHolder(@NonNull FilterAdapter.FilterViewHolder holder, int position) {

        CustomFilterObject object = filters.get(position);


        // For other types the name view keeps whatever text the layout gives it.
        if (filterType.equals("moment")) {
            holder.nameText.setText(object.getFilterName());
        }


        // Previews match the filters only if the list keeps this order: none, negative, posterize,
        // saturate, temperature, vignette, black and white, due tone, fish eye, gray scale. A
        // position of 10 or more hits no case, so a reused holder keeps its previous image.
        switch (position) {
            case 0: {
                holder.previewImage.setImageResource(R.drawable.filter_none);
                break;
            }
            case 1: {
                holder.previewImage.setImageResource(R.drawable.filter_negative);
                break;
            }
            case 2: {
                holder.previewImage.setImageResource(R.drawable.filter_posterize);
                break;
            }

            case 3: {
                holder.previewImage.setImageResource(R.drawable.filter_saturate);
                break;
            }
            case 4: {
                holder.previewImage.setImageResource(R.drawable.filter_temperature);
                break;
            }
            case 5: {
                holder.previewImage.setImageResource(R.drawable.filter_vignette);
                break;
            }
            case 6: {
                holder.previewImage.setImageResource(R.drawable.filter_black_white);
                break;
            }

            case 7: {
                holder.previewImage.setImageResource(R.drawable.filter_due_tone);
                break;
            }
            case 8: {
                holder.previewImage.setImageResource(R.drawable.filter_fish_eye);
                break;
            }

            case 9: {
                holder.previewImage.setImageResource(R.drawable.filter_gray_scale);
                break;
            }
        }


        // INVISIBLE rather than GONE keeps the card's space, so items keep one size whether
        // selected or not.
        if (object.isSelected()) {
            holder.backgroundCard.setVisibility(View.VISIBLE);
        }else {
            holder.backgroundCard.setVisibility(View.INVISIBLE);
        }

    }


    @Override
    public int getItemCount() {
        return filters.size();
    }








    public static class FilterTouchListener implements RecyclerView.OnItemTouchListener {

        private final GestureDetector gestureDetector;
        private final OnFilterClickListener listener;


        public FilterTouchListener(Context c, RecyclerView recyclerView, OnFilterClickListener l) {
            listener = l;

            // Returning true from onSingleTapUp makes the detector's onTouchEvent return true on a
            // tap's finger-up, which onInterceptTouchEvent takes as a click; long presses are
            // reported from the callback below.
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
            // Looked up before the detector runs, from this event's point; if that point is
            // between items, child is null and no click goes out.
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            boolean tapped = gestureDetector.onTouchEvent(e);
            if (child != null && listener != null && tapped) {
                listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
            }
            // Returning false never takes the touch, so scrolling and item views still receive it.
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
     * Positions come from getChildAdapterPosition and can be RecyclerView.NO_POSITION (-1).
     */
    public interface OnFilterClickListener {
        void onItemLongClick(View view, int position);

        void onItemClick(View view, int position);
    }







}
