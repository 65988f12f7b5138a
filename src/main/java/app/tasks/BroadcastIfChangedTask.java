/*
 * Compares and stores the JSON on a background thread, then delivers it on the main thread in
 * onPostExecute. payload, userIds, json and timestamp are inherited fields. A null result skips
 * delivery, but the base onPostExecute still runs, so a registered TaskListener is told the task
 * finished either way.
 */
package app.tasks;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

import bus.Subscriber;
import registry.SubscriberRegistry;
import payload.PayloadUtils;

// Stores the JSON in the payload and publishes it to the matching subscribers,
// unless it equals the payload's current JSON.
public class BroadcastIfChangedTask extends UserSyncTask {

    public BroadcastIfChangedTask(JsonPayload payload, HashSet<String> userIds, JSONObject json, long timestamp) {
        super(payload, userIds, json, timestamp);
    }

    /**
     * Does nothing when no registry instance exists. Otherwise it calls onChanged on every
     * subscriber whose user id is in userIds, passing the JSON text and the task's timestamp.
     */
    private void dispatchResult(String jsonString){
        SubscriberRegistry registry = SubscriberRegistry.getInstance();
        if (registry != null){
            for (Subscriber subscriber : registry.getSubscribers()){
                if (userIds.contains(subscriber.getUserId())){
                    subscriber.getCallback().onChanged(jsonString, timestamp);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String jsonString) {
        // doInBackground returns null for unchanged data. For example, if json equals the
        // payload's current JSON, no subscriber is called, though the listener still is.
        if (!TextUtils.isEmpty(jsonString)){
            dispatchResult(jsonString);
        }
        super.onPostExecute(jsonString);
    }

    @Override
    protected String doInBackground(Object... objects) {
        // The payload is overwritten only when the new JSON differs, and before dispatch, so
        // subscribers reading the payload see the new value.
        if (PayloadUtils.isUnchanged(json, payload.getJson())){
            return null;
        } else {
            payload.setJson(json);
            return json.toString();
        }
    }
}
