package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Activities.Faq.FaqObject;
import com.daltetec.sestyc.Objects.PopularityFaq;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

/**
 * Expandable FAQ entries: a tap on a row shows or hides its answer. The popularity screens pass
 * PopularityFaq entries, the feature FAQ screen FaqObject entries. The list is held as passed in,
 * so entries its owner adds show after a notify call.
 */
public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {

    private final Context context;
    private final ArrayList<PopularityFaq> faqs;
    private final ArrayList<FaqObject> faqObjects;

    public FaqAdapter(Context context, ArrayList<PopularityFaq> faqs) {
        this.context = context;
        this.faqs = faqs;
        this.faqObjects = null;
    }

    public FaqAdapter(ArrayList<FaqObject> faqObjects) {
        this.context = null;
        this.faqs = null;
        this.faqObjects = faqObjects;
    }

    /**
     * Toggles on the answer's current visibility, so the arrow always matches it: right when
     * collapsed, down when expanded.
     */
    private static void toggleAnswer(FaqViewHolder holder, View view) {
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
        if (faqs != null) {
            PopularityFaq faq = faqs.get(position);
            holder.titleText.setText(faq.getTitle());
            holder.contentText.setText(faq.getMessage());
        } else {
            FaqObject faq = faqObjects.get(position);
            holder.titleText.setText(faq.title);
            holder.contentText.setText(faq.message);
        }

        holder.hiddenLayout.setVisibility(View.GONE);
        holder.arrowIcon.setImageResource(R.drawable.jalrerix_arrow_right);
        holder.itemView.setOnClickListener(v -> toggleAnswer(holder, v));
    }

    @Override
    public int getItemCount() {
        return faqs != null ? faqs.size() : faqObjects.size();
    }

    public static class FaqViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView contentText;
        final LinearLayout hiddenLayout;
        final ImageView arrowIcon;

        public FaqViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title_text);
            contentText = itemView.findViewById(R.id.hidden_content);
            hiddenLayout = itemView.findViewById(R.id.hidden_layout);
            arrowIcon = itemView.findViewById(R.id.arrow_icon);
        }
    }
}
