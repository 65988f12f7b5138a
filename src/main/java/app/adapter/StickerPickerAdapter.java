/*
 * Shows a list of stickers, given as file names, as images loaded from the sticker asset path. It
 * adds no click handling itself. Callers attach StickerPickerTouchListener to the RecyclerView to
 * get tap and long-press callbacks, each carrying the child view and its adapter position.
 * getItemViewType returns the position, so every row is its own view type. All view types still
 * inflate the same layout and use the same holder.
 */
package app.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class StickerPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each entry is a sticker file name appended directly to the sticker asset path when bound.
     */
    private final ArrayList<String> stickers;
    private final Context context;
    private final int viewTypeOne = 100;
    private final int viewTypeTwo = 101;
    private final int viewTypeThree = 102;
    private final int viewTypeFour = 103;
    private final int viewTypeFive = 200;
    private final int viewTypeSix = 201;
    private final int viewTypeSeven = 202;
    private final int viewTypeEight = 203;


    public StickerPickerAdapter(Context context, ArrayList<String> stickers) {
        this.stickers = stickers;
        this.context = context;
    }

    /**
     * Implemented by the caller and passed to StickerPickerTouchListener, not to the adapter.
     */
    public interface StickerPickerItemListener {
        void onItemLongPress(View view, int position);
        void onItemClick(View view, int position);
    }

    /**
     * Watches touches on the RecyclerView without consuming them. A GestureDetector decides which
     * touches count as a tap or a long press.
     */
    public static class StickerPickerTouchListener implements RecyclerView.OnItemTouchListener {

        private final StickerPickerItemListener itemListener;
        private final GestureDetector gestureDetector;

        public StickerPickerTouchListener(Context context, final RecyclerView recyclerView, final StickerPickerItemListener listener) {
            this.itemListener = listener;
            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent return true on the up
                    // event of a single tap. onInterceptTouchEvent uses that as its click signal.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The long press is reported with the child under the touch and the position
                    // getChildAdapterPosition gives for that child.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        // The position from getChildAdapterPosition can be
                        // RecyclerView.NO_POSITION while the child is being removed or a layout is
                        // pending.
                        listener.onItemLongPress(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });

        }
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // The child is looked up before the detector runs, from the same event coordinates.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Every event goes through the detector, so a release off the items still ends its
            // long press; a click is reported only on a child while a listener is set.
            boolean tapped = gestureDetector.onTouchEvent(e);
            if (child != null && itemListener != null && tapped) {
                // The position passed here can also be RecyclerView.NO_POSITION for a child in
                // transition.
                itemListener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            // Always false, so the RecyclerView keeps handling scrolling and flings, and this
            // listener only observes events.
            return false;
        }

        /**
         * Left empty because RecyclerView calls this only for a listener that intercepted, and
         * this one never does.
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }

    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public int getItemViewType(int position) {
        String stickerName = stickers.get(position);
        // Using the position as the view type puts every row in its own recycled-view pool. In
        // effect a view is reused only for the same position.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_picker, parent, false);
        return new StickerPickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String sticker = stickers.get(position);
        // The cast holds because onCreateViewHolder creates every holder as a
        // StickerPickerViewHolder.
        StickerPickerViewHolder stickerPickerHolder =  (StickerPickerViewHolder) holder;
        ImageLoader.with(context)
                .setUrl("https://files.example/assets/stickers/" + sticker)
                .into(stickerPickerHolder.stickerImage);
    }

    public static class StickerPickerViewHolder extends RecyclerView.ViewHolder {
        final ImageView stickerImage;

        public StickerPickerViewHolder(View itemView) {
            super(itemView);
            stickerImage = itemView.findViewById(R.id.stickerDisplay);
        }
    }

}
