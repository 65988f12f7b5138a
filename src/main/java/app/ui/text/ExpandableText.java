/*
 * Renders body text into a caller's RelativeLayout. Text longer than maxLength is collapsed to a
 * prefix with a read-more link, and hashtags, @mentions and http links become clickable spans.
 * Callers chain the setters, set text, then call render(). Each later state change (expand,
 * collapse, translation progress) sets flags and calls render() again, which clears the container
 * and rebuilds the whole view tree from buildLayout. countLinks, findLinkStart and findWordEnd
 * share one marker scan whose indexes feed subText and the span ranges. Translation goes through
 * TextTranslator, whose callback flips translating, translated and expanded before re-rendering.
 */
package app.ui.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.res.ResourcesCompat;

import app.util.DeeplinkRouter;
import app.util.TextTranslator;
import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.HashtagActivity;
import com.daltetec.sestyc.LoadProfileActivity;
import com.daltetec.sestyc.R;

public class ExpandableText {
    private final RelativeLayout container;
    private final Context context;
    private final UserPrefs prefs;

    /**
     * Must be set before render, since render and buildLayout call isEmpty on it; a later change
     * only shows after the next render.
     */
    private String text;
    /**
     * Filled by translateCallback before translated becomes true, with the translation or, on
     * error, the original text.
     */
    private String translatedText;

    /**
     * Picks light or dark font colors in createBodyView and createTranslatedView; the constructor
     * presets it and setDarkTheme overrides it.
     */
    private boolean darkTheme = false;
    private int fontResId = R.font.inter_400;
    /**
     * Collapse threshold in characters; isLong uses a strict greater-than, so with 100 a text of
     * exactly 100 characters is shown whole.
     */
    private int maxLength = 100;
    /**
     * View state read by buildLayout: expanded picks read more or read less, translating adds the
     * spinner, translated replaces the button with the translated text.
     */
    private boolean expanded = false;
    private boolean translating = false;
    private boolean translated = false;
    /**
     * When false, no translate button is added and a toggleView from the caller starts translation
     * instead.
     */
    private boolean showTranslate = true;
    private boolean noPadding = false;
    private boolean shadow = false;

    /**
     * Set by setShowTranslateWithToggle; buildLayout attaches onToggleClick to it only while
     * showTranslate is false.
     */
    private TextView toggleView;

