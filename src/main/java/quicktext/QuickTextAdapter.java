package quicktext;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.R;

import java.util.ArrayList;

/**
 * The suggested opening texts of an empty private chat, one tappable chip each. A tap hands the
 * text to the listener, which puts it into the input.
 */
public class QuickTextAdapter extends RecyclerView.Adapter<QuickTextAdapter.QuickTextViewHolder> {

    public interface QuickTextListener {
        void onTextSelected(String text);
    }

    private final ArrayList<String> quickTexts;
    private final QuickTextListener listener;

    public QuickTextAdapter(ArrayList<String> quickTexts, QuickTextListener listener) {
        this.quickTexts = quickTexts;
        this.listener = listener;
    }

    @NonNull
    @Override
    public QuickTextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quick_text_item, parent, false);
        return new QuickTextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuickTextViewHolder holder, int position) {
        String text = quickTexts.get(position);
        holder.quickText.setText(text);
        holder.quickText.setOnClickListener(v -> {
            if (listener != null) listener.onTextSelected(text);
        });
    }

    @Override
    public int getItemCount() {
        return quickTexts.size();
    }

    static class QuickTextViewHolder extends RecyclerView.ViewHolder {
        final TextView quickText;

        QuickTextViewHolder(@NonNull View itemView) {
            super(itemView);
            quickText = itemView.findViewById(R.id.quickText);
        }
    }
}
