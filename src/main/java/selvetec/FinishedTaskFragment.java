/*
 * Lists the user's finished rewarded tasks in a vertical list and opens the detail screen for a
 * tapped row. onCreateView builds the views, sets the empty-state texts and gives the adapter the
 * fragment's own task list. It then calls loadTasks, which fetches the rows and refills that same
 * list in place. A failed request or an unreadable response shows the connection warning instead.
 */
package selvetec;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.rewards.SelveTecAdapter;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.SelveTec.Model.TaskObject;
import com.daltetec.sestyc.Activities.SelveTec.TaskDetailActivity;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FinishedTaskFragment extends Fragment {

    private ProgressBar progressBar;
    private LinearLayout emptyContainer;
    private TextView emptyTitle;
    private TextView emptyMessage;

    /**
     * Built in onCreateView around the tasks list, so changes to that list reach the screen only
     * after a notify call.
     */
    private SelveTecAdapter adapter;

    /**
     * The same instance is shared with the adapter; it is never replaced, only cleared and
     * refilled.
     */
    private ArrayList<TaskObject> tasks = new ArrayList<>();

    private void loadTasks() {

        // Skips the request while the fragment is not attached.
        if (getContext() == null) return;

        progressBar.setVisibility(View.VISIBLE);

        JsonRequestBuilder.create(getContext())
                .setUrl("https://api.example/apis/global/rewarded_task/get_finished_task.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(Context context, String response) {

                        // The spinner is hidden before parsing, so it also goes away when the
                        // response turns out to be unreadable.
                        progressBar.setVisibility(View.GONE);

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            // Replaces the previous rows, so each loadTasks call shows the server
                            // rows once. The trailing arguments differ per tab: 0 for new, 1
                            // here, 2 for rejected.
                            tasks.clear();
                            tasks.addAll(TaskObject.fromJsonArray(jsonObject.getJSONArray("results"),
                                    false, false, 1));

                            // A full refresh, since every row was replaced.
                            adapter.notifyDataSetChanged();

                            // The empty state is shown only when the server returned no rows.
                            if (tasks.size() == 0) {
                                emptyContainer.setVisibility(View.VISIBLE);
                            }

                        }

                        catch (JSONException e) {
                            e.printStackTrace();
                            // Covers a body that is not JSON or has no "results" array.
                            CustomToast2.showConnectionWarning(getContext());
                        }

                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        CustomToast2.showConnectionWarning(getContext());
                    }
                })
                .send();

    }

    /**
     * position comes from the adapter's click callback and indexes the same list the adapter
     * shows.
     */
    private void openTask(int position) {
        if (getContext() != null) {
            TaskObject selectedTask = tasks.get(position);
            TaskDetailActivity.start(getContext(), selectedTask);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_rewarded_task,
                container, false);

        progressBar = rootView.findViewById(R.id.progressBar);
        emptyContainer = rootView.findViewById(R.id.blankContainer);
        emptyTitle = rootView.findViewById(R.id.blank_title);
        emptyMessage = rootView.findViewById(R.id.blank_message);

        emptyMessage.setText(getString(R.string.rewarded_task_finish_empty_message));
        emptyTitle.setText(getString(R.string.rewarded_task_finish_empty_title));

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);

        // The adapter keeps this list reference, which is why loadTasks edits the list in place.
        adapter = new SelveTecAdapter(getContext(), tasks, this::openTask);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Called last, after progressBar and adapter exist, because the request and its callbacks
        // use both.
        loadTasks();

        return rootView;

    }

}
