package com.daltetec.sestyc.CustomWidgets.CustomShowCase;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import showcase.ShowCaseListener;

/**
 * Collects what one showcase bubble shows and where; build() puts it on screen.
 */
public class ShowCaseBuilder {

    final Activity activity;
    String title = "";
    String description = "";
    BubbleShowCase.ArrowPosition arrowPosition = BubbleShowCase.ArrowPosition.TOP;
    BubbleShowCase.HighlightMode highlightMode = BubbleShowCase.HighlightMode.VIEW_LAYOUT;
    int backgroundColorResourceId = android.R.color.white;
    int textColor = Color.BLACK;
    int titleTextSize = 16;
    int descriptionTextSize = 12;
    Drawable image;
    Drawable closeActionImage;
    ShowCaseListener listener;
    View targetView;

    public ShowCaseBuilder(Activity activity) {
        this.activity = activity;
    }

    public ShowCaseBuilder title(String title) {
        this.title = title;
        return this;
    }

    public ShowCaseBuilder description(String description) {
        this.description = description;
        return this;
    }

    public ShowCaseBuilder arrowPosition(BubbleShowCase.ArrowPosition arrowPosition) {
        this.arrowPosition = arrowPosition;
        return this;
    }

    public ShowCaseBuilder backgroundColorResourceId(int backgroundColorResourceId) {
        this.backgroundColorResourceId = backgroundColorResourceId;
        return this;
    }

    public ShowCaseBuilder textColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ShowCaseBuilder titleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
        return this;
    }

    public ShowCaseBuilder descriptionTextSize(int descriptionTextSize) {
        this.descriptionTextSize = descriptionTextSize;
        return this;
    }

    public ShowCaseBuilder highlightMode(BubbleShowCase.HighlightMode highlightMode) {
        this.highlightMode = highlightMode;
        return this;
    }

    public ShowCaseBuilder image(Drawable image) {
        this.image = image;
        return this;
    }

    public ShowCaseBuilder closeActionImage(Drawable closeActionImage) {
        this.closeActionImage = closeActionImage;
        return this;
    }

    public ShowCaseBuilder listener(ShowCaseListener listener) {
        this.listener = listener;
        return this;
    }

    public ShowCaseBuilder targetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    /**
     * Shows the bubble and returns it, so the caller can dismiss it later.
     */
    public BubbleShowCase build() {
        BubbleShowCase showCase = new BubbleShowCase(this);
        showCase.show();
        return showCase;
    }
}
