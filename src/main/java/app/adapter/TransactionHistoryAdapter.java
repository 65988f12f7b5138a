/*
 * Binds shop transactions into rows showing a label, a price and a date. The label comes from a
 * string resource for six known tags. Any other tag is turned into a label by replacing
 * underscores with spaces and capitalising the first letter. A coin count of exactly "0" is shown
 * as the localized "free" text. The timestamp's first 14 characters are parsed as yyyyMMddHHmmss
 * and shown as "dd/MM/yyyy | HH:mm:ss", and the current time is used when parsing fails. Tapping a
 * row reports its transaction to the TransactionClickListener.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Objects.SestycShopTransactionHistory;
import com.daltetec.sestyc.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TransactionHistoryAdapter extends RecyclerView.Adapter<TransactionHistoryAdapter.TransactionHistoryViewHolder> {

    private final Context context;
    private final ArrayList<SestycShopTransactionHistory> transactions;
    public final TransactionClickListener listener;

    public TransactionHistoryAdapter(Context context,
                                     ArrayList<SestycShopTransactionHistory> transactions,
                                     TransactionClickListener listener) {
        this.context = context;
        this.transactions = transactions;
        this.listener = listener;
    }

    /**
     * Only ParseException is caught. A timestamp shorter than 14 characters makes substring throw
     * StringIndexOutOfBoundsException, which reaches the caller.
     */
    private Date parseDate(String dateAsString) {
        SimpleDateFormat formatter;
        try {
            // A new formatter is made per call, so nothing here is shared between binds. Any
            // characters after the 14th, such as fractions of a second, are dropped before
            // parsing.
            formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            return formatter.parse(dateAsString.substring(0, 14));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Fall back to the current date when parsing fails
        return new Date();
    }

    /**
     * HH gives a 24-hour clock, and the " | " in the pattern is literal text between the date and
     * the time.
     */
    private String formatDate(Date date) {
        String pattern = "dd/MM/yyyy | HH:mm:ss";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        //date = the date object to format
        return formatter.format(date);
    }

    private String formatLabel(String label, Resources resources) {
        // Needs a non-empty label, since substring(0, 1) throws on an empty string. For example,
        // "bonus_coin_refund" becomes "bonus coin refund" and then "Bonus coin refund".
        String cleanLabel = label.replace("_", " ");
        // Upper-casing follows the locale in the resources' configuration, so letters with
        // locale-specific case rules change the same way as the rest of the UI.
        Locale locale = resources.getConfiguration().locale;
        return cleanLabel.substring(0,1).toUpperCase(locale) + cleanLabel.substring(1);
    }

    private void onItemClicked(SestycShopTransactionHistory transaction, View view) {
        listener.onTransactionClick(transaction);
    }

    /**
     * Receives the transaction object at the tapped row's position.
     */
    public interface TransactionClickListener {
        void onTransactionClick(SestycShopTransactionHistory transaction);
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(TransactionHistoryViewHolder holder, int position) {
        SestycShopTransactionHistory transaction = transactions.get(position);

        String tag =  transaction.getTransactionTag();
        // The tag must not be null, because a switch on a null String throws NullPointerException.
        switch (tag) {
            case "coin_purchase":
                holder.nameText.setText(R.string.coin_purchase);
                break;

            case "reward_coin":
                holder.nameText.setText(R.string.reward_coin);
                break;

            case "purchase_gift":
                holder.nameText.setText(R.string.purchase_gift);
                break;

            case "purchase_sticker":
                holder.nameText.setText(R.string.purchase_sticker);
                break;

            case "purchase_frame":
                holder.nameText.setText(R.string.purchase_frame);
                break;

            case "purchase_balloon":
                holder.nameText.setText(R.string.purchase_balloon);
                break;

            default:
                // Unknown tags still get a readable label instead of the raw tag text.
                String displayName = formatLabel(transaction.getTransactionTag(), holder.itemView.getResources());
                holder.nameText.setText(displayName);
                break;

        }

        // The comparison is an exact string match, so a value like "00" is shown as it is, not as
        // the free text.
        holder.priceText.setText(transaction.getCoinCount().equals("0") ? context.getString(R.string.free) : transaction.getCoinCount());
        // A timestamp that cannot be parsed shows the current time, so the row displays a date
        // even for bad data.
        Date parsedDate = parseDate(transaction.getTimestamp());
        String date = formatDate(parsedDate);
        holder.dateText.setText(date);

        // Set on the whole row on every bind, so a recycled row reports the transaction it
        // currently shows.
        holder.itemView.setOnClickListener(view -> onItemClicked(transaction, view));
    }

    @Override
    public TransactionHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_transaction_history_shop, parent, false);
        return new TransactionHistoryViewHolder(view);
    }

    /**
     * Caches the three text views that onBindViewHolder fills for each row.
     */
    public static class TransactionHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, priceText, dateText;

        public TransactionHistoryViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.displayName);
            priceText = itemView.findViewById(R.id.displayPrice);
            dateText = itemView.findViewById(R.id.displayDate);
        }
    }
}
