/*
 * Lists tasks from one TaskObject list and gives each row one of five states. A task is open,
 * finished but neither reviewed nor rejected, rejected, reviewed, or locked. getItemViewType
 * derives the state from the task's flags, and onCreateViewHolder picks a layout by that state.
 * onBindViewHolder fills the fields every state shares, then shows the button or status that fits
 * the state. Every button tap reaches OnTaskActionListener as just a position, so the listener
 * must look up the task to know which action applies.
 */
package app.rewards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.Activities.SelveTec.Model.TaskObject;
import com.daltetec.sestyc.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/*
    Note : this adapter bind both new task, finished task, and rejected task data
 */

public class SelveTecAdapter extends RecyclerView.Adapter<SelveTecAdapter.TaskViewHolder> {
    private final Context context;
    /**
     * May be null; each click handler checks it first, so without a listener taps do nothing.
     */
    private final OnTaskActionListener listener;
    /**
     * Kept by reference; view types and bound data are read from it at the time RecyclerView asks.
     */
    private final ArrayList<TaskObject> tasks;

    public SelveTecAdapter(Context context, ArrayList<TaskObject> tasks, OnTaskActionListener listener){
        this.context = context;
        this.tasks = tasks;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    /**
     * Returns 0 for an open task, 1 for a finished task that is neither reviewed nor rejected, 2
     * for rejected, 3 for reviewed and 4 for locked. Reviewed is tested before rejected, so a
     * finished task with both flags gets 3. The locked flag is read only for unfinished tasks, so
     * a finished task that is also locked still gets 1, 2 or 3.
     */
    @Override
    public int getItemViewType(int position) {

        if(tasks.get(position).isTaskFinished()){
            if(tasks.get(position).isTaskReviewed()){
                return 3; // finished task

            } else if (tasks.get(position).isTaskRejected()){
                return 2; // rejected task

            } else {
                // Finished, but neither the reviewed nor the rejected flag is set.
                return 1;
            }
        } else {
            if(tasks.get(position).isLocked()){
                return 4; // locked task
            } else {
                return 0; // belum do tasks
            }

        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(TaskViewHolder holder, int position) {
        TaskObject task = tasks.get(position);

        holder.title.setText(task.getTaskName());
        holder.description.setText(task.getTaskDescription());

        // The logo is loaded for every state, locked rows included.
        ImageLoader.with(context)
                .setUrl(task.getTaskLogoUrl())
                .setPlaceholder(R.drawable.loading_image)
                .into(holder.logo);

        // The prize label is filled for every state, locked included, using the thousands grouping
        // from formatPrize.
        holder.prizeLabel.setText(formatPrize(task.getTaskPrize()));


        // bind experience

        if(getItemViewType(position) != 4){
            // Locked rows stop after the common fields above. For other rows, these nested checks
            // repeat getItemViewType's order, so what is shown matches the layout chosen for the
            // row.
            if(task.isTaskFinished()){
                if(task.isTaskReviewed()){
                    /*
                        FINISHED TASK
                     */

                    holder.openTaskContainer.setVisibility(View.VISIBLE);
                    // Visibility is set in the branch because a recycled holder keeps whatever an
                    // earlier state left shown or hidden.
                    holder.statusContainer.setVisibility(View.GONE);
                    holder.reviewContainer.setVisibility(View.VISIBLE);

                    // bind to review status
                    holder.openTaskButton.setText(context.getString(R.string.see_progress));
                    holder.openTaskButton.setTextColor(ContextCompat.getColor(context, R.color.primary_blue));
                    holder.openTaskContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.background_border_blue_radius_50dp));

                    // The lambda captures the position at bind time, and that value is what the
                    // listener receives on tap.
                    holder.openTaskButton.setOnClickListener(view -> onSeeProgressClicked(position, view));

                } else if (task.isTaskRejected()) {
                    /*
                        REJECTED TASK
                     */

                    holder.openTaskContainer.setVisibility(View.GONE);
                    holder.statusContainer.setVisibility(View.VISIBLE);
                    holder.reviewContainer.setVisibility(View.GONE);

                    // bind to status
                    holder.statusText.setText(context.getString(R.string.rewarded_task_status_reject));
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.custom_toast_font_failed));
                    holder.statusContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.background_soft_red_radius_50dp));

                } else {
                    /*
                        belum share task --> buat share
                     */

                    holder.openTaskContainer.setVisibility(View.VISIBLE);
                    holder.reviewContainer.setVisibility(View.GONE);
                    holder.statusContainer.setVisibility(View.GONE);

                    holder.openTaskButton.setText(R.string.share);

                    // The share, see-progress and open-task taps all end in the same listener
                    // call, so the listener tells them apart only by the task at that position.
                    holder.openTaskButton.setOnClickListener(view -> onShareClicked(position, view));
                }
            } else {
                /*
                    NEW TASK
                 */

                holder.openTaskContainer.setVisibility(View.VISIBLE);
                holder.statusContainer.setVisibility(View.GONE);

                holder.openTaskButton.setText(context.getString(R.string.rewarded_task_open_task));

                holder.openTaskButton.setOnClickListener(view -> onOpenTaskClicked(position, view));
            }
        }
    }

    /**
     * Types 0 to 3 share one layout and differ only in what onBindViewHolder shows or hides; type
     * 4 uses a separate locked layout.
     */
    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        switch (viewType){
            case 1:
            case 2:
            case 3:
            case 0:
                // for new task and for task awaiting review
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_item_rewarded_task_v2, viewGroup, false);
                break;
            case 4:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_item_locked_rewarded_task_v2, viewGroup, false);
                break;
            default:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.empty_layout, viewGroup,false);
        }
        return new TaskViewHolder(v);
    }

    /**
     * Each of the three handlers forwards the position unchanged; the label the button showed is
     * not passed on.
     */
    private void onOpenTaskClicked(int position, View view){
        if(listener != null){
            listener.onItemClicked(position);
        }
    }

    private void onShareClicked(int position, View view){
        if(listener != null){
            listener.onItemClicked(position);
        }
    }

    private void onSeeProgressClicked(int position, View view){
        if(listener != null){
            listener.onItemClicked(position);
        }
    }

    /**
     * Groups digits by thousands using the default locale's separator, with no fraction digits or
     * currency text. For example, 1500000 becomes "1,500,000" under an English locale.
     */
    public String formatPrize(int prize){
        DecimalFormat decimalFormat = new DecimalFormat("#,###");
        return decimalFormat.format(prize);
    }

    /**
     * Holds the row views found by id once; the three containers are shown or hidden per state in
     * onBindViewHolder.
     */
    public static class TaskViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final RelativeLayout openTaskContainer;  // new task
        public final RelativeLayout statusContainer;  // rejected task
        public final RelativeLayout reviewContainer;
        public final TextView statusText;
        public final TextView description;
        public final TextView openTaskButton;
        public final TextView prizeLabel;
        public final ImageView logo;

        public TaskViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.taskTitle);
            openTaskContainer = v.findViewById(R.id.openTaskButtonContainer);
            statusContainer = v.findViewById(R.id.statusTaskContainer);
            reviewContainer = v.findViewById(R.id.reviewTaskContainer);
            statusText = v.findViewById(R.id.statusTask);
            description = v.findViewById(R.id.taskDescription);
            openTaskButton = v.findViewById(R.id.openTaskButton);
            prizeLabel = v.findViewById(R.id.prizeLabel);
            logo = v.findViewById(R.id.taskLogo);
        }
    }

    /**
     * Receives the adapter position, as captured at bind time, of the row whose button was tapped.
     */
    public interface OnTaskActionListener {
        void onItemClicked(int position);
    }
}
