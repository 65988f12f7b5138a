/*
 * Pages through short announcements that a user received a prize, one page per StringPair. The
 * pair's first value is a user name and its second is a prize amount. instantiateItem joins the
 * name, a localized phrase, "IDR" plus the amount and a closing phrase into one string. It then
 * styles parts of that string with spans and adds the page to the container, and destroyItem
 * removes it again. isViewFromObject can compare by identity because instantiateItem returns the
 * page view itself as its key.
 */
package app.rewards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import app.pair.StringPair;

import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class AnnouncerPagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<StringPair> announcers;

    public AnnouncerPagerAdapter(Context context, ArrayList<StringPair> announcers) {
        this.context = context;
        this.announcers = announcers;
    }

    @Override
    public int getCount() {
        return announcers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.rv_item_rewarded_task_announcer, container, false);

        TextView text = layout.findViewById(R.id.text);

        // BOLD NAMA USER + COLOR BLUE + BOLD PRIZE
        String name = "@" + announcers.get(position).getFirst();
        // Both phrases come from string resources, so their lengths, and therefore the span
        // offsets below, depend on the active locale.
        String text1 = context.getString(R.string.text_get_announcer);
        String prize = "IDR " + announcers.get(position).getSecond();
        String text2 = context.getString(R.string.from_woilo_task);

        // Parts are joined with single spaces. The prize span offset below relies on exactly one
        // space between the name and text1, and one between text1 and the prize.
        String toshow = name + " " + text1 + " " + prize + " " + text2;
        SpannableString string = new SpannableString(toshow);
        int length1 = name.length();
        int length2 = text1.length();
        int length3 = prize.length();

        // pakai StyleSpan
        string.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, length1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_blue));
        // The name gets both bold and the blue colour over the same range, from 0 up to its
        // length.
        string.setSpan(colorSpan, 0, length1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The prize range starts after the name, text1 and the two spaces before the prize. With a
        // name "@abc" (4 chars), a 3-char phrase and the prize "IDR 500" (7 chars), it starts at
        // 2+4+3 = 9 and ends before 16.
        string.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 2 + length1 + length2, 2 + length1 + length2 + length3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        text.setText(string);


        // PagerAdapter expects instantiateItem to attach the page itself; destroyItem later
        // removes this same view.
        container.addView(layout);
        return layout;
    }
}
