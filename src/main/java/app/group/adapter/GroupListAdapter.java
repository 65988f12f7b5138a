/*
 * Lists groups with their picture, name and description, and reports taps and long presses on a
 * row to a GroupItemListener by position. onBindViewHolder fills one row from a GroupList and sets
 * both listeners on the row's parent layout. The listener may be null; presses are then still
 * consumed, but nothing is reported.
 */
package app.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import adapter.GroupItemListener;

import com.daltetec.sestyc.Objects.GroupList;
import com.daltetec.sestyc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.GroupViewHolder> {

    private final Context context;
    private final ArrayList<GroupList> groups;

    // a custom event listener for every single item in this adapter
    private final GroupItemListener listener;

    public GroupListAdapter(Context context, ArrayList<GroupList> groups, GroupItemListener groupItemListener) {
        this.context = context;
        this.groups = groups;
        this.listener = groupItemListener;
    }

    // if an item in the list is clicked
    private void onItemClicked(int position, View v) {
        // The constructor accepts a null listener, so each callback checks it first.
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    // if an item in the list is held
    private boolean onItemLongClicked(int position, View v) {
        if (listener != null) {
            listener.onItemLongClick(position);
        }
        // Returning true consumes the long press, so the platform does not deliver the ordinary
        // click when the finger is released.
        return true;
    }


    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        // Any exception raised while binding, such as a position outside the list or a null
        // picture name, is printed, and the row keeps whatever was set before the failure.
        try {
            GroupList singleItem = groups.get(position);

            // name
            holder.nameView.setText(singleItem.getGroupName());

            // picture
            String pictureUrl = "https://cdn.example/main/display-picture/" + singleItem.getGroupPicture();
            // The picture name is joined to a fixed base URL; an empty name shows the default
            // group image instead of loading.
            if (singleItem.getGroupPicture().length() > 0) {
                ImageLoader.with(context)
                        .setUrl(pictureUrl)
                        .setPlaceholder(R.drawable.loading_image)
                        .into(holder.pictureView);
            } else {
                holder.pictureView.setImageResource(R.drawable.default_profile_group);
            }

            // status
            holder.statusView.setText(singleItem.getGroupDescription());

            // if the item is pressed
            holder.parentLayout.setOnClickListener(v -> onItemClicked(position, v));
            // Short and long presses both go to the parent layout and pass the bound position.
            holder.parentLayout.setOnLongClickListener(v -> onItemLongClicked(position, v));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // rv_item_account_list is the row layout used here; attachToRoot is false because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_account_list, parent,false);
        return new GroupViewHolder(view);
    }

    /**
     * Static, so it holds no reference to the adapter; its final fields are found once per
     * inflated row.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        // in rv item
        final TextView nameView;
        final CircleImageView pictureView;
        final TextView statusView;
        final RelativeLayout parentLayout;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);

            // link logic to view
            nameView = itemView.findViewById(R.id.display_name);
            pictureView = itemView.findViewById(R.id.display_picture);
            statusView = itemView.findViewById(R.id.display_status);
            parentLayout = itemView.findViewById(R.id.parent);
        }
    }
}
