/*
 * Restores the user's message history from the server in pages, private chats first and then group
 * chats, while a title and a progress bar show how far it has got. onCreate starts
 * restorePrivateMessages. Each response handler passes the page to ChatMessageDispatcher or
 * GroupChatSync and updates the shared counters. It then either requests the next page after the
 * highest id it has seen or moves to the next phase. The last group page leads to
 * onRestoreSuccess. Any network or JSON error ends the chain early through onRestoreFailed, and
 * both of those open MainActivity.
 */
package com.daltetec.sestyc.Activities.Messaging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import app.messaging.ChatMessageDispatcher;
import app.messaging.GroupChatSync;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.R;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RestoreMessagesActivity extends AppCompatActivity{

    /**
     * The two counters are shared by all four request callbacks. loadedMessagesSize counts the ids
     * received so far in the current phase. totalMessagesSize is recomputed after every page as
     * loaded plus the server's remaining_messages, and updateProgress turns the pair into a
     * percentage.
     */
    private int loadedMessagesSize = 0;
    /**
     * Starting at 100 rather than 0 lets the first updateProgress, which runs before any response
     * arrives, draw 0% instead of returning early.
     */
    private int totalMessagesSize = 100;
    private TextView title;

    private ProgressBar progressBar;

    /**
     * Once true, this stays true. restorePrivateMessages, restoreGroupMessages and
     * loadMoreGroupMessages set it after a page that reports any loaded or remaining messages. The
     * success and failure screens show their toast only when it is set.
     */
    boolean hasError = false;

    /**
     * Uses the same two dark-mode sources as applyTheme. When the app-wide night mode or the
     * stored preference is on, the bar gets the dark colour. Otherwise it is white with dark icons
     * on API 23 and later, or gray below API 23, where the light-status-bar flag does not exist
     * and the icons stay light.
     */
    private void setupStatusBar() {
        final int currentNightMode = AppCompatDelegate.getDefaultNightMode();

        if(currentNightMode == AppCompatDelegate.MODE_NIGHT_YES || UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.font_color_black_1));

        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = this.getWindow();
                // this sets the status bar to light
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorWhite));
            } else {
                Window window = this.getWindow();
                window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorGray));
            }
        }
    }

    /**
     * The stored dark-mode preference takes priority, and MODE_NIGHT_YES is checked only when the
     * preference is off.
     */
    private void applyTheme() {
        final int currentNightMode = AppCompatDelegate.getDefaultNightMode();
        boolean isDarkModeEnabled = UserPrefs.isDarkModeEnabled(getApplicationContext());

        if(isDarkModeEnabled) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if(currentNightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }

    }

    /**
     * Computes an integer percentage of loaded over total; for example, 30 loaded of 120 gives
     * 3000 / 120 = 25. A zero total would divide by zero, so in that case the bar keeps its last
     * value. This happens when a first page returns no ids and remaining_messages is 0.
     */
    private void updateProgress() {

        if(this.totalMessagesSize == 0) {
            return;
        }

        int progress = (this.loadedMessagesSize * 100) / this.totalMessagesSize;
        this.progressBar.setProgress(progress);
    }

    /**
     * Starts the second phase. It resets the counters so the bar restarts from 0 under the group
     * title, then requests the first group page for the device's time zone. The response is
     * handled like the private one, but it continues with loadMoreGroupMessages and finishes with
     * onRestoreSuccess.
     */
    private void restoreGroupMessages() {

        this.loadedMessagesSize = 0;
        this.totalMessagesSize = 100;

        this.title.setText(getString(R.string.restoring_group_message));
        updateProgress();

        JsonRequestBuilder.create(this)
                .setUrl("https://app.example/backend/apis/android/messaging_group/get_all_messages.php")
                .addParam("time_zone", TimeZone.getDefault().getID())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);

                            // GroupChatSync.processMessagesCollectIds handles the page and returns
                            // its message ids; only their count and their largest value are used
                            // here.
                            ArrayList<Integer> arrayList = GroupChatSync.processMessagesCollectIds(context,jsonResponse);
                            int remainingMessages = jsonResponse.getInt("remaining_messages");
                            // The cursor for the next page is the largest id in this page; an
                            // empty page leaves it at 0.
                            int lastLoadedID = 0;
                            for (int element = 0; element < arrayList.size(); element++) {
                                int currentValue = arrayList.get(element);
                                if (currentValue > lastLoadedID) {
                                    lastLoadedID = arrayList.get(element);
                                }
                            }

                            loadedMessagesSize += arrayList.size();
                            // For example, 50 ids loaded so far with remaining_messages 150 gives
                            // a total of 200, and the bar shows 25%.
                            totalMessagesSize = loadedMessagesSize + remainingMessages;

                            if(!hasError) {
                                hasError = loadedMessagesSize + totalMessagesSize > 0;
                            }

                            updateProgress();

                            // Any remaining count above zero requests the next page; zero or a
                            // negative value ends the group phase.
                            if(remainingMessages > 0) {
                                loadMoreGroupMessages(String.valueOf(lastLoadedID));
                            } else {
                                onRestoreSuccess();
                            }

                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks remaining_messages, ends the
                            // restore the same way a network error does.
                            e.printStackTrace();
                            onRestoreFailed();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        onRestoreFailed();
                    }
                }).send();
    }

    /**
     * First phase, started from onCreate. It relies on the field defaults (0 of 100) rather than
     * resetting them. Pages continue through loadMorePrivateMessages, and on success this phase
     * hands over to restoreGroupMessages, never straight to MainActivity.
     */
    private void restorePrivateMessages() {

        this.title.setText(getString(R.string.restoring_private_message));
        updateProgress();

        JsonRequestBuilder.create(this)
                .setUrl("https://app.example/backend/apis/android/messaging_private/get_all_messages.php")
                .addParam("time_zone", TimeZone.getDefault().getID())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // ChatMessageDispatcher.getMessageIds handles the private page and
                            // returns its message ids.
                            ArrayList<Integer> arrayList = ChatMessageDispatcher.getMessageIds(context,jsonResponse);

                            int remainingMessages = jsonResponse.getInt("remaining_messages");
                            int lastLoadedID = 0;
                            for (int element = 0; element < arrayList.size(); element++) {
                                if (arrayList.get(element) > lastLoadedID) {
                                    lastLoadedID = arrayList.get(element);
                                }
                            }

                            loadedMessagesSize += arrayList.size();
                            totalMessagesSize = loadedMessagesSize + remainingMessages;

                            if(!hasError) {
                                hasError = loadedMessagesSize + totalMessagesSize > 0;
                            }

                            updateProgress();

                            if(remainingMessages > 0) {
                                loadMorePrivateMessages(String.valueOf(lastLoadedID));
                            } else {
                                // The group phase begins only after the last private page, so the
                                // two phases never run together and never mix the shared counters.
                                restoreGroupMessages();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            onRestoreFailed();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        onRestoreFailed();
                    }
                }).send();
    }

    /**
     * Requests the group page after lastLoadedID and calls itself again from its callback until
     * remaining_messages reaches zero. Pages are therefore fetched strictly one after another, and
     * the counters keep accumulating across calls.
     */
    private void loadMoreGroupMessages(final String lastLoadedID) {
        JsonRequestBuilder.create(this)
                .setUrl("https://app.example/backend/apis/android/messaging_group/get_all_messages_extension.php")
                .addParam("time_zone", TimeZone.getDefault().getID())
                .addParam("last_loaded_id", lastLoadedID)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);

                            ArrayList<Integer> arrayList = GroupChatSync.processMessagesCollectIds(context,jsonResponse);
                            int remainingMessages = jsonResponse.getInt("remaining_messages");
                            int newLastLoadedId = 0;
                            for (int element = 0; element < arrayList.size(); element++) {
                                int currentValue = arrayList.get(element);
                                if (currentValue > newLastLoadedId) {
                                    newLastLoadedId = arrayList.get(element);
                                }
                            }

                            loadedMessagesSize += arrayList.size();
                            totalMessagesSize = loadedMessagesSize + remainingMessages;

                            if(!hasError) {
                                hasError = loadedMessagesSize + totalMessagesSize > 0;
                            }

                            updateProgress();

                            if(remainingMessages > 0) {
                                loadMoreGroupMessages(String.valueOf(newLastLoadedId));
                            } else {
                               onRestoreSuccess();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            onRestoreFailed();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        onRestoreFailed();
                    }
                }).send();

    }

    /**
     * Same paging loop for private messages; unlike the other three handlers, its success path
     * does not touch hasError.
     */
    private void loadMorePrivateMessages(final String lastLoadedID) {
        JsonRequestBuilder.create(this)
                .setUrl("https://app.example/backend/apis/android/messaging_private/get_all_messages_extension.php")
                .addParam("time_zone", TimeZone.getDefault().getID())
                .addParam("last_loaded_id", lastLoadedID)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            ArrayList<Integer> arrayList = ChatMessageDispatcher.getMessageIds(context,jsonResponse);

                            int remainingMessages = jsonResponse.getInt("remaining_messages");
                            int newLastLoadedId = 0;
                            for (int element = 0; element < arrayList.size(); element++) {
                                if (arrayList.get(element) > newLastLoadedId) {
                                    newLastLoadedId = arrayList.get(element);
                                }
                            }

                            loadedMessagesSize += arrayList.size();
                            totalMessagesSize = loadedMessagesSize + remainingMessages;

                            updateProgress();

                            if(remainingMessages > 0) {
                                loadMorePrivateMessages(String.valueOf(newLastLoadedId));
                            } else {
                                restoreGroupMessages();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            onRestoreFailed();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        onRestoreFailed();
                    }
                }).send();
    }

    /**
     * Shows the failure toast only if an earlier page set hasError. It then opens MainActivity
     * with isFromLogin true, closes this screen and fades between the two.
     */
    private void onRestoreFailed() {

        if(hasError) {
            CustomToast2.showToast(this,getString(R.string.restoring_messages_failed));
        }

        Intent intent = new Intent(RestoreMessagesActivity.this, MainActivity.class);
        intent.putExtra("isFromLogin", true);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    /**
     * Same navigation as onRestoreFailed but with the success toast. Because finish removes this
     * screen, going back from MainActivity does not return here and rerun the restore.
     */
    private void onRestoreSuccess() {
        if(hasError) {
            CustomToast2.showToast(this,getString(R.string.restoring_messages_success));
        }

        Intent intent = new Intent(RestoreMessagesActivity.this, MainActivity.class);
        intent.putExtra("isFromLogin", true);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Back presses are ignored so the request chain cannot be cut short; the screen leaves only
     * through onRestoreSuccess or onRestoreFailed.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is chosen before super.onCreate and setContentView so that the layout is
        // inflated with it.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_messages);
        setupStatusBar();

        // Both views must be found before restorePrivateMessages runs, because it writes to them
        // immediately.
        this.progressBar = findViewById(R.id.progressBar);
        this.title = findViewById(R.id.loadingTitle);

        restorePrivateMessages();
    }
}
