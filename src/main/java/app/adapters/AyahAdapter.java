/*
 * Shows a list of SurahDetailObject entries in a RecyclerView, one card per entry, with no click
 * handling. onCreateViewHolder inflates the row layout, and the view holder caches its views once.
 * onBindViewHolder then copies the entry at the given position into those views. The adapter reads
 * the caller's list by reference, so the caller must notify it after changing that list.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Activities.Religion.Object.SurahDetailObject;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class AyahAdapter extends RecyclerView.Adapter<AyahAdapter.AyahViewHolder> {

    private final ArrayList<SurahDetailObject> ayahs;
    private final Context context;

    /**
     * Holds the row's three text views and its card. They are looked up once per inflated row, so
     * rebinding a recycled row does not search the view tree again.
     */
    public class AyahViewHolder extends RecyclerView.ViewHolder {

        TextView arabicView, translationView, transliterationView;
        CardView containerView;

        public AyahViewHolder(View itemView) {
            super(itemView);
            arabicView = itemView.findViewById(R.id.displayText);
            translationView = itemView.findViewById(R.id.displayTranslation);
            transliterationView = itemView.findViewById(R.id.displayTransliteration);
            containerView = itemView.findViewById(R.id.messageContainer);
        }

    }

    public AyahAdapter(Context c, ArrayList<SurahDetailObject> ayahs) {
        this.context = c;
        this.ayahs = ayahs;
    }

    @SuppressLint ("SetTextI18n")
    @Override
    public void onBindViewHolder(final AyahAdapter.AyahViewHolder holder, final int position) {

        SurahDetailObject ayah = ayahs.get(position);

        holder.arabicView.setText(ayah.getText());
        // Only the translation and transliteration lines get the entry number and a dot as a
        // prefix; the text line does not. For number 5 and translation "Praise be", the row shows
        // "5. Praise be".
        holder.translationView.setText(ayah.getNumber() + ". " + ayah.getTranslation());
        holder.transliterationView.setText(ayah.getNumber() + ". " + ayah.getTransliteration());

    }

    @NonNull
    @Override
    public AyahAdapter.AyahViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_item_surah_alquran_muslim, parent, false);
        return new AyahAdapter.AyahViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return ayahs.size();
    }

}
