/*
 * Lists the user's rejected rewarded tasks and opens the detail screen for a tapped row.
 * onCreateView sets the empty texts for the rejected tab, empties the shared task list and builds
 * the adapter around it. It then calls loadTasks, whose response rows are appended to that list.
 * Errors leave the list unchanged and show the connection warning.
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

public class RejectedTaskFragment extends Fragment {

    private ProgressBar progressBar;

    private LinearLayout emptyContainer;
    private TextView emptyTitle;
    private TextView emptyMessage;

    private SelveTecAdapter adapter;

    /**
     * Cleared when the view is created, otherwise only appended to and never replaced, so the list
     * the adapter was built with is the one that grows.
     */
    private ArrayList<TaskObject> tasks = new ArrayList<>();

    private void loadTasks() {

        // No request is made while the fragment is detached.
        if (getContext() == null) return;

        progressBar.setVisibility(View.VISIBLE);

        JsonRequestBuilder.create(getContext())
                .setUrl("https://api.example/apis/global/rewarded_task/get_rejected_task.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(Context context, String response) {

                        // Hidden before parsing, so an unreadable body also clears the spinner.
                        progressBar.setVisibility(View.GONE);

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            // The first argument is true only in this tab and the last is 2. Rows
                            // are appended to the list cleared when the view was created.
                            tasks.addAll(TaskObject.fromJsonArray(jsonObject.getJSONArray("results"),
                                    true, false, 2));

                            // Needed because the adapter reads the same list that was just
                            // appended to.
                            adapter.notifyDataSetChanged();

                            // With the list emptied in onCreateView, a size of 0 here means the
                            // server sent no rejected rows.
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
                        // Network or server errors hide the spinner and show the same warning as a
                        // parse failure.
                        progressBar.setVisibility(View.GONE);
                        CustomToast2.showConnectionWarning(getContext());
                    }
                })
                .send();

    }

    /**
     * position indexes the list the adapter displays.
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

        emptyMessage.setText(getString(R.string.rewarded_task_reject_empty_message));
        emptyTitle.setText(getString(R.string.rewarded_task_reject_empty_title));

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);

        // The field outlives the view. Without this step, a view built again for the same fragment
        // would show the earlier rows plus the newly loaded ones; for example, 3 old rows and 3
        // fetched rows would display 6.
        tasks.clear();
        adapter = new SelveTecAdapter(getContext(), tasks, this::openTask);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Called last, once progressBar and adapter exist, because the callbacks use both.
        loadTasks();

        return rootView;

    }

}
