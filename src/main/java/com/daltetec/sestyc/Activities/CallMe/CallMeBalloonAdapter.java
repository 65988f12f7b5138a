/*
 * Shows purchasable balloon packs as rows that display the pack's balloon count and coin price,
 * each with a singular or plural label, and reports taps on a row to a BalloonSelectListener. The
 * adapter keeps the list reference the caller passes in rather than a copy. Items the caller adds
 * to that list later appear once the caller calls notifyDataSetChanged. A null listener is
 * accepted, and taps then do nothing.
 */
package com.daltetec.sestyc.Activities.CallMe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Objects.CallMeBalloon;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class CallMeBalloonAdapter extends RecyclerView.Adapter<CallMeBalloonAdapter.BalloonViewHolder>{
    /**
     * This is the caller's own list, so the caller's changes to it are exactly what getItemCount
     * and onBindViewHolder read.
     */
    private final ArrayList<CallMeBalloon> balloons;
    private final Context context;
    private final BalloonSelectListener listener;

    public CallMeBalloonAdapter(Context context, ArrayList<CallMeBalloon> balloons, BalloonSelectListener listener) {
        this.balloons = balloons;
        this.context = context;
        this.listener = listener;
    }

    /**
     * The null check makes the listener optional. The view argument is not used.
     */
    private void onBalloonClicked(CallMeBalloon balloon, View view) {
        if (listener != null) {
            listener.onBalloonSelected(balloon);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(BalloonViewHolder holder, int position) {
        CallMeBalloon balloon = balloons.get(position);
        // The click listener is set again on every bind because holders are recycled. It captures
        // this position's balloon so that a reused row never reports the item it showed before.
        holder.clickArea.setOnClickListener(view -> onBalloonClicked(balloon, view));

        // Only counts above 1 take the plural string, so both 0 and 1 use the singular. For
        // example, 5 gives "5 " plus call_me_balloons, while 1 gives "1 " plus call_me_balloon.
        if (balloon.getBalloonCount() > 1) {
            holder.balloonCount.setText(balloon.getBalloonCount() + " " + context.getString(R.string.call_me_balloons));
        } else {
            holder.balloonCount.setText(balloon.getBalloonCount() + " " + context.getString(R.string.call_me_balloon));
        }

        // Price follows the same rule: 3 gives the plural coin string, while 1 or 0 gives the
        // singular.
        if (balloon.getPrice() > 1) {
            holder.sestycCoinCount.setText(balloon.getPrice() + " " + context.getString(R.string.call_me_coins));
        } else {
            holder.sestycCoinCount.setText(balloon.getPrice() + " " + context.getString(R.string.call_me_coin));
        }
    }

    @Override
    public BalloonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = inflater.inflate(R.layout.rv_item_call_me_balloon, parent, false);
        return new BalloonViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return balloons.size();
    }

    /**
     * The interface is package-private, so only code in this package can implement it. The top-up
     * activity passes a lambda for it.
     */
    interface BalloonSelectListener {
        void onBalloonSelected(CallMeBalloon balloon);
    }

    /**
     * Each view is looked up once per inflated row and reused on every rebind of that holder.
     */
    public static class BalloonViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout clickArea;
        final TextView balloonCount;
        final TextView sestycCoinCount;
        public BalloonViewHolder(View itemView) {
            super(itemView);
            clickArea = itemView.findViewById(R.id.clickArea);
            balloonCount = itemView.findViewById(R.id.balloonCount);
            sestycCoinCount = itemView.findViewById(R.id.sestycCoinCount);
        }
    }
}
