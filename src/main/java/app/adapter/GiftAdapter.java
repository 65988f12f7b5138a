/*
 * Lists shop gifts in a RecyclerView with an image, name and price, and reports the tapped gift to
 * the hosting Context, which the constructor casts to GiftListener. Binding loads the image by
 * appending the gift's path to a fixed storage base, and it shows a free label when the price is
 * zero or less. Taps on the image, the price or the name all lead to the same onGiftSelected call.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daltetec.sestyc.Objects.SestycGift;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {

    private final ArrayList<SestycGift> gifts;
    private final Context context;
    public final GiftListener listener;

    public GiftAdapter(Context context, ArrayList<SestycGift> gifts) {
        this.gifts = gifts;
        this.context = context;
        // Throws ClassCastException here if the Context does not implement GiftListener.
        this.listener = (GiftListener) this.context;
    }

    @Override
    public void onBindViewHolder(GiftViewHolder holder, int position) {

        SestycGift gift = gifts.get(position);

        // Glide loads the image asynchronously into the row's ImageView.
        Glide.with(context)
                .load("https://storage.example/shop-main/gift/" + gift.getGiftUrl())
                .into(holder.image);

        // Example: a price of 50 shows "50", while 0 shows the localized free string.
        if (gift.getGiftPrice() > 0)
            holder.price.setText(String.valueOf(gift.getGiftPrice()));
        else
            holder.price.setText(context.getString(R.string.sestyc_shop_free));

        holder.name.setText(gift.getGiftName());

        holder.image.setOnClickListener(view -> onGiftImageClicked(gift, view));
        holder.price.setOnClickListener(view -> onGiftPriceClicked(gift, view));
        holder.name.setOnClickListener(view -> onGiftNameClicked(gift, view));
    }

    /**
     * The three click handlers differ only in which view was tapped; each passes the bound gift
     * and ignores the view.
     */
    private void onGiftImageClicked(SestycGift gift, View view) {
        listener.onGiftSelected(gift);
    }

    private void onGiftPriceClicked(SestycGift gift, View view) {
        listener.onGiftSelected(gift);
    }

    private void onGiftNameClicked(SestycGift gift, View view) {
        listener.onGiftSelected(gift);
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sestyc_gift_item_list, parent, false);

        return new GiftViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    /**
     * Looks each widget up once per created row, so binding does not search the view tree again.
     */
    public static class GiftViewHolder extends RecyclerView.ViewHolder {

        final TextView name;
        final TextView price;
        final ImageView image;

        public GiftViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.giftName);
            price = itemView.findViewById(R.id.giftPrice);
            image = itemView.findViewById(R.id.giftDisplay);
        }
    }

    public interface GiftListener {
        void onGiftSelected(SestycGift giftObject);
    }
}
