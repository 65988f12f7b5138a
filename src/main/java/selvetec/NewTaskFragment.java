/*
 * Lists new rewarded tasks, available ones first and locked ones after, and opens the detail
 * screen for a tapped row. onCreateView builds the list around the fragment's own task list and
 * then calls loadTasks. loadTasks replaces that list's contents from one response that holds two
 * arrays. The empty-state view keeps the layout's own texts, since none are set here.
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

public class NewTaskFragment extends Fragment {

    private ProgressBar progressBar;
    private LinearLayout emptyContainer;

    private SelveTecAdapter adapter;
    /**
     * Shared with the adapter and only edited in place, never replaced.
     */
    private ArrayList<TaskObject> tasks = new ArrayList<>();

    private void loadTasks() {

        // No request is made while the fragment is detached.
        if (getContext() == null) return;

        // Hidden again in both the success and the error callback.
        progressBar.setVisibility(View.VISIBLE);

        JsonRequestBuilder.create(getContext())
                .setUrl("https://api.example/apis/global/rewarded_task/get_new_task.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(Context context, String response) {

                        progressBar.setVisibility(View.GONE);

                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            // Clearing first means a repeated load replaces the rows instead of
                            // adding to them.
                            tasks.clear();

                            // Rows from "results" come first with the third argument false. Rows
                            // from "results_locked_task" follow with it true, so locked tasks sit
                            // below the others.
                            tasks.addAll(TaskObject.fromJsonArray(jsonObject.getJSONArray("results"),
                                    false, false, 0));
                            tasks.addAll(TaskObject.fromJsonArray(jsonObject.getJSONArray("results_locked_task"),
                                    false, true, 0));

                            adapter.notifyDataSetChanged();

                            // Shown only when both arrays were empty.
                            if (tasks.isEmpty()) {
                                emptyContainer.setVisibility(View.VISIBLE);
                            }

                        }

                        catch (JSONException e) {
                            e.printStackTrace();
                            // A missing array or a body that is not JSON ends up here with the
                            // connection warning.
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
     * position is the adapter's index into the same list, so unlocked and locked rows open the
     * same way.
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

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);

        adapter = new SelveTecAdapter(getContext(), tasks, this::openTask);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Runs after the adapter is attached, because the success callback notifies it.
        loadTasks();

        return rootView;

    }

}
