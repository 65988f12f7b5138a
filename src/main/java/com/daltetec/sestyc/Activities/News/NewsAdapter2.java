/*
 * Binds a list of news items to vertical RecyclerView rows. Each row shows the item's image (with
 * a loading placeholder), its title, its content and a "source • elapsed time" line, and passes
 * taps on the row to an optional listener. Each view holder finds its child views once when it is
 * created, so binding only has to set values on them.
 */
package com.daltetec.sestyc.Activities.News;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;
import app.util.DateFormatter;

import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class NewsAdapter2 extends RecyclerView.Adapter<NewsAdapter2.NewsViewHolder> {
    /**
     * The list is stored as passed in, not copied, and getItemCount reads its size on every call.
     * If the list changes, the adapter must be notified before the rows will refresh.
     */
    private final ArrayList<NewsObject> newsList;
    private final Context context;
    private final DateFormatter timeFormatter;
    private final OnNewsClickListener listener;

    public NewsAdapter2(Context context, ArrayList<NewsObject> newsList, OnNewsClickListener listener) {
        this.context = context;
        this.newsList = newsList;
        timeFormatter = new DateFormatter(context);
        this.listener = listener;
    }

    /**
     * Taps are dropped when no listener was given. Only the item is forwarded; the tapped view is
     * not passed on.
     */
    private void dispatchItemClick(NewsObject news, View clickedView) {
        if (listener != null) {
            listener.onNewsClick(news);
        }
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed with attachToRoot set to false. This way the row gets its layout
        // params from the RecyclerView, and the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_news_vertical, parent, false);
        return new NewsViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        // Any exception during binding is printed and swallowed. A recycled holder can then keep
        // the text, image and click target from the item it showed before.
        try {
            NewsObject news = newsList.get(position);

            ImageLoader.with(context).setUrl(news.getImageUrl())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.image);

            // Holders are recycled, so every field and the click listener are set again on each
            // bind. The click lambda captures this position's item.
            holder.title.setText(news.getTitle());
            holder.content.setText(news.getContent());
            // The elapsed time is measured against the item's own current-time value, not the
            // device clock. Example: source "Daily" and an elapsed text of "5m" give "Daily  •
            // 5m".
            holder.timeStamp.setText(news.getSourceName() + "  •  " + timeFormatter.formatElapsedTime(news.getTimeStamp(), news.getCurrentTime()));

            //On-click----------------------------------------------------------------
            holder.parent.setOnClickListener(v -> dispatchItemClick(news, v));

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return newsList.size();
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title, content, timeStamp;
        final LinearLayout parent;

        public NewsViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.displayImage);
            title = itemView.findViewById(R.id.displayTitle);
            content = itemView.findViewById(R.id.displayContent);
            timeStamp = itemView.findViewById(R.id.displayTimeStamp);

            // The whole LinearLayout with id parent is the tap target, so a tap anywhere inside it
            // opens the item.
            parent = itemView.findViewById(R.id.parent);

        }
    }
}
