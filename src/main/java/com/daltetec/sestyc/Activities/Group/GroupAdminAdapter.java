/*
 * Shows the group's admins in a list, one row each with name, status and picture, and lets the
 * group owner remove rows whose status is "admin". The hosting context must implement
 * GroupAdminActionListener. The adapter casts it once at construction and passes each remove tap
 * to it with the row position, so changing the list is up to that host. GroupAdminTouchListener is
 * a separate helper that turns taps and long presses anywhere on a row into ItemClickListener
 * calls with the adapter position.
 */
package com.daltetec.sestyc.Activities.Group;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.GroupAdmin;
import com.daltetec.sestyc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class GroupAdminAdapter extends RecyclerView.Adapter<GroupAdminAdapter.GroupAdminViewHolder> {
   interface GroupAdminActionListener {

      void onAdminRemove(int position);
   }

   private final Context context;
   private final ArrayList<GroupAdmin> admins;
   public final GroupAdminActionListener listener;

   public GroupAdminAdapter(Context context, ArrayList<GroupAdmin> adminList) {
      this.context = context;
      this.admins = adminList;
      // A context that does not implement GroupAdminActionListener makes this cast throw
      // ClassCastException, so the adapter can only be built from such a host.
      listener = ((GroupAdminActionListener) context);
   }
   private void onAdminRemoveClick(int position, View view) {
      listener.onAdminRemove(position);
   }

   @Override
   public void onBindViewHolder(@NonNull GroupAdminViewHolder holder, int position) {
      GroupAdmin object = admins.get(position);

      holder.nameText.setText(object.getDisplayName());
      holder.statusText.setText(object.getMemberStatus());

      // The stored picture value is only a file name appended to the compressed-picture base URL.
      // An empty name would give the bare base URL, which is why the branch below checks the
      // length first.
      String display_picture = "https://media.example/main/compressed-display-picture/" + object.getDisplayPicture();

      if (object.getDisplayPicture().length() > 0) {
         ImageLoader.with(context)
               .setUrl(display_picture)
               .setPlaceholder(R.drawable.loading_image)
               .into(holder.pictureView);
      } else {
         holder.pictureView.setImageResource(R.drawable.default_profile);
      }

      // Both the exact status "admin" and the static owner flag on GroupAdminActivity are
      // required. Visibility is set in both branches because a recycled row would otherwise keep
      // the previous row's button state.
      if(object.getMemberStatus().equals("admin") && GroupAdminActivity.isOwner){
         holder.removeButton.setVisibility(View.VISIBLE);
         holder.removeButton.setOnClickListener(view -> onAdminRemoveClick(position, view));
      } else {
         holder.removeButton.setVisibility(View.GONE);
      }
   }

   @NonNull
   @Override
   public GroupAdminViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.group_admin_row, parent, false);

      return new GroupAdminViewHolder(view);
   }

   @Override
   public int getItemCount() {
      return admins.size();
   }

   public static class GroupAdminViewHolder extends RecyclerView.ViewHolder {
      public final TextView nameText;
      final CircleImageView pictureView;
      public final TextView statusText;
      public final TextView removeButton;

      public GroupAdminViewHolder(View itemView) {
         super(itemView);

         nameText = itemView.findViewById(R.id.display_name);
         pictureView = itemView.findViewById(R.id.display_picture);
         statusText = itemView.findViewById(R.id.display_status);
         removeButton =  itemView.findViewById(R.id.removeAdminButton);
      }
   }

   public static class GroupAdminTouchListener implements RecyclerView.OnItemTouchListener {
      private final GroupAdminAdapter.ItemClickListener listener;
      private final GestureDetector gestureDetector;

      public GroupAdminTouchListener(Context context, final RecyclerView recyclerView, GroupAdminAdapter.ItemClickListener listener) {
         this.listener = listener;
         // Because onSingleTapUp returns true, the detector reports a completed tap as handled,
         // and onInterceptTouchEvent uses that as its click signal.
         gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
               return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
               // Long presses are matched to the row under the press point here, inside the
               // detector callback, and not in onInterceptTouchEvent.
               View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
               if (child != null && listener != null) {
                  listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
               }
            }
         });
      }

      @Override
      public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
         View child = rv.findChildViewUnder(e.getX(), e.getY());
         // Every intercepted event goes to the detector so it sees whole gestures. The row is
         // looked up first, from the same coordinates.
         boolean tapped = gestureDetector.onTouchEvent(e);
         if (child != null && listener != null && tapped) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
         }
         // Returning false never takes over the gesture, so child views such as the remove button
         // still get their own clicks.
         return false;
      }

      @Override
      public void onTouchEvent(RecyclerView rv, MotionEvent e) {

      }

      @Override
      public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

      }


   }

   public interface ItemClickListener {
      void onItemClick(View view, int position);

      void onItemLongClick(View view, int position);
   }
}
