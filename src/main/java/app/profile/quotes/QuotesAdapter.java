package app.profile.quotes;

import android.content.Context;

import com.daltetec.sestyc.Objects.Moment;

import java.util.ArrayList;

import feed.MomentAdapter;

/**
 * Full-width list of saved quotes. The rows are the feed's moment rows, and the footer rows are
 * the moments marked with a secondary feed type, as the feed draws them. The list is held by
 * reference, so changes to it need an adapter notify.
 */
public class QuotesAdapter extends MomentAdapter {

    /**
     * Receives the quote whose options button was tapped.
     */
    public interface QuotesActionListener {
        void onOptionsClick(Moment moment);
    }

    public QuotesAdapter(Context context, ArrayList<Moment> moments, QuotesActionListener listener) {
        super(context, moments, listener::onOptionsClick);
    }
}
