/*
 * Shows the user's call history and lets them delete several entries at once. init fetches the
 * rows into historyItems. The action-bar delete icon switches the adapter into selection mode,
 * where row taps and the select-all row add or remove user ids in selectedIds and keep
 * isAllSelected and the checkbox in step. The delete button opens a ConfirmationSheet whose
 * DeleteConfirmListener sends the ids, and DeleteResponseListener then prunes historyItems through
 * the package-private fields. updateDeleteButton has to run after each change to selectedIds so
 * the button's label, count and clickability match the selection.
 */
package com.daltetec.sestyc.Activities.CallMe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.ConfirmationSheet;
import app.util.DateFormatter;
import app.util.JsonRequestBuilder;
import app.util.NoOpTracker;
import app.util.StatusBarHelper;
import app.util.UserPrefs;
import app.util.CustomToast2;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.CallMeHistory;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallMeHistoryActivity extends AppCompatActivity {
    private UserPrefs themeHelper;
    /**
     * Fields left without private are read and changed by DeleteResponseListener after a
     * successful delete.
     */
    CheckBox selectAllCheckBox;
    CallMeHistoryAdapter historyAdapter;
    LinearLayout emptyContainer;
    private ProgressBar progressBar;
    private RecyclerView historyList;
    private ImageView actionBarDelete;
    private LinearLayout selectAllContainer;
    private LinearLayout deleteButtonContainer;
    private TextView cancelButton, deleteButton;
    boolean isAllSelected;
    private boolean isDeleteMode;
    /**
     * User ids of the selected rows, in the order they were picked; selection is keyed by user id,
     * not by list position.
     */
    ArrayList<String> selectedIds = new ArrayList<>();
    final ArrayList<CallMeHistory> historyItems = new ArrayList<>();
    private DateFormatter dateFormatter;

    /**
     * Joins the selected ids into a parenthesised, comma-separated list for the delete request:
     * ["4", "9"] gives "(4,9)", and an empty selection gives "()". The ids are inserted exactly as
     * stored, with no quoting.
     */
    final String buildSelectedIdsParam() {
        StringBuilder builder = new StringBuilder("(");
        for (int i = 0; i < selectedIds.size(); i++) {
            if (i == 0) {
                builder.append(selectedIds.get(i));
            } else {
                builder.append(",").append(selectedIds.get(i));
            }
        }
        builder.append(")");
        return builder.toString();
    }
    
    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onDeleteModeClicked(View view) {
        setDeleteMode(!isDeleteMode);
        updateDeleteButton();
    }

    /**
     * Turning select-all on adds each row's user id that is not already present, so earlier picks
     * are not duplicated; turning it off clears the whole selection. Example: with rows for users
     * 1, 2 and 3, and 2 already picked, the list becomes [2, 1, 3].
     */
    private void onSelectAllClicked(View view) {
        if (!isAllSelected) {
            isAllSelected = true;
            selectAllCheckBox.setChecked(true);
            for (int i = 0; i < historyItems.size(); i++) {
                if (!selectedIds.contains(historyItems.get(i).getUserId())) {
                    selectedIds.add(historyItems.get(i).getUserId());
                }
            }
        } else {
            isAllSelected = false;
            selectAllCheckBox.setChecked(false);
            selectedIds.clear();
        }

        historyAdapter.notifyDataSetChanged();
        updateDeleteButton();
    }

    private void onCancelClicked(View view) {
        setDeleteMode(false);
    }

    /**
     * The message is the selected count followed by the localized text, such as "3 " plus the
     * string; the sheet's listener performs the actual delete.
     */
    private void showDeleteConfirmDialog(View view) {
        ConfirmationSheet confirmDialog = ConfirmationSheet.create(CallMeHistoryActivity.this,
                selectedIds.size() + " " + getString(R.string.confirm_delete_call_history_message))
                .setTitle(true, getString(R.string.confirm_delete_call_history_title))
                .setPositiveText(getString(R.string.delete))
                .setCancelText(getString(R.string.cancel))
                .setCancelTextColor(ContextCompat.getColor(this, R.color.primary_blue))
                .setCancelBackground(ContextCompat.getDrawable(this, R.drawable.background_transparent_border_blue_radius_50dp))
                .setListener(new DeleteConfirmListener(this));
        confirmDialog.show(getSupportFragmentManager());
    }

    @SuppressLint("SetTextI18n")
    final void updateDeleteButton() {
        if (!selectedIds.isEmpty()) {
            deleteButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_blue_radius_50dp));
            deleteButton.setClickable(true);
            deleteButton.setText(getString(R.string.delete_history) + " " + "(" + selectedIds.size() + ")");
            deleteButton.setOnClickListener(this::showDeleteConfirmDialog);
        } else {
            deleteButton.setText(getString(R.string.delete_history));
            deleteButton.setClickable(false);

            if (themeHelper.isDarkMode()) {
                deleteButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_gray_hard_radius_50dp));
            } else {
                deleteButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_soft_blue_radius_50dp));
            }
        }
    }

    /**
     * Changes only what is shown and the adapter's mode; selectedIds and isAllSelected keep their
     * values, which is why callers refresh the delete button separately.
     */
    final void setDeleteMode(boolean isDeleteMode) {
        this.isDeleteMode = isDeleteMode;
        historyAdapter.setSelectionMode(isDeleteMode);
        selectAllContainer.setVisibility(isDeleteMode ? View.VISIBLE : View.GONE);
        deleteButtonContainer.setVisibility(isDeleteMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Fetches the history once and appends each element of the reply's data array to historyItems
     * as a CallMeHistory, then shows the empty placeholder when the adapter reports no rows. The
     * progress bar is hidden on both outcomes. On a parse error, rows appended before the error
     * stay in historyItems and the connection warning is shown.
     */
    private void init() {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://backend.example/app/apis/android/call_me/get_mate_history_init.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);

                        if (historyList.getVisibility() == View.GONE) {
                            historyList.setVisibility(View.VISIBLE);
                        }

                        try {
                            NoOpTracker.log("callmeinit", response);
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray dataArray = jsonObject.getJSONArray("data");

                            for (int i = 0; i < dataArray.length(); i++) {
                                historyItems.add(new CallMeHistory(dataArray.getJSONObject(i), dateFormatter));
                            }

                            historyAdapter.notifyDataSetChanged();
                            emptyContainer.setVisibility(historyAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            CustomToast2.showConnectionWarning(getApplicationContext());
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        CustomToast2.showConnectionWarning(getApplicationContext());
                    }
                }).send();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call_me_history);
        dateFormatter = new DateFormatter(getApplicationContext());
        themeHelper = new UserPrefs(this);

        ImageView backButton = (ImageView) findViewById(R.id.actionBarBack);
        actionBarDelete = (ImageView) findViewById(R.id.actionBarDelete);

        selectAllCheckBox = (CheckBox) findViewById(R.id.checkBoxDeleteAll);
        selectAllContainer = (LinearLayout) findViewById(R.id.checkBoxContainer);

        backButton.setOnClickListener(this::onBackClicked);

        deleteButtonContainer = (LinearLayout) findViewById(R.id.deleteButtonContainer);
        cancelButton = (TextView) findViewById(R.id.cancelButton);
        deleteButton = (TextView) findViewById(R.id.positiveButton);
        emptyContainer = (LinearLayout) findViewById(R.id.blankContainer);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        historyList = (RecyclerView) findViewById(R.id.recyclerView);
        // The adapter is handed the same selectedIds and historyItems objects this activity
        // mutates, and notifyDataSetChanged follows each change.
        historyAdapter = new CallMeHistoryAdapter(
                getApplicationContext(),
                selectedIds,
                historyItems, new CallMeHistoryAdapter.ItemClickListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // Tapping a selected row removes the first matching id and turns
                        // select-all off if it was on. Tapping an unselected row adds its id and
                        // turns select-all on once the counts match, for example with the third
                        // pick among three rows.
                        if (selectedIds.contains(historyItems.get(position).getUserId())) {
                            // Deselect
                            for (int i = 0; i < selectedIds.size(); i++) {
                                if (selectedIds.get(i).equals(historyItems.get(position).getUserId())) {
                                    selectedIds.remove(i);
                                    if (isAllSelected) {
                                        selectAllCheckBox.setChecked(false);
                                        isAllSelected = false;
                                    }
                                    break;
                                }
                            }
                        } else {
                            // Select
                            selectedIds.add(historyItems.get(position).getUserId());
                            if (selectedIds.size() == historyItems.size()) {
                                selectAllCheckBox.setChecked(true);
                                isAllSelected = true;
                            }
                        }

                        historyAdapter.notifyDataSetChanged();
                        updateDeleteButton();
                    }
                }
        );

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        historyList.setLayoutManager(layoutManager);

        historyList.setAdapter(historyAdapter);

        // Runs after the adapter is attached, because its success callback notifies
        // historyAdapter.
        init();

        actionBarDelete.setOnClickListener(this::onDeleteModeClicked);
        selectAllContainer.setOnClickListener(this::onSelectAllClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }
}
