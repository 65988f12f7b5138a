/*
 * Supplies three fixed tabs of tasks: new at position 0, finished at 1, and rejected for any other
 * position. getPageTitle and getItem use the same position order, so titles and fragments line up,
 * and getCount must stay in step with both. getItem builds a fresh fragment on every call. The
 * state-saving base class calls it when a page has no live fragment and restores any saved state
 * into the new instance.
 */
package app.rewards;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.daltetec.sestyc.R;

import selvetec.FinishedTaskFragment;
import selvetec.NewTaskFragment;
import selvetec.RejectedTaskFragment;

public class SelveTecPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Used only to resolve the tab title strings.
     */
    private final Context context;

    public SelveTecPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position){
        int stringToLoad = position == 0
                ? R.string.rewarded_task_new_task :
                position == 1
                        ? R.string.rewarded_task_finished_task
                        : R.string.rewarded_task_rejected_task;

        return context.getString(stringToLoad);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0
                ? new NewTaskFragment()
                : position == 1
                    ? new FinishedTaskFragment()
                    : new RejectedTaskFragment();
    }
}
