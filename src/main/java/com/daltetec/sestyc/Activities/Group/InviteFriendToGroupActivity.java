/*
 * Lets the user pick friends to invite to a group and returns the picks to the calling screen as
 * an activity result. The caller passes the group id and a list of already-selected user ids. The
 * friend list is fetched from the server for that group, and any friend whose id is in the passed
 * list starts selected. Taps toggle a friend's selection and keep a running count in the title and
 * in whether the confirm button shows. Confirming rebuilds the id list from the checkmarks and
 * returns it both as a quoted, comma-separated string and as a plain list.
 */
package com.daltetec.sestyc.Activities.Group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.SelectFriend;
import com.daltetec.sestyc.R;

import app.group.adapter.SelectFriendAdapter;
import chat.FriendListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendToGroupActivity extends AppCompatActivity {
   TextView titleText;
   String groupId;
   UserPrefs prefs;
   /**
    * Counts current selections. It starts at the size of the passed list, changes by one on each
    * tap, and is shown in the title.
    */
   int selectedCount = 0;
   /**
    * Holds the ids passed in by the caller until confirmation, when getSelectedIdsString replaces
    * it with the ids checked in the loaded list.
    */
   ArrayList<String> selectedNames = new ArrayList<>();
   private SelectFriendAdapter adapter;
   private ArrayList<SelectFriend> friends;
   private RecyclerView recyclerView;
   ProgressBar progressBar;
   ImageView connectionErrorIcon;
   Button confirmButton;
   /**
    * Builds the activity result. "selected" is computed first because getSelectedIdsString
    * rebuilds selectedNames from the current checkmarks. "selectedArray" must be put after it so
    * it carries that fresh list (the one passed in while the friend list is empty).
    */
   private void returnSelection() {
      final Intent intent = new Intent();
      intent.putExtra("selected", getSelectedIdsString());
      // Uses the size of the rebuilt list, not the selectedCount field.
      intent.putExtra("selectedCount", selectedNames.size());
      intent.putStringArrayListExtra("selectedArray", selectedNames);

      setResult(RESULT_OK, intent);
      finish();
   }

   private void loadFriendList() {
      JsonRequestBuilder.create(getApplicationContext())
            .setUrl("https://api.example/apis/android/group/get_friend_list_to_invite_script.php")
            .addParam("group_id", groupId)
            .setListener(new JsonRequestBuilder.ResponseListener() {
               @Override
               public void onSuccess(Context context, String response) {
                  progressBar.setVisibility(View.GONE);
                  try {
                     // The body must be a JSON array of objects, each with name, display_picture,
                     // display_status, fcm_id and user_id. A missing key raises JSONException.
                     JSONArray friendArray = new JSONArray(response);
                     for (int i = 0; i < friendArray.length(); i++) {
                        JSONObject friendObject = friendArray.getJSONObject(i);
                        String display = friendObject.getString("name");
                        String display_picture = friendObject.getString("display_picture");
                        String display_status = friendObject.getString("display_status");
                        String fcm_id = friendObject.getString("fcm_id");
                        String id = friendObject.getString("user_id");


                        SelectFriend object = new SelectFriend();
                        object.setName(display);
                        object.setDisplayPicture(display_picture);
                        object.setDisplayStatus(display_status);
                        object.setFcmToken(fcm_id);
                        object.setUserId(id);
                        // Friends whose id was passed in by the caller start checked.
                        object.setSelected(isSelected(id));
                        friends.add(object);

                     }
                  } catch (JSONException e) {
                     // On a parse error, friends added before the bad entry stay in the list and
                     // are shown, along with the error icon.
                     e.printStackTrace();
                     connectionErrorIcon.setVisibility(View.VISIBLE);
                     adapter.notifyDataSetChanged();
                     return;
                  }

                  // Hides the error icon if it is showing and redraws the whole list once all
                  // entries are added.
                  runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        if (connectionErrorIcon.getVisibility() == View.VISIBLE) {
                           connectionErrorIcon.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();

                     }
                  });
               }

               @Override
               public void onError(Context context, VolleyError error) {
                  // A network failure leaves the list empty. Confirming then returns the ids
                  // passed in by the caller, since getSelectedIdsString keeps them while the list
                  // is empty.
                  progressBar.setVisibility(View.GONE);
                  connectionErrorIcon.setVisibility(View.VISIBLE);
               }
            })
            .send();
   }

   /**
    * Returns the selected user ids, quoted and comma-separated, in list order. As a side effect it
    * replaces selectedNames with the same ids unquoted. While the friend list is empty the ids
    * already held in selectedNames are returned and kept.
    */
   private String getSelectedIdsString() {
      ArrayList<String> selected_ids = new ArrayList<>();
      if (friends.isEmpty()) {
         for (String id : selectedNames) {
            selected_ids.add("'" + id + "'");
         }
      } else {
         selectedNames = new ArrayList<>();
      }
      for (int i = 0; i < friends.size(); i++) {
         SelectFriend object = friends.get(i);
         if (object.isSelected()) {
            selected_ids.add("'" + object.getUserId() + "'");
            selectedNames.add(friends.get(i).getUserId());
         }
      }
      // strip the surrounding brackets from the list's string form
      StringBuilder builder = new StringBuilder(selected_ids.toString());
      // Example: ids 'a' and 'b' give "['a', 'b']", 10 characters long. Deleting index 0 leaves 9
      // characters, and index 8 (10 minus 2) is then the closing bracket, giving "'a', 'b'". An
      // empty list gives "[]", which becomes an empty string.
      builder.deleteCharAt(0);
      builder.deleteCharAt(selected_ids.toString().length() - 2);
      return builder.toString();
   }

   /**
    * Scans selectedNames in a straight loop; it is called once for each parsed friend.
    */
   private boolean isSelected(String id) {
      boolean isSelected = false;
      for (int i = 0; i < selectedNames.size(); i++) {
         if (selectedNames.get(i).equals(id)) {
            isSelected = true;
            break;
         }
      }
      return isSelected;
   }

   private void onBackClicked(View view) {
      onBackPressed();
   }

   private void applyTheme() {
      boolean dark_mode_enabled = UserPrefs.isDarkModeEnabled(getApplicationContext());
      if (dark_mode_enabled){
         // A dark-mode choice saved in user preferences wins. Otherwise the app-wide night mode
         // decides between the dark and light theme.
         setTheme(R.style.AppThemeNoActionBarDark);return;
      }
      if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
         setTheme(R.style.AppThemeNoActionBarDark);
      } else {
         setTheme(R.style.AppThemeNoActionBar);
      }
   }


   @Override
   public void onBackPressed() {
      finish();
   }

   public void confirmSelecting(View view) {
      returnSelection();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // The theme is applied before super.onCreate and setContentView so the inflated views use
      // it.
      applyTheme();
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_invite_friend_to_group);

      titleText =  findViewById(R.id.actionBarTitle);
      prefs = new UserPrefs(getApplicationContext());
      progressBar = findViewById(R.id.progressBar);
      connectionErrorIcon = findViewById(R.id.unstable_connection);
      confirmButton = findViewById(R.id.confirmSelecting);

      recyclerView = findViewById(R.id.recycler_view_friend_list);

      groupId = getIntent().getStringExtra("groupId");
      // The caller must supply "selectedArrayList". Its size sets the starting count and decides
      // whether the title shows a count and whether the confirm button starts visible.
      selectedNames = getIntent().getStringArrayListExtra("selectedArrayList");
      selectedCount = selectedNames.size();

      if (selectedCount == 0) {
         titleText.setText("Select friends");
      } else {
         titleText.setText("Friends selected(" + selectedCount + ")");
         confirmButton.setVisibility(View.VISIBLE);
      }

      friends = new ArrayList<>();
      adapter = new SelectFriendAdapter(this, friends);
      LinearLayoutManager layoutManager = new LinearLayoutManager(this);
      layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
      recyclerView.setLayoutManager(layoutManager);
      recyclerView.setAdapter(adapter);

      recyclerView.addOnItemTouchListener(new FriendListAdapter.RecyclerTouchListener(getApplicationContext(), recyclerView, new FriendListAdapter.ItemClickListener() {
         @Override
         public void onItemClick(View view, int position) {
            // The position from the touch listener indexes friends directly. Selecting adds one to
            // the count and shows confirm; deselecting hides confirm once the count reaches zero.
            SelectFriend object = friends.get(position);
            if (!object.isSelected()) {
               object.setSelected(true);
               adapter.refreshItem(position);

               selectedCount++;
               titleText.setText("Friends selected(" + selectedCount + ")");
               confirmButton.setVisibility(View.VISIBLE);

            } else {
               object.setSelected(false);
               adapter.refreshItem(position);
               selectedCount--;
               if (selectedCount != 0) {
                  titleText.setText("Friends selected(" + selectedCount + ")");
               } else {
                  titleText.setText("Select friends");
                  confirmButton.setVisibility(View.GONE);
               }
            }
         }

         @Override
         public void onItemLongClick(View view, int position) {

         }
      }));


      loadFriendList();


      ImageView backButton = findViewById(R.id.actionBarBack);
      backButton.setOnClickListener(this::onBackClicked);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // The home action finishes the screen without setting a result, as the back button does.
      if (item.getItemId() == android.R.id.home) {
         this.finish();
      }
      return super.onOptionsItemSelected(item);
   }
}
