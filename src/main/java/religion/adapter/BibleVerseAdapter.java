/*
 * Binds a list of verses into rows showing the verse identifier, the quoted text and an optional
 * book title. Enabled verses get a card background picked from the user's dark-mode setting, and
 * disabled ones get a transparent background. The adapter keeps the caller's list by reference, so
 * changes to it appear after the caller notifies the adapter.
 */
package religion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.Religion.Object.ReligionTextObject;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class BibleVerseAdapter extends RecyclerView.Adapter<BibleVerseAdapter.VerseViewHolder> {

    private final ArrayList<ReligionTextObject> verses;
    private final Context context;
    private UserPrefs prefs;

    public BibleVerseAdapter(Context context, ArrayList<ReligionTextObject> verses) {
        this.context = context;
        this.verses = verses;
    }

    @Override
    public void onBindViewHolder(@NonNull VerseViewHolder holder, int position) {
        ReligionTextObject verse = verses.get(position);

        // Preferences are read on each bind, so a dark-mode change reaches rows as they are
        // rebound.
        prefs = new UserPrefs(context);
        // Every branch sets a background. Recycled holders would otherwise keep the colour of the
        // row they showed before.
        if (verse.getEnabled()) {
            if (prefs.isDarkMode()) {
                holder.containerView.setBackgroundColor(ContextCompat.getColor(context, R.color.religion_card_background_color_dark));
            } else {
                holder.containerView.setBackgroundColor(ContextCompat.getColor(context, R.color.religion_card_background_color_light));
            }
        } else {
            holder.containerView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        }

        holder.numberView.setText(verse.getIdentifier());
        // The text is wrapped in double quotes; for example In the beginning is shown as "In the
        // beginning".
        holder.contentView.setText("\"" + verse.getText() + "\"");

        // Visibility is set in both branches so a recycled row that showed a title does not keep
        // it. An empty title removes the view instead of leaving a blank line, and getTitle must
        // not return null.
        if (verse.getTitle().isEmpty()) {
            holder.bookTitleView.setVisibility(View.GONE);
        } else {
            holder.bookTitleView.setVisibility(View.VISIBLE);
            holder.bookTitleView.setText(verse.getTitle());
        }
    }

    @NonNull
    @Override
    public VerseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_bible, parent, false);
        return new VerseViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return verses.size();
    }

    /**
     * Looks up the four views once per inflated row, so binding does not search the layout again.
     */
    public class VerseViewHolder extends RecyclerView.ViewHolder {

        private final TextView bookTitleView;
        private final TextView numberView;
        private final TextView contentView;
        private final LinearLayout containerView;

        public VerseViewHolder(@NonNull View itemView) {
            super(itemView);
            bookTitleView = itemView.findViewById(R.id.bookTitle);
            numberView = itemView.findViewById(R.id.numberList);
            contentView = itemView.findViewById(R.id.displayContent);
            containerView = itemView.findViewById(R.id.mainContainer);
        }
    }
}
