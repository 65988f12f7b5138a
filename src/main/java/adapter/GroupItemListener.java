package adapter;

/**
 * Taps and long presses on a row of GroupListAdapter, as the row's position in the list the
 * adapter shows.
 */
public interface GroupItemListener {
    void onItemClick(int position);

    void onItemLongClick(int position);
}
