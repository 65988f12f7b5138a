/*
 * Shows coin top-up packages in a RecyclerView and reports the tapped package to the hosting
 * Context, which must implement CoinTopupListener. onCreateViewHolder inflates a row and the view
 * holder caches its widgets. onBindViewHolder then fills them from the package at that position:
 * type 101 with store details shows the store price, type 201 shows the free label, and any other
 * package hides its card. The premiumUser flag, changed through setPremiumStatus, decides whether
 * free rows show their progress bar and is sent along with each tap.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.daltetec.sestyc.Objects.SestycCoinTopupObject;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class CoinTopupAdapter extends RecyclerView.Adapter<CoinTopupAdapter.CoinTopupViewHolder> {

    /**
     * Read by position only; the adapter never changes this list, so whoever changes it must also
     * notify the adapter.
     */
    private final ArrayList<SestycCoinTopupObject> coinTopups;
    /**
     * Starts false, so free rows show their progress bar until setPremiumStatus(true) is called.
     */
    private boolean premiumUser = false;
    private Context context;
    public CoinTopupListener listener;

    public CoinTopupAdapter(Context context, ArrayList<SestycCoinTopupObject> coinTopups) {
        this.context = context;
        this.coinTopups = coinTopups;
        // Throws ClassCastException here if the Context does not implement CoinTopupListener.
        this.listener = (CoinTopupAdapter.CoinTopupListener) context;
    }

    /**
     * Every branch sets the progress bar, and the background is set after the branches, so a
     * recycled row never keeps those from its previous package; the third branch leaves the text
     * alone because it hides the whole card.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(CoinTopupViewHolder holder, int position) {
        SestycCoinTopupObject coinTopupObject = coinTopups.get(position);

        // paid package with a store price
        if (coinTopupObject.getSkuDetails() != null && coinTopupObject.getTopUpType() == 101) {
            holder.cardView.setVisibility(View.VISIBLE);
            SkuDetails skuDetails = coinTopupObject.getSkuDetails();

            // Example: 500 coins renders as "500 " followed by the localized coins word.
            holder.coinCount.setText(coinTopupObject.getCoinCount() + " " + context.getString(R.string.coins));

            // A bonus of 0 or less hides the bonus view rather than showing " + 0".
            if (coinTopupObject.getCoinCountBonus() > 0) {
                holder.coinCountBonus.setVisibility(View.VISIBLE);
                holder.coinCountBonus.setText(" + " + coinTopupObject.getCoinCountBonus() + " " + context.getString(R.string.coins));
            } else {
                holder.coinCountBonus.setVisibility(View.GONE);
            }

            holder.priceDisplay.setText(skuDetails.getPrice());
            holder.progressBar.setVisibility(View.GONE);

        // free package
        } else if (coinTopupObject.getTopUpType() == 201) {
            holder.cardView.setVisibility(View.VISIBLE);
            holder.coinCount.setText(coinTopupObject.getCoinCount() + " " + context.getString(R.string.coins));

            if (coinTopupObject.getCoinCountBonus() > 0) {
                holder.coinCountBonus.setVisibility(View.VISIBLE);
                holder.coinCountBonus.setText(" + " + coinTopupObject.getCoinCountBonus() + " " + context.getString(R.string.coins));

            } else {
                holder.coinCountBonus.setVisibility(View.GONE);
            }

            holder.priceDisplay.setText(context.getString(R.string.free));
            // Premium users get no progress bar on the free package; everyone else sees it.
            holder.progressBar.setVisibility(premiumUser ? View.GONE : View.VISIBLE);

        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.cardView.setVisibility(View.GONE);
        }

        // A selected package gets the blue rounded border; the transparent background clears that
        // border when a row is recycled.
        if (coinTopupObject.isSelected())
            holder.backgroundCard.setBackground(ContextCompat.getDrawable(context, R.drawable.background_border_blue_radius_15dp));
        else
            holder.backgroundCard.setBackground(ContextCompat.getDrawable(context, R.drawable.background_transparent_no_border));

        // The listener receives the position this row had when it was bound.
        holder.itemView.setOnClickListener(view -> onCoinTopupClicked(position, coinTopupObject, view));
    }

    /**
     * Sends the current premium flag together with the purchase id; the view argument is not used.
     */
    private void onCoinTopupClicked(int position, SestycCoinTopupObject coinTopupObject, View view) {
        listener.onCoinTopupSelected(position, premiumUser, coinTopupObject.getPurchaseId());
    }

    @Override
    public CoinTopupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_coin_topup, parent, false);
        return new CoinTopupViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return coinTopups.size();
    }

    /**
     * Both fields are used when binding and tapping rows, so call this only once the list no
     * longer shows or takes taps.
     */
    public void destroy() {
        this.context = null;
        this.listener = null;
    }

    /**
     * Only the row at position 0 is rebound; other rows pick up the new flag when they are next
     * bound, and an empty list skips the notify.
     */
    public void setPremiumStatus(boolean premiumUser) {
        this.premiumUser = premiumUser;
        if (getItemCount() > 0)
            notifyItemChanged(0);
    }

    public static class CoinTopupViewHolder extends RecyclerView.ViewHolder {

        final TextView coinCount, coinCountBonus, priceDisplay;
        final CardView cardView;
        final ProgressBar progressBar;
        LinearLayout backgroundCard;

        public CoinTopupViewHolder(@NonNull View itemView) {
            super(itemView);

            coinCount = itemView.findViewById(R.id.coinCount);
            coinCountBonus = itemView.findViewById(R.id.coinCountBonus);
            priceDisplay = itemView.findViewById(R.id.priceDisplay);
            cardView = itemView.findViewById(R.id.cardView);
            progressBar = itemView.findViewById(R.id.progressBar);
            backgroundCard = itemView.findViewById(R.id.backgroundCard);
        }
    }

    public interface CoinTopupListener {
        void onCoinTopupSelected(int position, boolean isPremiumUser, String purchaseId);
    }
}
