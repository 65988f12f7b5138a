/*
 * Lists JuzObject entries, each row showing a name and a number, and opens
 * MuslimAlquranDetailActivity when a row is tapped. Binding writes the entry's count into the
 * number view. The click handler reads that same text back as the juz_id extra, so what the row
 * shows is what gets sent. This adapter always sends an empty surat_id, the reverse of
 * SurahAdapter, which leaves juz_id empty.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Activities.Religion.Muslim.MuslimAlquranDetailActivity;
import com.daltetec.sestyc.Activities.Religion.Object.JuzObject;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class JuzAdapter extends RecyclerView.Adapter<JuzAdapter.JuzViewHolder> {

    private final Context context;
    private final ArrayList<JuzObject> juzList;

    public class JuzViewHolder extends RecyclerView.ViewHolder {

        TextView nameView, numberView;

        public JuzViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.displayName);
            numberView = itemView.findViewById(R.id.displayNumber);
        }

    }

    public JuzAdapter(Context context, ArrayList<JuzObject> list) {
        this.context = context;
        this.juzList = list;
    }

    /**
     * Reads the number from the holder at click time, so a recycled holder sends the entry it
     * currently shows: a row showing 3 sends juz_id "3". The stored context starts the activity
     * directly, so it should be an Activity.
     */
    private void openJuzDetail(JuzViewHolder holder, View v) {
        context.startActivity(new android.content.Intent(context, MuslimAlquranDetailActivity.class)
                .putExtra("surat_id", "")
                .putExtra("juz_id", holder.numberView.getText().toString()));
    }

    // Retrieve data and display on the RecyclerView
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final JuzAdapter.JuzViewHolder holder, final int position) {
        JuzObject juzObject = juzList.get(position);
        holder.nameView.setText(juzObject.getName());
        // The count is converted to text here, and that text is what openJuzDetail later sends.
        holder.numberView.setText(String.valueOf(juzObject.getCount()));
        holder.itemView.setOnClickListener(v -> openJuzDetail(holder, v));

    }

    @NonNull
    @Override
    public JuzAdapter.JuzViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_item_juz_muslim, parent, false);
        return new JuzAdapter.JuzViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return juzList.size();
    }

}
