/*
 * Lists SurahObject entries with a name, a number, a text and a translation, and opens
 * MuslimAlquranDetailActivity on tap. onBindViewHolder writes the entry's fields into the cached
 * views and installs a click handler. That handler reads the name and the number back from those
 * views to build the intent. This adapter always sends an empty juz_id, while JuzAdapter sends an
 * empty surat_id, so the two adapters launch the same activity with opposite extras filled.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Activities.Religion.Muslim.MuslimAlquranDetailActivity;
import com.daltetec.sestyc.Activities.Religion.Object.SurahObject;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class SurahAdapter extends RecyclerView.Adapter<SurahAdapter.SurahViewHolder> {

    private final Context context;
    private final ArrayList<SurahObject> surahs;

    public class SurahViewHolder extends RecyclerView.ViewHolder {

        TextView nameView, numberView, arabicView, translationView;

        public SurahViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.displayName);
            numberView = itemView.findViewById(R.id.displayNumber);
            arabicView = itemView.findViewById(R.id.displayText);
            translationView = itemView.findViewById(R.id.displayTranslation);
        }

    }

    public SurahAdapter(Context context, ArrayList<SurahObject> surahs) {
        this.context = context;
        this.surahs = surahs;
    }

    /**
     * Values come from the holder's views at click time, so a recycled holder sends the surah it
     * currently displays. A row showing number "2" sends surat_id "2", along with its shown name
     * as surat_title. The stored context starts the activity directly, so it should be an
     * Activity.
     */
    private void openSurahDetail(SurahViewHolder holder, View v) {
        context.startActivity(new android.content.Intent(context, MuslimAlquranDetailActivity.class)
                .putExtra("juz_id", "")
                .putExtra("surat_title", holder.nameView.getText().toString())
                .putExtra("surat_id", holder.numberView.getText().toString()));
    }

    // Retrieve data and display on the RecyclerView
    @Override
    public void onBindViewHolder(final SurahAdapter.SurahViewHolder holder, final int position) {

        SurahObject surah = surahs.get(position);

        holder.nameView.setText(surah.getName());
        holder.numberView.setText(surah.getNumber());
        holder.arabicView.setText(surah.getText());
        holder.translationView.setText(surah.getTranslation());

        holder.itemView.setOnClickListener(v -> openSurahDetail(holder, v));

    }

    @NonNull
    @Override
    public SurahAdapter.SurahViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_item_surah_muslim, parent, false);
        return new SurahAdapter.SurahViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return surahs.size();
    }

}
