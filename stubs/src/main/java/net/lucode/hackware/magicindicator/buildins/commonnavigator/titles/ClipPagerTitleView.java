// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves: a tab title,
// in the clip colour while its page is selected and in the text colour otherwise. Text sizes are in pixels.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class ClipPagerTitleView extends TextView implements IPagerTitleView {
    private int textColor;
    private int clipColor;
    private boolean selected;

    public ClipPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    @Override
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (!selected) super.setTextColor(textColor);
    }

    public void setClipColor(int clipColor) {
        this.clipColor = clipColor;
        if (selected) super.setTextColor(clipColor);
    }

    @Override
    public void setTextSize(float textSize) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        selected = true;
        super.setTextColor(clipColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        selected = false;
        super.setTextColor(textColor);
    }
}