    public ExpandableText(Context context, RelativeLayout container) {
        this.context = context;
        this.container = container;
        // Kept for the span click handler, which compares a mention against prefs.getUserName().
        this.prefs = new UserPrefs(context);
        UserPrefs userPrefs = new UserPrefs(context);
        // Dark theme is on if the stored preference says so or the app-wide default night mode is
        // MODE_NIGHT_YES; otherwise it stays false.
        if (userPrefs.isDarkMode()) {
            this.darkTheme = true;
        } else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                this.darkTheme = true;
            }
        }
    }

    public static ExpandableText create(Context context, RelativeLayout container) {
        return new ExpandableText(context, container);
    }

    public ExpandableText setText(String text) {
        this.text = text;
        return this;
    }

    public ExpandableText setDarkTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
        return this;
    }

    public ExpandableText setFontResId(int fontResId) {
        this.fontResId = fontResId;
        return this;
    }

    public ExpandableText setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public ExpandableText setShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }


    public ExpandableText setShowTranslate(boolean showTranslate) {
        this.showTranslate = showTranslate;
        return this;
    }

    /**
     * Pass false here so buildLayout wires the given view instead of adding its own translate
     * button.
     */
    public ExpandableText setShowTranslateWithToggle(boolean showTranslate, TextView view) {
        this.showTranslate = showTranslate;
        this.toggleView = view;
        return this;
    }

    public void render() {
        // A null text makes isEmpty throw NullPointerException, which the catch prints, leaving
        // the container as it was.
        try {
            if (text.isEmpty()) {
                container.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.VISIBLE);
            }
            // Clearing first keeps repeated render calls from stacking copies of the layout.
            container.removeAllViews();
            container.addView(buildLayout());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("SetTextI18n")
    private LinearLayout buildLayout() {
        // This local shadows the container field, so views below go into the new vertical layout,
        // not into the outer RelativeLayout.
        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        TextView bodyTextView = createBodyView();
        if (!text.isEmpty()) {
            if (isLong(text)) {
                String finalText;
                if (!expanded) {
                    String truncated = truncate(text);
                    // Collapsed form: the first maxLength characters, the dots string, a space and
                    // the read-more label.
                    finalText = truncated + context.getString(R.string.dots) + " " + context.getString(R.string.read_more);
                } else {
                    // Expanded form: the full text, a space, a newline and the read-less label.
                    finalText = text + " \n" + context.getString(R.string.read_less);
                }

                // A collapsed finalText always exceeds maxLength because it starts with maxLength
                // characters and adds more, so this branch is reached only when expanded and
                // finalText has no link markers.
                if (countLinks(finalText) <= 0 && (!isLong(finalText) || expanded)) {
                    SpannableString linkSpannable = new SpannableString(finalText);
                    int getIndex = 0;
                    for (int I = 0; I < countLinks(finalText); I++) {
                        int indexLinkStart = findLinkStart(getIndex, finalText);
                        getIndex = findWordEnd(finalText, indexLinkStart);
                        String linkItem = subText(indexLinkStart, getIndex, finalText);
                        linkSpannable.setSpan(createLinkSpan(linkItem), indexLinkStart, getIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (expanded) {
                        // text + " " has length text.length() + 1, the index of the newline before
                        // the read-less label; the span runs from there to the end.
                        String resolvedString = text + " ";
                        int indexLinkStart = resolvedString.length();
                        int indexLinkEnd = finalText.length();
                        // The span receives the label string itself, so the click handler
                        // recognizes it by content rather than by the covered range.
                        linkSpannable.setSpan(createLinkSpan(context.getString(R.string.read_less)), indexLinkStart, indexLinkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    bodyTextView.setText(linkSpannable);
                    // LinkMovementMethod lets taps on ClickableSpan ranges reach their onClick.
                    bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    // Reached for every collapsed long text and for expanded texts that contain
                    // link markers.
                    SpannableString linkSpannable = new SpannableString(finalText);
                    int getIndex = 0;
                    for (int I = 0; I < countLinks(finalText); I++) {
                        int indexLinkStart = findLinkStart(getIndex, finalText);
                        // getIndex keeps the previous word end so the next findLinkStart search
                        // resumes after it.
                        getIndex = findWordEnd(finalText, indexLinkStart);
                        String linkItem = subText(indexLinkStart, getIndex, finalText);
                        // findWordEnd gives the inclusive last index, so one is added; in "hi #tag
                        // x" the start is 3, the end 6, and the span covers [3, 7) = "#tag".
                        linkSpannable.setSpan(createLinkSpan(linkItem), indexLinkStart, getIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (!expanded && isLong(text)) {
                        // finalText is the collapsed string, so its first maxLength characters
                        // equal truncate(text). resolvedString's length is where the read-more
                        // label begins: with maxLength 100 and a three-character dots string, that
                        // is 104.
                        String truncated = truncate(finalText);
                        String resolvedString = truncated + context.getString(R.string.dots) + " ";

                        int indexLinkStart = resolvedString.length();
                        int indexLinkEnd = finalText.length() - 1;
                        // finalText.length() - 1 plus one is the string's end, so the span covers
                        // the whole read-more label.
                        linkSpannable.setSpan(createLinkSpan(context.getString(R.string.read_more)), indexLinkStart, indexLinkEnd + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        // Expanded with links: the read-less span uses the same range as in the
                        // first branch.
                        String resolvedString = text + " ";
                        int indexLinkStart = resolvedString.length();
                        int indexLinkEnd = finalText.length();
                        linkSpannable.setSpan(createLinkSpan(context.getString(R.string.read_less)), indexLinkStart, indexLinkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    bodyTextView.setText(linkSpannable);
                    bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else  {
                // Short text gets spans only when countLinks finds a marker; otherwise it is plain
                // text with no movement method.
                if (countLinks(text) > 0) {
                    SpannableString linkSpannable = new SpannableString(text);
                    int getIndex = 0;
                    for (int I = 0; I < countLinks(text); I++) {
                        int indexLinkStart = findLinkStart(getIndex, text);
                        getIndex = findWordEnd(text, indexLinkStart);
                        String linkItem = subText(indexLinkStart, getIndex, text);
                        linkSpannable.setSpan(createLinkSpan(linkItem), indexLinkStart, getIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    bodyTextView.setText(linkSpannable);
                    bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    bodyTextView.setText(text);
                }
            }
            container.addView(bodyTextView);
        }
        // Translation area, only for non-empty text: a button before translating, a spinner while
        // translating, the translated text afterwards.
        if (!text.isEmpty()) {
            if (showTranslate) {
                // The button appears only while neither translated nor translating; onStatus sets
                // translating, so it disappears once the request reports progress.
                if (!translated) {
                    if (!translating) {
                        TextView translateBtn = createTranslateButton();
                        translateBtn.setTextSize(15f);
                        translateBtn.setOnClickListener(this::onTranslateClick);
                        container.addView(translateBtn);
                    }
                } else {
                    // Both callbacks set translatedText before translated becomes true, so it is
                    // non-null here.
                    if (!translatedText.isEmpty()) {
                        TextView translatedTextView = createTranslatedView();
                        // The label, a blank line, then the translation.
                        translatedTextView.setText(context.getString(R.string.translated_by_google) + "\n\n" + translatedText);
                        container.addView(translatedTextView);
                    }
                }
                if (translating) {
                    container.addView(createLoadingView());
                }
            } else {
                // Without the built-in button, the caller's toggleView starts translation; it is
                // rewired on every render until translated.
                if (!translated) {
                    if (!translating) {
                        if (toggleView != null) {
                            toggleView.setOnClickListener(this::onToggleClick);
                        }
                    }
                } else {
                    if (!translatedText.isEmpty()) {
                        TextView translatedTextView = createTranslatedView();
                        translatedTextView.setText("\n" + translatedText);
                        container.addView(translatedTextView);
                    }
                }
                if (translating) {
                    container.addView(createLoadingView());
                }
            }
        }
        return container;
    }


    /**
     * Primary font color by darkTheme, primary_blue links, 14 sp text, 8 px side padding unless
     * setNoPadding was called, and an optional shadow offset by one pixel.
     */
    private TextView createBodyView() {
        TextView view = new TextView(context);
        view.setTypeface(ResourcesCompat.getFont(context, fontResId));
        view.setTextColor(context.getResources().getColor(darkTheme ? R.color.font_primary_light : R.color.font_primary_dark));
        view.setLinkTextColor(context.getResources().getColor(R.color.primary_blue));
        view.setTextSize(14);
        if (!noPadding) {
            view.setPadding(8,0,8,0);
        }
        if (shadow) {
            view.setShadowLayer(1f, 1, 1, context.getResources().getColor(R.color.font_primary_dark));
        }
        return view;
    }

    /**
     * Same styling as the body view but with the secondary font color, for translated text.
     */
    private TextView createTranslatedView() {
        TextView view = new TextView(context);
        view.setTypeface(ResourcesCompat.getFont(context, fontResId));
        view.setTextColor(context.getResources().getColor(darkTheme ? R.color.font_secondary_light : R.color.font_secondary_dark));
        view.setTextSize(14);
        if (!noPadding) {
            view.setPadding(8,0,8,0);
        }
        if (shadow) {
            view.setShadowLayer(1f, 1, 1, context.getResources().getColor(R.color.font_primary_dark));
        }
        view.setLinkTextColor(context.getResources().getColor(R.color.primary_blue));
        return view;
    }


    /**
     * Blue translate label with dp(10) vertical margins converted to pixels and an 8 px left
     * margin.
     */
    private TextView createTranslateButton() {
        TextView view = new TextView(context);
        view.setTypeface(ResourcesCompat.getFont(context, R.font.inter_500));
        view.setTextColor(context.getResources().getColor(R.color.primary_blue));
        view.setTextSize(dp(12));
        view.setText(context.getString(R.string.translate));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(8, (int) dp(10), 0, (int) dp(10));
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Centered 30 dp square indeterminate progress bar with 3 dp vertical margins, shown while
     * translating.
     */
    private RelativeLayout createLoadingView() {
        RelativeLayout loadingLayout = new RelativeLayout(context);
        loadingLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingLayout.setGravity(Gravity.CENTER);
        ProgressBar loadingProgress = new ProgressBar(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) dp(30);
        layoutParams.width = (int) dp(30);
        layoutParams.setMargins(0, (int) dp(3), 0, (int) dp(3));
        loadingProgress.setLayoutParams(layoutParams);
        loadingProgress.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress_bar_custom));
        loadingLayout.addView(loadingProgress);
        return loadingLayout;
    }

    private boolean isLong(String text) {
        return text.length() > maxLength;
    }

    /**
     * Each call site passes a string longer than maxLength, so substring stays in range.
     */
    private String truncate(String text) {
        return text.substring(0, maxLength);
    }


    /**
     * Clicks are ignored while a request runs; the target language comes from
     * TextTranslator.getLangCode, and results arrive through translateCallback.
     */
    private void onTranslateClick(View v) {
        if (!translating) {
            TextTranslator.create()
                    .setText(text)
                    .setTargetLang(TextTranslator.getLangCode(context))
                    .setCallback(translateCallback)
                    .detectAndTranslate();
        }
    }

    /**
     * Same request as onTranslateClick, but it also skips null or empty text because it is bound
     * to an external view.
     */
    private void onToggleClick(View v) {
        if (text != null && !text.isEmpty()) {
            if (!translating) {
                TextTranslator.create()
                        .setText(text)
                        .setTargetLang(TextTranslator.getLangCode(context))
                        .setCallback(translateCallback)
                        .detectAndTranslate();
            }
        }
    }

    /**
     * Shared by both translate entry points; each method updates the state flags and then calls
     * render to rebuild the view.
     */
    TextTranslator.TranslationCallback translateCallback = new TextTranslator.TranslationCallback() {
        @Override
        public void onSuccess(String translated) {
            // The parameter named translated shadows the field, hence ExpandableText.this below.
            // An empty result only clears translating, so the translate button returns.
            translating = false;
            if (!translated.isEmpty()) {
                ExpandableText.this.translated = true;
                // Expanding shows the full original text above the translation.
                expanded = true;
                translatedText = translated;
            }
            render();
        }

        @Override
        public void onStatus(String status) {
            translating = true;
            render();
        }

        @Override
        public void onError(String errorMessage) {
            // Terjadi error.
            translating = false;
            translated = true;
            expanded = true;
            // The original text stands in as the translation, so the error path still ends in the
            // translated state with no button.
            translatedText = text;
            render();
        }
    };

    /**
     * The span acts on its link text: '#' opens HashtagActivity, '@' opens LoadProfileActivity,
     * text starting with http goes to DeeplinkRouter, and text equal to or containing the
     * read-more or read-less label expands or collapses and re-renders.
     */
    private ClickableSpan createLinkSpan(String link) {
        return (new ClickableSpan() {
            @Override
            public void onClick(View v) {


                if (String.valueOf(link.charAt(0)).equals("#")) {
                    // The retry adds FLAG_ACTIVITY_NEW_TASK, which startActivity needs when
                    // context is not an Activity.
                    try {
                        Intent intent = new Intent(context, HashtagActivity.class);
                        intent.putExtra("hastag", link);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent(context, HashtagActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("hastag", link);
                        context.startActivity(intent);
                    }

                } else if (String.valueOf(link.charAt(0)).equals("@")) {
                    // Strips spaces and every '@', so "@user.1" becomes "user.1". No profile opens
                    // for the stored own user name or for names with characters outside letters,
                    // digits, '.', '_' and '@'.
                    String targetUser = link.replace(" ", "").replace("@", "");
                    if (!targetUser.equals(prefs.getUserName())) {
                        if (targetUser.matches("[a-zA-Z0-9._@]*")) {
                            try {
                                Intent intent = new Intent(context, LoadProfileActivity.class);
                                intent.putExtra("USER_NAME", targetUser);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                Intent intent = new Intent(context, LoadProfileActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("USER_NAME", targetUser);
                                context.startActivity(intent);
                            }
                        }
                    }

                } else if (String.valueOf(link.charAt(0)).equals("h") && String.valueOf(link.charAt(1)).equals("t") && String.valueOf(link.charAt(2)).equals("t") && String.valueOf(link.charAt(3)).equals("p")) {
                    try {
                        DeeplinkRouter.openDeeplink(context, link);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DeeplinkRouter.openDeeplink(context, link);
                    }
                } else if(!link.equals(context.getString(R.string.read_more)) && !link.contains(context.getString(R.string.read_more))){
                    if (link.equals(context.getString(R.string.read_less)) || link.contains(context.getString(R.string.read_less))) {
                        expanded = false;
                        render();
                    }
                } else {
                    expanded = true;
                    render();
                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // The base method applies the TextView's link color and an underline; the
                // underline is then turned off.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        });
    }


    /**
     * Returns the first marker index at or after getIndex: a '#', an '@' followed by a letter,
     * digit, '.', '_' or '@', or an 'h' starting "http"; returns 0 when none is found.
     */
    private int findLinkStart(int getIndex, String readedText) {
        int linkStart = 0;
        for (int I = getIndex; I < readedText.length(); I++) {
            if (String.valueOf(readedText.charAt(I)).equals("#")) {
                linkStart = I;
                return linkStart;
            } else if (String.valueOf(readedText.charAt(I)).equals("@")) {
                if (I+1 < readedText.length()) {
                    if (String.valueOf(readedText.charAt(I+1)).matches("[a-zA-Z0-9._@]*")) {
                        linkStart = I;
                        return linkStart;
                    }
                }

            } else if (String.valueOf(readedText.charAt(I)).equals("h")) {
                if (I+3 < readedText.length()) {
                    if (String.valueOf(readedText.charAt(I+1)).equals("t")
                            && String.valueOf(readedText.charAt(I + 2)).equals("t")
                            && String.valueOf(readedText.charAt(I + 3)).equals("p")) {
                        linkStart = I;
                        return linkStart;
                    }
                }
            }
        }
        return linkStart;
    }


    private int countLinks(String readedText) {
        // Uses the same tests as findLinkStart over the whole string; every '#' counts, so "##"
        // gives 2, and "https" counts once.
        int total = 0;
        for (int I = 0; I < readedText.length(); I++) {
            if (String.valueOf(readedText.charAt(I)).equals("#")) {
                total++;
            } else if (String.valueOf(readedText.charAt(I)).equals("@")) {

                if (I+1 < readedText.length()) {
                    if (String.valueOf(readedText.charAt(I+1)).matches("[a-zA-Z0-9._@]*")) {
                        total++;
                    }
                }

            } else if (String.valueOf(readedText.charAt(I)).equals("h")) {

                if (I+3 < readedText.length()) {
                    if (String.valueOf(readedText.charAt(I+1)).equals("t")
                            && String.valueOf(readedText.charAt(I + 2)).equals("t")
                            && String.valueOf(readedText.charAt(I + 3)).equals("p")) {
                        total++;
                    }
                }
            }
        }
        return total;
    }

    /**
     *
     * @param indexStart index dari text yag ingin di subset.
     * @param indexEnd index end text yang ingin di subset.
     * @param readedText sumber text yang ingin di subset.
     * @return subsidiary text
     */
    private String subText(int indexStart, int indexEnd, String readedText) {
        // Copies indexStart through indexEnd inclusive, like substring(indexStart, indexEnd + 1);
        // (3, 6) on "hi #tag x" gives "#tag".
        StringBuilder textBuilder = new StringBuilder();
        for (int I = indexStart; I < indexEnd + 1; I++) {
            textBuilder.append(readedText.charAt(I));
        }
        return textBuilder.toString();
    }


    /**
     *
     * @param getIndex index text yang ingin mencari akhir words.
     * @param readedText text yang ingin di cari index akhir kata.
     * @return index akhir words.
     */
    private int findWordEnd(String readedText, int getIndex) {
        // Returns the index just before the first space or newline at or after getIndex, i.e. the
        // word's last character, or the string's last index when no separator follows. The I != 0
        // checks pass over a separator at index 0 instead of returning -1; "hi #tag x" from 3
        // stops at the space at 7 and returns 6.
        int indexSpaceEnd = 0;
        for (int I = getIndex; I < readedText.length(); I++) {
            if (String.valueOf(readedText.charAt(I)).equals(" ")) {
                if (I != 0) {
                    indexSpaceEnd = I - 1;
                    return indexSpaceEnd;
                }
            } else if (String.valueOf(readedText.charAt(I)).equals("\n")) {
                if (I != 0) {
                    indexSpaceEnd = I - 1;
                    return indexSpaceEnd;
                }
            } else {
                if (I == readedText.length() - 1) {
                    indexSpaceEnd = I;
                    return indexSpaceEnd;
                }
            }
        }
        return readedText.length() - 1;
    }

    /**
     * Removes the 8 px side padding in both text views; no setter turns it back on.
     */
    public ExpandableText setNoPadding() {
        this.noPadding = true;
        return this;
    }

    private float dp(float dp) {
        // At density 2.0, dp(30) returns 60 pixels.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
