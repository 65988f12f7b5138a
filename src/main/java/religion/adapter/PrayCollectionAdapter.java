/*
 * Lists prayers as numbered rows showing their names. Tapping a row passes that prayer's name and
 * full content to the listener given at construction. Row numbers are taken from each prayer's
 * key, not from the row position. The caller's list is kept by reference.
 */
package religion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Activities.Religion.Object.PrayerObject;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class PrayCollectionAdapter extends RecyclerView.Adapter<PrayCollectionAdapter.PrayViewHolder> {

    private final Context context;
    private final ArrayList<PrayerObject> prays;
    private final OnPrayClickListener listener;

    public PrayCollectionAdapter(Context context, ArrayList<PrayerObject> prays, OnPrayClickListener listener) {
        this.context = context;
        this.prays = prays;
        this.listener = listener;
    }

    public interface OnPrayClickListener {
        void onPrayClick(String title, String text);
    }

    /**
     * The listener receives the name as the title and the content as the text; the view argument
     * is not used.
     */
    private void onItemClick(PrayerObject object, View view) {
        listener.onPrayClick(object.getPrayerName(), object.getContent());
    }

    @Override
    public void onBindViewHolder(@NonNull PrayViewHolder holder, int position) {
        PrayerObject prayer = prays.get(position);
        // The key is parsed as an integer and shown plus one, so key "0" displays 1 and key "4"
        // displays 5. A key that is not a whole number makes parseInt throw NumberFormatException
        // during binding.
        int number = Integer.parseInt(prayer.getKey()) + 1;
        holder.numberView.setText(String.valueOf(number));
        holder.prayNameView.setText(prayer.getPrayerName());

        // Rebound on every bind so a recycled row opens the prayer it now shows.
        holder.itemView.setOnClickListener((v) -> onItemClick(prayer, v));
    }

    @NonNull
    @Override
    public PrayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_pray_collection, parent, false);
        return new PrayViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return prays.size();
    }

    public class PrayViewHolder extends RecyclerView.ViewHolder {

        TextView numberView;
        TextView prayNameView;

        public PrayViewHolder(@NonNull View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.numberList);
            prayNameView = itemView.findViewById(R.id.prayName);
        }
    }
}
