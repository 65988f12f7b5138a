/*
 * Holds a tag shown on Jalrerix posts and turns it into a clickable chip. createTagView builds a
 * TextView with the tag's text and a background picked from tagColor. Tapping it starts the tag
 * detail screen for this tag.
 */
package com.daltetec.sestyc.Objects;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.launch.JalrerixIntents;

import com.daltetec.sestyc.R;

import java.io.Serializable;

/**
 * A tag shown on Jalrerix posts. videoCount is 0 unless the four-argument constructor is used.
 */
public class JalrerixTag implements Serializable {

    private final String tagId;
    private final String tagName;
    private final int tagColor;
    private int videoCount = 0;

    public JalrerixTag(String id, String name, int color) {
        this.tagId = id;
        this.tagName = name;
        this.tagColor = color;
    }

    /**
     * 101 maps to the orange drawable. 102 and every other value map to the red one.
     */
    public Drawable getTagDrawable(Context context) {
        if (tagColor == 101) {
            return ContextCompat.getDrawable(context, R.drawable.jalrerix_tag_orange);
        } else if (tagColor == 102) {
            return ContextCompat.getDrawable(context, R.drawable.jalrerix_tag_red);
        }
        return ContextCompat.getDrawable(context, R.drawable.jalrerix_tag_red);
    }

    public String getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public TextView createTagView(Context context) {
        TextView tagView = new TextView(context);
        // setMargins and setPadding take raw pixels, so the chip's spacing is not scaled by screen
        // density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 20, 0);
        tagView.setLayoutParams(layoutParams);
        tagView.setText(tagName);
        tagView.setPadding(20, 5, 20, 5);
        // setTextSize with a single float uses scaled pixels, so the text follows the user's font
        // size setting.
        tagView.setTextSize(12);
        tagView.setTextColor(ContextCompat.getColor(context, R.color.color_white));
        tagView.setBackground(this.getTagDrawable(context));
        // The listener keeps both the context and this tag. The intent is built from the whole tag
        // object.
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(JalrerixIntents.tagDetailIntent(context, JalrerixTag.this));
            }
        });

        return tagView;
    }

    public int getVideoCount() {
        return videoCount;
    }

    /**
     * Used where a tag's video count is known. The three-argument constructor leaves it at 0.
     */
    public JalrerixTag(String id, String name, int color, int count) {
        this.tagId = id;
        this.tagName = name;
        this.tagColor = color;
        this.videoCount = count;
    }
}
