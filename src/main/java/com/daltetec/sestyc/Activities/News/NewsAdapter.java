/*
 * Binds a list of NewsObject items to horizontal news rows in a RecyclerView. onCreateViewHolder
 * inflates the row layout, and NewsViewHolder looks up the image, text and container views once
 * per row. onBindViewHolder then fills those views from the item at the row's position. A tap on
 * the row container is passed, with its NewsObject, to the OnNewsClickListener given to the
 * constructor.
 */
package com.daltetec.sestyc.Activities.News;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DateFormatter;
import app.util.ImageLoader;

import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {
    // Objects
    private final Context context;
    /**
     * Only the reference is stored, so when the owner changes this list, rows update only after
     * the owner calls a notify method.
     */
    private final ArrayList<NewsObject> newsItems;
    private final DateFormatter timeFormatter;
    private final OnNewsClickListener listener;

    // Adapter
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        final ImageView displayImage;
        final TextView displayContent;
        final TextView displayTimeStamp;
        final RelativeLayout parent;

        public NewsViewHolder(@NonNull View itemView) {
            super(itemView);

            displayImage = itemView.findViewById(R.id.displayImage);
            displayContent = itemView.findViewById(R.id.displayContent);
            displayTimeStamp = itemView.findViewById(R.id.displayTimeStamp);
            parent = itemView.findViewById(R.id.parent);
        }
    }

    public NewsAdapter(Context context, ArrayList<NewsObject> newsItems, OnNewsClickListener listener) {
        this.context = context;
        this.newsItems = newsItems;
        this.timeFormatter = new DateFormatter(context);
        this.listener = listener;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull NewsViewHolder holder, int position) {
        // Any failure while binding is printed, and the views not yet set keep what the recycled
        // holder last showed.
        try {
            NewsObject news = this.newsItems.get(position);

            ImageLoader.with(context)
                    .setUrl(news.getImageUrl())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.displayImage);

            holder.displayContent.setText(news.getContent());
            // The second line joins the source name and an elapsed-time text, built from the
            // item's own timestamp and current-time values, with a "  •  " separator.
            holder.displayTimeStamp.setText(news.getSourceName() + "  •  " + timeFormatter.formatElapsedTime(news.getTimeStamp(), news.getCurrentTime()));

            // The click handler is set again on every bind, so a recycled holder always reports
            // its newest item.
            holder.parent.setOnClickListener(v -> onItemClick(news, v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return this.newsItems.size();
    }

    @NonNull
    @Override
    public NewsAdapter.NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_item_news_horizontal, parent, false);

        return new NewsViewHolder(view);
    }

    // Functions
    private void onItemClick(NewsObject object, View view) {
        // With no listener, taps are ignored.
        if (listener != null) {
            listener.onNewsClick(object);
        }
    }
}
