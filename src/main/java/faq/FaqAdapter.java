/*
 * Shows FAQ entries as cards with a title and an answer that opens and closes on tap. The arrow
 * points right when the answer is closed and down when it is open. The open state lives only in
 * each row's view visibility, not in the data, which is why every bind resets it.
 */
package faq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Objects.CallMeFaq;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

/**
 * Displays expandable FAQ entries.
 */
public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {

    private final ArrayList<CallMeFaq> faqs;
    private final Context context;

    public FaqAdapter(Context context, ArrayList<CallMeFaq> faqs) {
        this.context = context;
        this.faqs = faqs;
    }

    /**
     * Decides from the answer's current visibility which way to flip, so no separate open flag
     * needs to be kept in sync.
     */
    private static void toggleAnswer(final FaqViewHolder holder, final View view) {
        if (holder.hiddenLayout.getVisibility() == View.VISIBLE) {
            holder.hiddenLayout.setVisibility(View.GONE);
            holder.arrowIcon.setImageResource(R.drawable.jalrerix_arrow_right);
        } else {
            holder.hiddenLayout.setVisibility(View.VISIBLE);
            holder.arrowIcon.setImageResource(R.drawable.jalrerix_arrow_down);
        }
    }

    @NonNull
    @Override
    public FaqViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_faq, parent, false);
        return new FaqViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FaqViewHolder holder, int position) {
        CallMeFaq item = faqs.get(position);

        holder.titleText.setText(item.getTitle());
        holder.contentText.setText(item.getMessage());

        // Every bind starts collapsed, so a recycled view does not show an answer opened under
        // another question. A row scrolled away and back therefore returns closed.
        holder.hiddenLayout.setVisibility(View.GONE);
        holder.arrowIcon.setImageResource(R.drawable.jalrerix_arrow_right);
        // The click works on the holder rather than on a captured item, so it toggles whatever
        // answer the row shows at that moment.
        holder.itemView.setOnClickListener(v -> toggleAnswer(holder, v));
    }

    @Override
    public int getItemCount() {
        return faqs.size();
    }

    public static class FaqViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView contentText;
        LinearLayout hiddenLayout;
        ImageView arrowIcon;
        CardView faqCard;
        LinearLayout mainContainer;

        public FaqViewHolder(@NonNull View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.title_text);
            contentText = itemView.findViewById(R.id.hidden_content);
            hiddenLayout = itemView.findViewById(R.id.hidden_layout);
            arrowIcon = itemView.findViewById(R.id.arrow_icon);
            faqCard = itemView.findViewById(R.id.faq_card);
            mainContainer = itemView.findViewById(R.id.main_container);
        }
    }
}
