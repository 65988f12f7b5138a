/*
 * Feeds a RecyclerView from a list of creator earnings. Position 0 is a header row that shows a
 * caller-set title and subtitle plus that item's amount. Every later row shows a full date, the
 * amount and a notice when the earning was transferred. getItemViewType returns the position
 * itself, so onCreateViewHolder inflates the secondary layout only for type 0, and
 * onBindViewHolder branches on the same position. setHeader only stores the text, so it must run
 * before the header row is bound for the text to appear.
 */
package app.earning;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DateFormatter;

import com.daltetec.sestyc.Activities.SestycWallet.SestycWalletActivity;
import com.daltetec.sestyc.Objects.CreatorEarning;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class CreatorEarningAdapter extends RecyclerView.Adapter<CreatorEarningAdapter.EarningViewHolder> {
    /**
     * Held by reference, not copied, so getItemCount and binding see whatever the caller's list
     * holds at that moment.
     */
    private final ArrayList<CreatorEarning> earnings;

    private final Context context;

    private String title = "";
    private String subtitle = "";

    private final DateFormatter formatter;

    /**
     * One holder class serves both layouts, and each branch of onBindViewHolder touches only its
     * own three views, so each layout needs only the ids its branch uses.
     */
    public static class EarningViewHolder extends RecyclerView.ViewHolder {
        public final TextView timeStamp;
        public final TextView earning;
        public final TextView transferredMessage;

        public final TextView title;
        public final TextView message;

        public EarningViewHolder(View itemView) {
            super(itemView);
            timeStamp = itemView.findViewById(R.id.timeStamp);
            earning = itemView.findViewById(R.id.earning);
            transferredMessage = itemView.findViewById(R.id.transferredMessage);

            title = itemView.findViewById(R.id.title);
            message = itemView.findViewById(R.id.message);
        }
    }

    public CreatorEarningAdapter(Context context, ArrayList<CreatorEarning> earnings) {
        this.context = context;
        this.earnings = earnings;
        formatter = new DateFormatter(context);
    }

    @Override
    public void onBindViewHolder(@NonNull EarningViewHolder viewHolder, int position) {
        CreatorEarning earning = earnings.get(position);
        // Regular rows: for example position 3 formats its timestamp as a full date and drops a
        // single leading space if the text starts with one.
        if (position != 0) {
            String stamp = formatter.formatFullDate(earning.getTimeStamp());
            
            // The length check keeps an empty formatted string from throwing on charAt(0); only
            // the first space is removed, so "  5" becomes " 5".
            if (stamp.length() > 0 && String.valueOf(stamp.charAt(0)).equals(" ")) {
                stamp = stamp.replaceFirst(" ", "");
            }
            
            viewHolder.timeStamp.setText(stamp);
            viewHolder.earning.setText(SestycWalletActivity.formatCurrency(this.context, earning.getEarning()));
            // GONE rather than INVISIBLE, so untransferred rows take no space for the notice.
            viewHolder.transferredMessage.setVisibility(!earning.isTransferred() ? View.GONE : View.VISIBLE);
        } else {
            // Header row: title and subtitle come from setHeader and default to empty strings,
            // while the amount still comes from the item at position 0.
            viewHolder.title.setText(this.title);
            viewHolder.earning.setText(SestycWalletActivity.formatCurrency(this.context, earning.getEarning()));
            viewHolder.message.setText(this.subtitle);
        }
    }

    @NonNull
    @Override
    public EarningViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        // viewType equals the position, so only position 0 gets the secondary layout and every
        // other row gets the regular one.
        if (viewType == 0) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_item_creator_earning_secondary, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_item_creator_earning, viewGroup, false);
        }
        return new EarningViewHolder(view);
    }

    /**
     * Does not notify the adapter, so a header already on screen keeps its old text until it is
     * bound again.
     */
    public void setHeader(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public int getItemCount() {
        return earnings.size();
    }

    // Each position is its own view type, so the first item can use the header layout.
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
