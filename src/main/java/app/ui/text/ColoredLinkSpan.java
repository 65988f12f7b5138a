/*
 * Abstract clickable span that draws its text in one fixed parsed color, underlined only when the
 * constructor flag is true; subclasses supply onClick.
 */
package app.ui.text;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class ColoredLinkSpan extends ClickableSpan {

    private boolean underline;

    public ColoredLinkSpan(boolean underline) {
        this.underline = underline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {

        ds.setUnderlineText(underline);
        ds.setColor(Color.parseColor("#2E80EB"));
    }
}
